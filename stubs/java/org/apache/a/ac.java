/*
 * Stand-in for the obfuscated HTTP status line: b() is the status code.
 */
package org.apache.a;

public class ac {
    private final int statusCode;

    public ac(int statusCode) {
        this.statusCode = statusCode;
    }

    public int b() {
        return statusCode;
    }
}
