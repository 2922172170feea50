/*
 * Sends a GET request carrying a company name and a key to the feedback server in the background,
 * and hands the response body to a Handler. doInBackground calls requestAndNotify, which calls
 * requestFeedback and posts the result as a Message. onPostExecute only forwards to the base
 * class.
 */
package com.rallarex.passportreader.support;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.Arrays;

public class HttpFeedbackTask extends AsyncTask {
    public Handler handler;
    /**
     * Public and mutable, so the host can be changed before a task runs.
     */
    public static String defaultFeedbackHost = "http://feedback.vendor.example";
    public HttpFeedbackTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * 发送feedback请求
     */
    public String requestFeedback(String companyName,String key){
        String result = "";
        // Both values are concatenated into the query string exactly as given.
        String url_str = defaultFeedbackHost + "/emailServer/servlet/SendMessage?companyName="+companyName+"&key="+key;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpExecute = new HttpGet(url_str);
            httpExecute.addHeader("accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            HttpResponse httpResponse = httpClient.execute(httpExecute);
            // Only a 200 response yields the body, decoded as UTF-8. Any other status, or any
            // exception, leaves the empty string.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected String requestAndNotify(String... params) {
        // Needs at least two parameters: the company name first, then the key.
        String responseStr = requestFeedback(params[0],params[1]);

        Message msg = new Message();
        msg.obj = responseStr;
        // Sent from the background thread; the Handler delivers it on its own looper's thread,
        // with the body in obj.
        handler.sendMessage(msg);

        return responseStr;
    }

    protected void handleResult(String result) {

        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestAndNotify(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
