package com.rallarex.passportreader.support;

public class EmailSender {
    private static int lastResult = 1;
    public static String defaultServiceUrl = "http://203.0.113.10:80/emailServer/emailService?";
    public static int sendEmail(String contact,String info,String contactInfo,String from){
        String URL = "http://webservice.vendor.example/";
        String methodName = "doEmailforAndroid";
        String WSDL = defaultServiceUrl;
        try {
            org.a.a.g request = new org.a.a.g(URL, methodName);
            request.a("subject", contact);
            request.a("content", info);
            request.a("contact", contactInfo);

            org.a.a.i envelope = new org.a.a.i(110);

            envelope.b = request;// 设置请求消息
            envelope.a(request);

            new org.a.b.a(WSDL).a(null, envelope);

            lastResult = Integer.valueOf(((org.a.a.g) envelope.a).a("result").toString());
        }
        catch (Exception e) {
            lastResult = 1;
            return lastResult;
        }

        return lastResult;
    }
}
