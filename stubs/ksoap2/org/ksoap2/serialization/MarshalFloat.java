/*
 * Stand-in for the ksoap2 library: once registered, the envelope can write float and double
 * values.
 */
package org.ksoap2.serialization;

public class MarshalFloat {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.floatsMarshalled = true;
    }
}
