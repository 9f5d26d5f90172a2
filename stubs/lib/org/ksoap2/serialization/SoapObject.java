// Stand-in for ksoap2's SoapObject: a named SOAP element (a request method or a reply) holding its
// properties in order.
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

    public void addProperty(PropertyInfo property) {
        properties.put(property.name, property.value);
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public String getPropertyAsString(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }
}
