/*
 * Stand-in for the ksoap2 library: writes the request SoapObject as a SOAP 1.1 envelope and
 * parses a reply into SoapObject and SoapPrimitive trees (bodyIn), throwing SoapFault on a fault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** When true, no xsi:type is written on the request's values. */
    public boolean implicitTypes;
    public boolean dotNet;
    boolean floatsMarshalled;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Replies are always parsed into SoapObject trees, which is what the app's classes read. */
    public void addMapping(String namespace, String name, Class clazz) {
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Header />")
                .append("<v:Body>");
        SoapObject request = (SoapObject) bodyOut;
        xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        writeProperties(xml, request);
        xml.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\" />");
                continue;
            }
            xml.append('<').append(name);
            if (value instanceof SoapObject) {
                xml.append('>');
                writeProperties(xml, (SoapObject) value);
            } else {
                if ((value instanceof Double || value instanceof Float) && !floatsMarshalled)
                    throw new RuntimeException("Cannot serialize: " + value);
                if (!implicitTypes)
                    xml.append(" i:type=\"d:").append(xsdType(value)).append('"');
                xml.append('>').append(escape(value.toString()));
            }
            xml.append("</").append(name).append('>');
        }
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        if (value instanceof Boolean) return "boolean";
        return "string";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** Reads a reply envelope into bodyIn; a Fault in the Body is thrown as SoapFault. */
    public void parse(InputStream in) throws IOException {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(new InputSource(in)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Malformed SOAP reply: " + e.getMessage(), e);
        }
        Element body = child(envelope, "Body");
        Element first = body == null ? null : child(body, null);
        if (first == null)
            throw new IOException("SOAP reply without a body");
        if ("Fault".equals(first.getLocalName())) {
            Element code = child(first, "faultcode");
            Element text = child(first, "faultstring");
            throw new SoapFault(code == null ? "" : code.getTextContent(),
                    text == null ? "" : text.getTextContent());
        }
        bodyIn = toSoapObject(first);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element e = (Element) n;
            object.addProperty(e.getLocalName(), child(e, null) == null
                    ? new SoapPrimitive(e.getTextContent())
                    : toSoapObject(e));
        }
        return object;
    }

    /** The first child element with that local name, or the first child element for null. */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        }
        return null;
    }
}
