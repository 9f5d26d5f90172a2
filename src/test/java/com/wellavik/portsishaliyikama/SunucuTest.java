/*
 * Talks to the Sunucu service directly over HTTP, with no app screens involved. Each test starts a
 * fresh service on a free port and registers device d1 with the service's activation code, which
 * gives the hash that every later call carries; the service is stopped after each test, so no
 * state carries from one test to the next. The tests walk orders through their states, derive a
 * customer's balance from net totals and payments, and check that an unknown hash gets 403 and
 * that customers come back in pages. al builds each path, dizi and nesne parse the JSON, and oku
 * checks for status 200 and a UTF-8 content type before reading.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sunucu.Sunucu;

/** The service's rules the jobs rest on: order states, balances, the hash and customer paging. */
public class SunucuTest {
    private Sunucu sunucu;
    private String hash;

    @Before
    public void baslat() throws IOException {
        // Port 0 lets the system pick a free port, and adres() then gives the base URL.
        sunucu = Sunucu.baslat(0);
        hash = nesne("/kurutemizleme.asmx/RegDevice?activationCode=" + sunucu.aktivasyonKodu()
                + "&versionCode=1&plate=34ABC123&deviceID=d1").get("hash").getAsString();
    }

    @After
    public void durdur() {
        sunucu.durdur();
    }

    @Test
    public void siparisDurumlariYalnizcaKurallaGecer() throws IOException {
        // alinacak → yikamada when its basket is stored, picked up by this vehicle today
        al("DrysiparisGuncelle", "makbuz=1001&kolon=urun1&deger=Kilim&kolon2=kategori1&deger2=YK&kolon3=urunAdet1"
                + "&deger3=1&kolon4=fiyat1&deger4=40.0&kolon5=enboy1&deger5=4&tutar=40,0&adet=1&iskonto=0&m2=4&netTutar=36,0&location=0");
        // Storing 1001's basket with this vehicle takes it off the pending list, which leaves
        // 1002.
        assertEquals("1002 ", makbuzlar("DryteslimAlinacakSiparisler"));
        JsonObject alinan = al("DryteslimAlinanSiparisler", "arac=34ABC123").get(0).getAsJsonObject();
        // The picked-up row's saat field holds 36,00, the netTutar that was sent, written with a
        // decimal comma.
        assertEquals("1001 36,00", alinan.get("makbuz").getAsString() + " " + alinan.get("saat").getAsString());
        // yikamada → verilecek and back; an alinacak order is not sent to delivery
        al("serviseGonder", "makbuz=1001");
        // 1002 is still pending, so sending it has no effect and only 1001 joins 1005 and 1006.
        al("serviseGonder", "makbuz=1002");
        assertEquals("1001 1005 1006 ", makbuzlar("DryteslimEdilecekSiparisler"));
        al("servistenCek", "makbuz=1001");
        // 1007 is not on the delivery list, so pulling it back changes nothing, while 1001 leaves
        // the list.
        al("servistenCek", "makbuz=1007");
        assertEquals("1005 1006 ", makbuzlar("DryteslimEdilecekSiparisler"));
        // verilecek → teslim on payment; a yikamada order stays in the shop
        al("DrytahsilatYap", "tutar=160,0&makbuz=1006&odemeTuru=NAKİT");
        // 1003 is still in the shop, so even a payment keeps it off both delivery lists. 1006
        // moves to delivered next to 1007.
        al("DrytahsilatYap", "tutar=0&makbuz=1003&odemeTuru=NAKİT");
        assertEquals("1005 ", makbuzlar("DryteslimEdilecekSiparisler"));
        assertEquals("1006 1007 ", makbuzlar("DryteslimEdilenSiparisler"));
        // cancel takes an order off every list
        al("orderUpdate", "makbuz=1002&date=&deliver=&desc=&cancel=1");
        // Cancelling the only pending order, 1002, empties the pending list. The past-order entry
        // for 1005 then reads İptal.
        al("orderUpdate", "makbuz=1005&date=&deliver=&desc=&cancel=1");
        assertEquals("", makbuzlar("DryteslimAlinacakSiparisler"));
        assertEquals("", makbuzlar("Drytumliste"));
        assertEquals("İptal", gecmis(1, 1001, "1005"));
    }

    @Test
    public void bakiyeIptalOlmayanSiparislerdenOdemelerDusulerekHesaplanir() throws IOException {
        // customer 1: order 1005 is (135 - 5) less 10 % = 117, 50 paid; order 1001 has no basket
        JsonObject bilgi = al("tahsilatBilgileri", "makbuz=1005").get(0).getAsJsonObject();
        // The tutar is (135 − 5) × 0.9 = 117,00. The balance of 67,00 is 117 − 50 already paid,
        // and the iskonto is the fixed 5.
        assertEquals("117,00 67,00 5,00", bilgi.get("tutar").getAsString() + " " + bilgi.get("bakiye").getAsString()
                + " " + bilgi.get("iskonto").getAsString());
        // A further payment of 17.5 brings customer 1 to 117 − 67.5 = 49,50.
        al("DrytahsilatYap", "tutar=17.5&makbuz=1005&odemeTuru=HAVALE");
        assertEquals("49,50", bakiye(1));
        // Cancelling 1005 removes its 117 but keeps the 67.5 paid, so the balance turns to −67,50.
        al("orderUpdate", "makbuz=1005&date=&deliver=&desc=&cancel=1");
        assertEquals("-67,50", bakiye(1));
        // Customer 6 has no open order and no payment.
        assertEquals("0,00", bakiye(6));
        // The phone lookup reports the same balance as text.
        assertEquals("Bakiye: -67,50 TL",
                al("geriGetirMusteriTelefon", "telefon=05321234567").get(0).getAsJsonObject().get("bilgi").getAsString());
    }

    @Test
    public void bilinmeyenHash403VeMusterilerSayfaSayfaGelir() throws IOException {
        HttpURLConnection c = baglan("/kurutemizleme.asmx/Drytumliste?hash=yanlis");
        // baglan only opens the connection, and getResponseCode sends the request.
        assertEquals(403, c.getResponseCode());
        // A request with no hash at all is refused for paging too.
        assertEquals(403, baglan("/getCustomers?limit=0").getResponseCode());
        // An unregistered device gets the literal string "null". Device d1, registered in baslat,
        // gets its activation code back.
        assertEquals("null", nesne("/kurutemizleme.asmx/deviceInfo?deviceID=d2").get("activationCode").getAsString());
        assertEquals("DEMO2024", nesne("/kurutemizleme.asmx/deviceInfo?deviceID=d1").get("activationCode").getAsString());
        // With pages of 3, limit acts as a starting offset. Offsets 0, 3 and 6 give customers 1–3,
        // 4–6 and 7, and offset 7 is past the end, so it gives an empty page.
        sunucu.sayfaBoyutu(3);
        StringBuilder sayfalar = new StringBuilder();
        for (String sinir : new String[] {"0", "3", "6", "7"}) {
            for (JsonElement m : dizi("/getCustomers?hash=" + hash + "&limit=" + sinir))
                sayfalar.append(m.getAsJsonObject().get("musteriID").getAsString()).append(' ');
            sayfalar.append("| ");
        }
        assertEquals("1 2 3 | 4 5 6 | 7 | | ", sayfalar.toString());
    }

    private String bakiye(int musteriID) throws IOException {
        return nesne("/kurutemizleme.asmx/geriGetirmusteriID?hash=" + hash + "&musteriID=" + musteriID)
                .get("bakiye").getAsString();
    }

    /** teslimEdildi of the past order makbuz as customer musteriID's order haric sees it. */
    private String gecmis(int musteriID, int haric, String makbuz) throws IOException {
        for (JsonElement e : al("gecmisSiparisGetir", "musteriID=" + musteriID + "&makbuz=" + haric))
            if (e.getAsJsonObject().get("makbuz").getAsString().equals(makbuz))
                return e.getAsJsonObject().get("teslimEdildi").getAsString();
        return null;
    }

    private String makbuzlar(String yol) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Every list is read for the plate that was registered in baslat.
        for (JsonElement e : al(yol, "arac=34ABC123")) sb.append(e.getAsJsonObject().get("makbuz").getAsString()).append(' ');
        return sb.toString();
    }

    private JsonArray al(String yol, String sorgu) throws IOException {
        // İ is replaced by its UTF-8 percent escape %C4%B0 so that NAKİT survives in the URL. The
        // rest of the query is sent as written.
        return dizi("/kurutemizleme.asmx/" + yol + "?hash=" + hash + "&" + sorgu.replace("İ", "%C4%B0"));
    }

    private JsonArray dizi(String yol) throws IOException {
        return JsonParser.parseString(oku(yol)).getAsJsonArray();
    }

    private JsonObject nesne(String yol) throws IOException {
        return JsonParser.parseString(oku(yol)).getAsJsonObject();
    }

    private String oku(String yol) throws IOException {
        HttpURLConnection c = baglan(yol);
        assertEquals(200, c.getResponseCode());
        // Each response must declare UTF-8, the charset used to decode it below.
        assertTrue(c.getContentType().endsWith("charset=utf-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private HttpURLConnection baglan(String yol) throws IOException {
        return (HttpURLConnection) new URL(sunucu.adres() + yol).openConnection();
    }
}
