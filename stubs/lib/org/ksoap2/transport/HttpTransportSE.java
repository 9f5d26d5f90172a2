// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HTTP and reads the reply's
// properties: the children of <MethodResult> when it has child elements, else of the response
// element. Like the app's AppController, it sends to the address in the system property "sunucu"
// (scheme, host and port replaced) when that is set.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;
    /**
     * debug is never read here; in ksoap2 it keeps request and response dumps.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        SoapObject istek = envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SoapEnvelope.ENV).append("\"><soap:Body><").append(istek.name).append(" xmlns=\"")
                .append(istek.namespace).append("\">");
        for (Map.Entry<String, Object> p : istek.properties.entrySet()) {
            xml.append('<').append(p.getKey()).append('>').append(kacis(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        xml.append("</").append(istek.name).append("></soap:Body></soap:Envelope>");

        String hedef = url;
        // Unlike ksoap2, which posts to the given URL, this keeps only that URL's path and appends
        // it to sunucu minus trailing slashes; a URL with no path gets "/".
        String sunucu = System.getProperty("sunucu");
        if (sunucu != null && !sunucu.isEmpty()) {
            int yol = url.indexOf('/', url.indexOf("://") + 3);
            hedef = sunucu.replaceAll("/+$", "") + (yol < 0 ? "/" : url.substring(yol));
        }
        HttpURLConnection baglanti = (HttpURLConnection) new URL(hedef).openConnection();
        baglanti.setDoOutput(true);
        baglanti.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        baglanti.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = baglanti.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = baglanti.getInputStream()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element cevap = ilkCocuk(ilkCocuk(f.newDocumentBuilder().parse(in).getDocumentElement()));
            Element sonuc = ilkCocuk(cevap);
            Element tutan = sonuc != null && sonuc.getLocalName().endsWith("Result") && ilkCocuk(sonuc) != null ? sonuc : cevap;
            SoapObject yanit = new SoapObject(tutan.getNamespaceURI(), tutan.getLocalName());
            // Each child is kept only as its text, where ksoap2 would build nested SoapObject and
            // SoapPrimitive values.
            for (Element c = ilkCocuk(tutan); c != null; c = kardes(c)) {
                yanit.addProperty(ozellik(c.getLocalName(), c.getTextContent()));
            }
            envelope.bodyIn = yanit;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            baglanti.disconnect();
        }
    }

    private static PropertyInfo ozellik(String ad, String deger) {
        PropertyInfo p = new PropertyInfo();
        p.setName(ad);
        p.setValue(deger);
        return p;
    }

    private static Element ilkCocuk(Node n) {
        for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static Element kardes(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static String kacis(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
