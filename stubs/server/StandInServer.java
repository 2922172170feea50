/*
 * Stand-in for the vendor's servers, which can't be reached here: one small HTTP server with
 *  - GET  /emailServer/servlet/SendMessage?companyName=..&key=..  the company's '#'-separated
 *    contact fields, read from contacts.txt beside this file (company, key and reply, tab-separated);
 *  - POST /emailServer/emailService  the e-mail web service (SOAP 1.1, doEmailforAndroid with
 *    subject, content and contact): the message is appended to messages.txt and the reply's result
 *    is 0, or 1 when a part is missing;
 *  - POST /emailServer/servlet/UploadFile?fileName=..  stores the request body under that name in
 *    uploads/.
 * Start it with: java stubs/server/StandInServer.java [port [data folder [contacts file]]]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
    private final HttpServer server;
    private final File dataDir;
    private final File contacts;

    private StandInServer(int port, File dataDir, File contacts) throws IOException {
        this.dataDir = dataDir;
        this.contacts = contacts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/emailServer/servlet/SendMessage", this::contact);
        server.createContext("/emailServer/emailService", this::email);
        server.createContext("/emailServer/servlet/UploadFile", this::upload);
    }

    public static StandInServer start(int port, File dataDir, File contacts) throws IOException {
        StandInServer standIn = new StandInServer(port, dataDir, contacts);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void contact(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        for (String line : Files.readAllLines(contacts.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && fields[0].equals(params.get("companyName")) && fields[1].equals(params.get("key"))) {
                reply(exchange, 200, "text/html;charset=UTF-8", fields[2]);
                return;
            }
        }
        reply(exchange, 404, "text/plain", "unknown company");
    }

    private void email(HttpExchange exchange) throws IOException {
        String result = "1";
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
            String[] parts = {"subject", "content", "contact"};
            StringBuilder message = new StringBuilder();
            boolean complete = request.getElementsByTagNameNS("*", "doEmailforAndroid").getLength() == 1;
            for (String part : parts) {
                if (request.getElementsByTagName(part).getLength() != 1) {
                    complete = false;
                    break;
                }
                message.append(part).append(": ").append(request.getElementsByTagName(part).item(0).getTextContent()).append('\n');
            }
            if (complete) {
                dataDir.mkdirs();
                Files.write(new File(dataDir, "messages.txt").toPath(), (message + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                result = "0";
            }
        } catch (Exception e) {
            result = "1";
        }
        reply(exchange, 200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns:doEmailforAndroidResponse xmlns:ns=\"http://webservice.vendor.example/\"><result>" + result
                + "</result></ns:doEmailforAndroidResponse></soap:Body></soap:Envelope>");
    }

    private void upload(HttpExchange exchange) throws IOException {
        String fileName = query(exchange).get("fileName");
        if (!"POST".equals(exchange.getRequestMethod()) || fileName == null || fileName.isEmpty()
                || fileName.contains("/") || fileName.contains("\\") || fileName.startsWith(".")) {
            reply(exchange, 400, "text/plain", "bad upload");
            return;
        }
        File uploads = new File(dataDir, "uploads");
        uploads.mkdirs();
        try (InputStream in = exchange.getRequestBody()) {
            Files.write(new File(uploads, fileName).toPath(), in.readAllBytes());
        }
        reply(exchange, 200, "text/plain", "ok");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "target/standin");
        File contacts = new File(args.length > 2 ? args[2] : "stubs/server/contacts.txt");
        StandInServer standIn = start(port, dataDir, contacts);
        System.out.println("Stand-in server on http://127.0.0.1:" + standIn.port() + "/, data in " + dataDir.getAbsolutePath());
    }
}
