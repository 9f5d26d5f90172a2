// Stand-in for ksoap2's SoapSerializationEnvelope: carries the request object out and the
// parsed reply object back through a transport's call.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET (ASMX) style: request parameters are qualified with the method's namespace. */
    public boolean dotNet;

    /** The request object, set by setOutputSoapObject. */
    public Object bodyOut;

    /** The reply object, set by the transport after a call. */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The reply's properties, or null before a successful call. */
    public SoapObject getResponse() {
        return (SoapObject) bodyIn;
    }
}
