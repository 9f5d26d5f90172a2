// Stand-in for ksoap2's PropertyInfo: a named value of a SOAP request or reply.
package org.ksoap2.serialization;

public class PropertyInfo {
    private String mName;
    private Object mValue;
    private Object mType;

    public PropertyInfo() {
    }

    public PropertyInfo(String name, Object value) {
        mName = name;
        mValue = value;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    /** A Class such as String.class; kept for reference only. */
    public void setType(Object type) {
        mType = type;
    }

    public Object getType() {
        return mType;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
