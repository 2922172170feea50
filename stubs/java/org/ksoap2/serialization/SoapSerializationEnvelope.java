/*
 * Stand-in for the obfuscated SOAP envelope that EmailSender uses: its version (110 is SOAP 1.1),
 * the body sent (b, set with a(Object)) and the body received (a).
 */
package org.a.a;

public class i {
    public final int version;
    /** The body received. */
    public Object a;
    /** The body to send. */
    public Object b;

    public i(int version) {
        this.version = version;
    }

    public void a(Object body) {
        b = body;
    }
}
