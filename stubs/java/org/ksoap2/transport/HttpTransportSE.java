/*
 * Stand-in for ksoap2's SOAP HTTP transport that EmailSender uses: call(action, envelope) posts the
 * envelope's body as a SOAP 1.1 message over java.net and parses the reply's body into the
 * envelope. A SOAP fault or an HTTP error is thrown as an IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private static final String SOAP_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        // The envelope is always written as SOAP 1.1 with fixed v and n0 prefixes, and the
        // envelope's version is never read; ksoap2 instead takes the envelope namespaces from that
        // version.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SOAP_11).append("\"><v:Header/><v:Body>")
                .append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (Map.Entry<String, Object> property : request.properties.entrySet()) {
            xml.append('<').append(property.getKey()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append('>');
        }
        xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            OutputStream out = connection.getOutputStream();
            out.write(xml.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            envelope.bodyIn = parseBody(in);
        } finally {
            connection.disconnect();
        }
    }

    private static SoapObject parseBody(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            NodeList bodies = document.getElementsByTagNameNS(SOAP_11, "Body");
            Element content = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
            if (content == null) {
                throw new IOException("no SOAP body");
            }
            SoapObject result = new SoapObject(content.getNamespaceURI(), content.getLocalName());
            for (Node child = content.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    // Each child element becomes a plain String property holding its whole text,
                    // with any nested elements flattened into it; ksoap2 instead gives
                    // SoapPrimitive values for simple content and nested SoapObject values for
                    // complex content.
                    result.addProperty(localName(child), child.getTextContent());
                }
            }
            if ("Fault".equals(result.name)) {
                throw new IOException("SOAP fault: " + result.getProperty("faultstring"));
            }
            return result;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
