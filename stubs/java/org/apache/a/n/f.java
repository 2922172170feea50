/*
 * Stand-in for the obfuscated entity helper: a(body, charset) reads the body as text.
 */
package org.apache.a.n;

import java.io.UnsupportedEncodingException;

public class f {

    public static String a(byte[] body, String charset) throws UnsupportedEncodingException {
        return new String(body, charset);
    }
}
