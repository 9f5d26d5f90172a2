// Stand-in for ksoap2's SoapObject: a named SOAP element (a request method or a reply)
// holding its properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String mNamespace;
    private final String mName;
    private final List<PropertyInfo> mProperties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public SoapObject addProperty(PropertyInfo property) {
        mProperties.add(property);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        return addProperty(new PropertyInfo(name, value));
    }

    public int getPropertyCount() {
        return mProperties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return mProperties.get(index);
    }

    public Object getProperty(int index) {
        return mProperties.get(index).getValue();
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    /** The first property's value with this name, or null if there is none. */
    public Object getProperty(String name) {
        PropertyInfo p = find(name);
        return p == null ? null : p.getValue();
    }

    /** The value as text; null if the property is missing or its value is nil. */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo p : mProperties) {
            if (p.getName() != null && p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(mName)).append('{');
        for (PropertyInfo p : mProperties) {
            sb.append(p.getName()).append('=').append(p.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}
