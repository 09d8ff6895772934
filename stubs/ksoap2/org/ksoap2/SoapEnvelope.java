/*
 * Stand-in for the ksoap2 library (not served by any registry reachable here): the SOAP 1.1
 * envelope with the members that the app's web-service client uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The first element of the reply's Body, as a SoapObject tree. */
    public Object bodyIn;
    /** The request element written into the Body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
