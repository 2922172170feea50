/*
 * Stand-in for the obfuscated default HTTP client: it sends the GET request over java.net and
 * returns the status code and the body.
 */
package org.apache.a.h.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class k implements org.apache.a.b.j {

    @Override
    public org.apache.a.s a(org.apache.a.b.c.h request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new org.apache.a.s(new org.apache.a.ac(status), body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
