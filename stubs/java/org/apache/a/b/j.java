/*
 * Stand-in for the obfuscated HTTP client interface that HttpFeedbackTask calls (the outside
 * library is not served under these names). a(request) executes a request and returns the response.
 */
package org.apache.a.b;

import java.io.IOException;

public interface j {
    org.apache.a.s a(org.apache.a.b.c.h request) throws IOException;
}
