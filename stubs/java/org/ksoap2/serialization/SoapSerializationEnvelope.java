/*
 * Stand-in for ksoap2's SOAP envelope that EmailSender uses: its version (110 is SOAP 1.1), the
 * body sent and the body received.
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
    public final int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object body) {
        bodyOut = body;
    }
}
