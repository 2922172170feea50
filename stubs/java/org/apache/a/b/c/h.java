/*
 * Stand-in for the obfuscated HTTP GET request that HttpFeedbackTask builds: its address and the
 * headers added with b(name, value).
 */
package org.apache.a.b.c;

import java.util.LinkedHashMap;
import java.util.Map;

public class h {
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public h(String url) {
        this.url = url;
    }

    public void b(String name, String value) {
        headers.put(name, value);
    }
}
