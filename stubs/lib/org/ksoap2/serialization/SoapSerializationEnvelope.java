// Stand-in for ksoap2's SoapSerializationEnvelope: carries the request object out and the reply
// object back through a transport's call.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET (ASMX) style: the parameters are in the method's namespace. */
    public boolean dotNet;
    public SoapObject bodyOut;
    public SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public SoapObject getResponse() {
        return bodyIn;
    }
}
