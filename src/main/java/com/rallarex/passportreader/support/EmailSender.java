/*
 * Sends a feedback message as a SOAP request through ksoap2 and turns the reply into an integer
 * status. Callers treat 0 as success, and every failure collapses to 1.
 */
package com.rallarex.passportreader.support;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EmailSender {
    /**
     * Shared by all calls; holds the most recent status and starts at 1.
     */
    private static int lastResult = 1;
    /**
     * Public and mutable, so other code can point requests at a different endpoint before sending.
     */
    public static String defaultServiceUrl = "http://203.0.113.10:80/emailServer/emailService?";
    public static int sendEmail(String subject,String content,String contactInfo,String from){
        String URL = "http://webservice.vendor.example/";
        String methodName = "doEmailforAndroid";
        String WSDL = defaultServiceUrl;
        try {
            SoapObject request = new SoapObject(URL, methodName);
            request.addProperty("subject", subject);
            request.addProperty("content", content);
            request.addProperty("contact", contactInfo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);

            envelope.bodyOut = request;// 设置请求消息
            envelope.setOutputSoapObject(request);

            new HttpTransportSE(WSDL).call(null, envelope);

            // The reply's "result" property is parsed as an integer. A missing property, a
            // non-numeric value or any network error ends up in the catch below.
            lastResult = Integer.valueOf(((SoapObject) envelope.bodyIn).getProperty("result").toString());
        }
        catch (Exception e) {
            lastResult = 1;
            return lastResult;
        }

        return lastResult;
    }
}
