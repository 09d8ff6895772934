/*
 * Stand-in for the ksoap2 library: posts a SOAP 1.1 envelope over HTTPS to https://host:port/file
 * with the SOAPAction header and parses the reply into the envelope. An HTTP error throws
 * IOException, a SOAP fault SoapFault.
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class BPHttpsTransportSE {
    private final String url;
    private final int timeout;

    public BPHttpsTransportSE(String host, int port, String file, int timeout) {
        this.url = "https://" + host + ":" + port + file;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        call(soapAction, envelope, Collections.<HeaderProperty>emptyList());
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
            throws IOException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            for (HeaderProperty header : headers)
                connection.setRequestProperty(header.getKey(), header.getValue());
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                throw new IOException("HTTP " + status);
            try (InputStream reply = in) {
                if (status == 500) {
                    // SOAP 1.1 sends a fault with status 500: parse throws it as SoapFault
                    envelope.parse(reply);
                }
                if (status != 200)
                    throw new IOException("HTTP " + status);
                envelope.parse(reply);
            }
        } finally {
            connection.disconnect();
        }
    }
}
