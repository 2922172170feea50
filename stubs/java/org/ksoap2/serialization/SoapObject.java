/*
 * Stand-in for the obfuscated SOAP request/response object that EmailSender uses: an element
 * (namespace and name) with named properties, added with a(name, value) and read with a(name).
 */
package org.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class g {
    public final String namespace;
    public final String name;
    public final Map<String, Object> properties = new LinkedHashMap<>();

    public g(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public g a(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    /** The property's value, or null when the object has none of that name. */
    public Object a(String name) {
        return properties.get(name);
    }
}
