/*
 * Stand-in for ksoap2's SOAP request/response object that EmailSender uses (ksoap2 is not served
 * here): an element (namespace and name) with named properties.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    public final String namespace;
    public final String name;
    public final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    /** The property's value, or null when the object has none of that name. */
    public Object getProperty(String name) {
        return properties.get(name);
    }
}
