// Stand-in for ksoap2's PropertyInfo: a named value of a SOAP request.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The type (e.g. String.class) only matters to the real library's serializer. */
    public void setType(Object type) {
    }
}
