// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 request over HTTP(S) and parses the
// reply into a SoapObject.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String mUrl;
    private final int mTimeout;

    /** When true, requestDump and responseDump keep the last exchanged XML. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeoutMillis) {
        mUrl = url;
        mTimeout = timeoutMillis;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Sends envelope's request object to soapAction and stores the reply in envelope.bodyIn.
     * Throws IOException on network errors, HTTP errors, SOAP faults and unreadable replies.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = buildRequest(envelope).getBytes(StandardCharsets.UTF_8);
        if (debug) {
            requestDump = new String(request, StandardCharsets.UTF_8);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (debug) {
                responseDump = new String(reply, StandardCharsets.UTF_8);
            }
            envelope.bodyIn = parseResponse(reply, code);
        } finally {
            conn.disconnect();
        }
    }

    private static String buildRequest(SoapSerializationEnvelope envelope) {
        SoapObject body = (SoapObject) envelope.bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(SoapEnvelope.XSI)
                .append("\" xmlns:xsd=\"").append(SoapEnvelope.XSD)
                .append("\" xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
        if (body != null) {
            String ns = body.getNamespace() == null ? "" : escape(body.getNamespace());
            // .NET style puts the parameters in the method's namespace (the default one);
            // otherwise only the method element is qualified.
            String tag = envelope.dotNet ? body.getName() : "n0:" + body.getName();
            sb.append('<').append(tag).append(envelope.dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                    .append(ns).append("\">");
            for (int i = 0; i < body.getPropertyCount(); i++) {
                PropertyInfo p = body.getPropertyInfo(i);
                Object value = p.getValue();
                if (value == null) {
                    sb.append('<').append(p.getName()).append(" xsi:nil=\"true\"/>");
                } else {
                    sb.append('<').append(p.getName()).append('>').append(escape(value.toString()))
                            .append("</").append(p.getName()).append('>');
                }
            }
            sb.append("</").append(tag).append('>');
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private static SoapObject parseResponse(byte[] xml, int httpCode) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            try {
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
                // not every parser knows this feature
            }
            DocumentBuilder b = f.newDocumentBuilder();
            doc = b.parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException(httpCode >= 400 ? "HTTP " + httpCode
                    : "Unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        Element response = body == null ? null : firstChild(body, null);
        if (response == null) {
            throw new IOException(httpCode >= 400 ? "HTTP " + httpCode : "SOAP reply has no body");
        }
        if ("Fault".equals(localName(response))) {
            Element text = firstChild(response, "faultstring");
            throw new IOException("SOAP fault: "
                    + (text == null ? response.getTextContent() : text.getTextContent()));
        }
        if (httpCode >= 400) {
            throw new IOException("HTTP " + httpCode);
        }
        // An ASMX reply wraps a complex result in <MethodResult>; take its fields then.
        Element holder = response;
        for (Element child : children(response)) {
            if (localName(child).endsWith("Result") && !children(child).isEmpty()) {
                holder = child;
                break;
            }
        }
        return toSoapObject(holder);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject result = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Element child : children(element)) {
            Object value;
            if ("true".equals(child.getAttributeNS(SoapEnvelope.XSI, "nil"))) {
                value = null;
            } else if (!children(child).isEmpty()) {
                value = toSoapObject(child);
            } else {
                value = child.getTextContent();
            }
            result.addProperty(localName(child), value);
        }
        return result;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The first child element with this local name, or the first child element if name is null. */
    private static Element firstChild(Element parent, String name) {
        for (Element child : children(parent)) {
            if (name == null || name.equals(localName(child))) {
                return child;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        try {
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        return buf.toByteArray();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
