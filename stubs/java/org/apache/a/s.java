/*
 * Stand-in for the obfuscated HTTP response: a() is the status line, b() the body.
 */
package org.apache.a;

public class s {
    private final ac statusLine;
    private final byte[] body;

    public s(ac statusLine, byte[] body) {
        this.statusLine = statusLine;
        this.body = body;
    }

    public ac a() {
        return statusLine;
    }

    public byte[] b() {
        return body;
    }
}
