// Stand-in for the app's web service (the paths under /kurutemizleme.asmx/, /newService.asmx/,
// /pos.asmx/ and /getCustomers), which can't be had. A small HTTP server on 127.0.0.1 that keeps its
// data in memory, seeded from veri.json, and computes every answer from that data and from what the
// app sent before. The README's "Stand-ins" names it; its paths are those the app's callers send.
package sunucu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import sunucu.Veri.Musteri;
import sunucu.Veri.Odeme;
import sunucu.Veri.Satir;
import sunucu.Veri.Siparis;
import sunucu.Veri.Urun;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class Sunucu {
    /** A recorded expense (giderEkle). */
    public record Gider(String tur, double tutar, String arac, LocalDateTime tarih) {}

    private static final Locale TR = Locale.forLanguageTag("tr");
    private static final DateTimeFormatter CIKIS = DateTimeFormatter.ofPattern("d.MM.yyyy HH:mm:ss");
    private static final DateTimeFormatter GIRIS = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter GIRIS_NOKTALI = DateTimeFormatter.ofPattern("d.M.yyyy");
    /** The paths that need no hash. */
    private static final Set<String> HASHSIZ = Set.of("deviceInfo", "RegDevice", "get_product_rapor");
    private static final Set<String> YOLLAR = Set.of("deviceInfo", "RegDevice", "tumugetir", "gps",
            "Dryokunmamis", "getCustomers", "musteriAra", "geriGetirmusteriID", "geriGetirMusteriTelefon",
            "bolgeler", "musteriGuncelle", "yeniMusteri", "yeniSiparis", "musteriyeSiparisAl",
            "DryteslimAlinacakSiparisler", "DryteslimEdilecekSiparisler", "sira", "hepsisira", "Drytumliste",
            "DryteslimAlinanSiparisler", "DryteslimEdilenSiparisler", "getCustomerForOrderID", "iskontoOrani",
            "gecmisSiparisGetir", "drySepetGetir", "orderUpdate", "teslimTarihUpdate", "serviseGonder",
            "servistenCek", "DryMusteriSMSGonder", "DrysiparisGuncelle", "DrytahsilatYap", "tahsilatBilgileri",
            "giderTurleri", "giderEkle", "DryRaporlar", "get_product_rapor");

    private final Object kilit = new Object();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Veri veri;
    private final HttpServer http;
    private final ExecutorService havuz = Executors.newFixedThreadPool(4);
    private final Map<String, String> hashArac = new HashMap<>();   // hash → plate
    private final Map<String, String> cihazKodu = new HashMap<>();  // deviceID → activation code
    private final Map<String, String> konumlar = new HashMap<>();   // plate → "lat,lot"
    private final List<String> smsKaydi = new ArrayList<>();
    private final List<Gider> giderler = new ArrayList<>();
    private int sayfaBoyutu = 50;

    private Sunucu(int port) throws IOException {
        veri = Veri.yukle(LocalDate.now());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::isle);
        http.setExecutor(havuz);
        http.start();
    }

    // ---- Java API ----------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static Sunucu baslat(int port) {
        try {
            return new Sunucu(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String adres() { return "http://127.0.0.1:" + port(); }

    public void durdur() {
        http.stop(0);
        havuz.shutdownNow();
    }

    /** Customers per getCustomers call (50 unless a test sets it). */
    public void sayfaBoyutu(int n) { synchronized (kilit) { sayfaBoyutu = n; } }

    /** The SMS log lines written by DryMusteriSMSGonder ("number: text"). */
    public List<String> smsKaydi() { synchronized (kilit) { return List.copyOf(smsKaydi); } }

    /** The expenses recorded by giderEkle. */
    public List<Gider> giderler() { synchronized (kilit) { return List.copyOf(giderler); } }

    /** The last position ("lat,lot") gps stored for a plate, or null. */
    public String konum(String plaka) { synchronized (kilit) { return konumlar.get(plaka); } }

    public String aktivasyonKodu() { return veri.firma.aktivasyonKodu; }

    public String adminSifre() { return veri.firma.adminSifre; }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        Sunucu s = baslat(port);
        System.out.println("Sunucu " + s.adres());
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void isle(HttpExchange ex) throws IOException {
        try {
            String yol = ex.getRequestURI().getRawPath();
            String ad = yol.substring(yol.lastIndexOf('/') + 1);
            if ("POST".equals(ex.getRequestMethod()) && ad.equals("pos.asmx")) {
                soap(ex);
                return;
            }
            if (!"GET".equals(ex.getRequestMethod()) || !YOLLAR.contains(ad)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> p = parametreler(ex.getRequestURI().getRawQuery());
            Object cevap;
            synchronized (kilit) {
                String arac = hashArac.get(p.getOrDefault("hash", ""));
                if (arac == null && !HASHSIZ.contains(ad)) {
                    ex.sendResponseHeaders(403, -1);
                    return;
                }
                cevap = yanitla(ad, p, arac);
            }
            byte[] govde = gson.toJson(cevap).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, govde.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(govde);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** SOAP 1.1 teslimeHazirla(makbuz, hash): donen is "1" for a known hash and an order in the shop, else "0". */
    private void soap(HttpExchange ex) throws IOException {
        Element istek;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            istek = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS("*", "teslimeHazirla").item(0);
        } catch (ParserConfigurationException | SAXException e) {
            istek = null;
        }
        if (istek == null) {
            ex.sendResponseHeaders(400, -1);
            return;
        }
        String donen;
        synchronized (kilit) {
            Siparis s = veri.siparis(tamsayi(alt(istek, "makbuz"), -1));
            donen = hashArac.containsKey(alt(istek, "hash")) && s != null && s.durum.equals("yikamada") ? "1" : "0";
        }
        byte[] govde = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><teslimeHazirlaResponse xmlns=\"" + istek.getNamespaceURI() + "\"><teslimeHazirlaResult><donen>"
                + donen + "</donen></teslimeHazirlaResult></teslimeHazirlaResponse></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, govde.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(govde);
        }
    }

    private static String alt(Element e, String ad) {
        Node n = e.getElementsByTagNameNS("*", ad).item(0);
        return n == null ? "" : n.getTextContent();
    }

    private static Map<String, String> parametreler(String sorgu) {
        Map<String, String> p = new HashMap<>();
        if (sorgu == null) return p;
        for (String parca : sorgu.split("&")) {
            if (parca.isEmpty()) continue;
            int i = parca.indexOf('=');
            String ad = i < 0 ? parca : parca.substring(0, i);
            String deger = i < 0 ? "" : parca.substring(i + 1);
            p.put(coz(ad), coz(deger));
        }
        return p;
    }

    private static String coz(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- Routing -----------------------------------------------------------------------------

    private Object yanitla(String ad, Map<String, String> p, String arac) {
        switch (ad) {
            case "deviceInfo":
                return Map.of("activationCode", cihazKodu.getOrDefault(p.getOrDefault("deviceID", ""), "null"));
            case "RegDevice":
                return kaydet(p);
            case "tumugetir": {
                List<Object> l = new ArrayList<>();
                for (Urun u : veri.urunler.getOrDefault(p.getOrDefault("gelecek", ""), List.of()))
                    l.add(nesne("urun", u.urun, "fiyat", u.fiyat));
                return l;
            }
            case "gps":
                konumlar.put(bos(p.get("arac")) ? arac : p.get("arac"), p.getOrDefault("lat", "") + "," + p.getOrDefault("lot", ""));
                return List.of();
            case "Dryokunmamis":
                return List.of(nesne("adet", String.valueOf(veri.siparisler.stream()
                        .filter(s -> !s.goruldu && s.durum.equals("alinacak")).count())));
            case "getCustomers": {
                int sinir = tamsayi(p.get("limit"), 0);
                return veri.musteriler.stream().filter(m -> m.musteriID > sinir)
                        .sorted(Comparator.comparingInt(m -> m.musteriID)).limit(sayfaBoyutu)
                        .map(m -> musteriNesnesi(m, false)).collect(Collectors.toList());
            }
            case "musteriAra":
                return musteriAra(p);
            case "geriGetirmusteriID": {
                Musteri m = veri.musteri(tamsayi(p.get("musteriID"), -1));
                return m == null ? Map.of() : musteriNesnesi(m, true);
            }
            case "geriGetirMusteriTelefon": {
                List<Object> l = new ArrayList<>();
                for (Musteri m : veri.musteriler)
                    if (ayniNumara(m.telefon1, p.get("telefon")) || ayniNumara(m.telefon2, p.get("telefon"))
                            || ayniNumara(m.gsm, p.get("telefon")))
                        l.add(nesne("musteriID", String.valueOf(m.musteriID), "adi", m.adi, "adres1", m.adres1,
                                "bolge", m.bolge, "bilgi", "Bakiye: " + para(bakiye(m.musteriID)) + " TL"));
                return l;
            }
            case "bolgeler":
                return veri.bolgeler.stream().map(b -> nesne("bolge", b)).collect(Collectors.toList());
            case "musteriGuncelle": {
                Musteri m = veri.musteri(tamsayi(p.get("musteriID"), -1));
                if (m != null) musteriDoldur(m, p);
                return List.of();
            }
            case "yeniMusteri": {
                Musteri m = new Musteri();
                m.musteriID = veri.musteriler.stream().mapToInt(x -> x.musteriID).max().orElse(0) + 1;
                musteriDoldur(m, p);
                veri.musteriler.add(m);
                return List.of(nesne("musteriID", String.valueOf(m.musteriID)));
            }
            case "yeniSiparis":
            case "musteriyeSiparisAl":
                return yeniSiparis(tamsayi(p.get("musteriID"), -1));
            case "DryteslimAlinacakSiparisler": {
                List<Siparis> l = durumda("alinacak", Comparator.comparingInt((Siparis s) -> s.sira));
                l.forEach(s -> s.goruldu = true);
                return satirlar(l, false);
            }
            case "DryteslimEdilecekSiparisler":
                return satirlar(durumda("verilecek", Comparator.comparingInt((Siparis s) -> s.sira)), false);
            case "Drytumliste": {
                List<Siparis> l = new ArrayList<>(veri.siparisler);
                l.removeIf(s -> !s.durum.equals("alinacak") && !s.durum.equals("verilecek"));
                l.sort(Comparator.comparingInt((Siparis s) -> s.sira2).thenComparingInt(s -> s.makbuz));
                return satirlar(l, false);
            }
            case "sira":
            case "hepsisira": {
                Siparis s = siparis(p);
                if (s != null) {
                    int yer = tamsayi(p.get("sira"), 0);
                    if (ad.equals("sira")) s.sira = yer; else s.sira2 = yer;
                }
                return List.of();
            }
            case "DryteslimAlinanSiparisler":
            case "DryteslimEdilenSiparisler": {
                String plaka = bos(p.get("arac")) ? arac : p.get("arac");
                boolean alinan = ad.equals("DryteslimAlinanSiparisler");
                LocalDate bugun = LocalDate.now();
                List<Siparis> l = new ArrayList<>();
                for (Siparis s : veri.siparisler) {
                    if (alinan ? !s.durum.equals("alinacak") && !s.durum.equals("iptal") && plaka.equals(s.alanArac)
                            && s.alisTarihi.toLocalDate().equals(bugun)
                            : s.durum.equals("teslim") && plaka.equals(s.verenArac) && s.teslimTarihi.toLocalDate().equals(bugun))
                        l.add(s);
                }
                l.sort(Comparator.comparingInt(s -> s.makbuz));
                return satirlar(l, true);
            }
            case "getCustomerForOrderID": {
                Siparis s = siparis(p);
                Musteri m = s == null ? null : veri.musteri(s.musteriID);
                if (m == null) return Map.of();
                Map<String, Object> o = musteriNesnesi(m, true);
                o.put("location", bos(s.location) ? m.adres1 : s.location);
                return o;
            }
            case "iskontoOrani": {
                Musteri m = veri.musteri(tamsayi(p.get("musteriID"), -1));
                return List.of(nesne("oran", String.valueOf(m == null ? 0 : m.iskonto)));
            }
            case "gecmisSiparisGetir":
                return gecmis(p);
            case "drySepetGetir": {
                Siparis s = siparis(p);
                List<Object> l = new ArrayList<>();
                if (s != null)
                    for (Satir st : s.sepet.values())
                        l.add(nesne("kategori", st.kategori, "urun", st.urun, "urunAdet", String.valueOf(st.adet),
                                "fiyat", para(st.m2 == 0 ? st.tutar / Math.max(st.adet, 1) : st.tutar),
                                "enboy", st.m2 == 0 ? "0" : para(st.m2)));
                return l;
            }
            case "orderUpdate":
                return siparisGuncelle(p);
            case "teslimTarihUpdate": {
                Siparis s = siparis(p);
                LocalDate g = gun(p.get("tarih"));
                if (s != null && g != null) s.teslimTarihi = g.atTime(s.teslimTarihi.toLocalTime());
                return List.of();
            }
            case "serviseGonder":
            case "servistenCek": {
                Siparis s = siparis(p);
                boolean gonder = ad.equals("serviseGonder");
                if (s != null && s.durum.equals(gonder ? "yikamada" : "verilecek"))
                    s.durum = gonder ? "verilecek" : "yikamada";
                return List.of();
            }
            case "DryMusteriSMSGonder":
                return sms(p);
            case "DrysiparisGuncelle":
                return sepetGuncelle(p, arac);
            case "DrytahsilatYap":
                return tahsilat(p, arac);
            case "tahsilatBilgileri": {
                Siparis s = siparis(p);
                if (s == null) return List.of();
                return List.of(nesne("tutar", para(s.netTutar), "bakiye", para(bakiye(s.musteriID)),
                        "iskonto", para(s.iskonto)));
            }
            case "giderTurleri":
                return veri.giderTurleri.stream().map(g -> nesne("kayitAdi", g)).collect(Collectors.toList());
            case "giderEkle":
                giderler.add(new Gider(p.getOrDefault("kayitAdi", ""), sayi(p.get("tutar"), 0), arac, simdi()));
                return List.of();
            case "DryRaporlar":
                return rapor(p);
            case "get_product_rapor":
                return urunRaporu(p);
            default:
                throw new IllegalStateException(ad);
        }
    }

    // ---- Logic -------------------------------------------------------------------------------

    private Object kaydet(Map<String, String> p) {
        if (!veri.firma.aktivasyonKodu.equals(p.get("activationCode"))) return Map.of("isUserReg", 0);
        String hash = UUID.randomUUID().toString().replace("-", "");
        hashArac.put(hash, p.getOrDefault("plate", ""));
        cihazKodu.put(p.getOrDefault("deviceID", ""), veri.firma.aktivasyonKodu);
        return nesne("isUserReg", 1, "hash", hash, "adminpw", veri.firma.adminSifre,
                "fisUstBilgi", veri.firma.fisUstBilgi,
                "endCustomerID", String.valueOf(veri.musteriler.stream().mapToInt(m -> m.musteriID).max().orElse(0)),
                "database", veri.firma.kod);
    }

    private Object musteriAra(Map<String, String> p) {
        String ad = p.get("cariAd"), tel = p.get("telefon");
        List<Object> l = new ArrayList<>();
        for (Musteri m : veri.musteriler) {
            boolean uyar = ad != null ? m.adi.toLowerCase(TR).contains(ad.trim().toLowerCase(TR))
                    : !bos(tel) && (m.telefon1.contains(tel) || m.telefon2.contains(tel) || m.gsm.contains(tel));
            if (uyar) l.add(nesne("musteriID", String.valueOf(m.musteriID), "adi", m.adi));
        }
        return l;
    }

    private void musteriDoldur(Musteri m, Map<String, String> p) {
        if (p.containsKey("ad")) m.adi = p.get("ad").trim();
        if (p.containsKey("telefon1")) m.telefon1 = p.get("telefon1").trim();
        if (p.containsKey("telefon2")) m.telefon2 = p.get("telefon2").trim();
        if (p.containsKey("gsm")) m.gsm = p.get("gsm").trim();
        if (p.containsKey("adres1")) m.adres1 = p.get("adres1").trim();
        if (p.containsKey("bolge")) m.bolge = p.get("bolge").trim();
    }

    private Object yeniSiparis(int musteriID) {
        if (veri.musteri(musteriID) == null) return List.of();
        Siparis s = new Siparis();
        s.makbuz = veri.siparisler.stream().mapToInt(x -> x.makbuz).max().orElse(0) + 1;
        s.musteriID = musteriID;
        s.alisTarihi = s.teslimTarihi = simdi();
        s.goruldu = false;
        veri.siparisler.add(s);
        return List.of(nesne("makbuz", String.valueOf(s.makbuz)));
    }

    private Object siparisGuncelle(Map<String, String> p) {
        Siparis s = siparis(p);
        if (s == null) return List.of();
        if ("1".equals(p.get("cancel"))) {
            s.durum = "iptal";
            return List.of();
        }
        LocalDate alis = gun(p.get("date")), teslim = gun(p.get("deliver"));
        if (alis != null) s.alisTarihi = alis.atTime(s.alisTarihi.toLocalTime());
        if (teslim != null) s.teslimTarihi = teslim.atTime(s.teslimTarihi.toLocalTime());
        if (p.containsKey("desc")) s.aciklama = p.get("desc");
        return List.of();
    }

    private Object gecmis(Map<String, String> p) {
        int musteriID = tamsayi(p.get("musteriID"), -1), makbuz = tamsayi(p.get("makbuz"), -1);
        List<Object> l = new ArrayList<>();
        for (Siparis s : veri.siparisler) {
            if (s.musteriID != musteriID || s.makbuz == makbuz) continue;
            l.add(nesne("bilgi", "var", "aciklama", s.aciklama, "makbuz", String.valueOf(s.makbuz),
                    "alisTarih", tarih(s.alisTarihi), "tutar", para(s.netTutar), "urunler", urunMetni(s),
                    "teslimEdildi", s.durum.equals("teslim") ? "Evet" : s.durum.equals("iptal") ? "İptal" : "Hayır"));
        }
        return l.isEmpty() ? List.of(nesne("bilgi", "yok")) : l;
    }

    private Object sms(Map<String, String> p) {
        Siparis s = siparis(p);
        String id = p.getOrDefault("musteriID", "bos");
        Musteri m = veri.musteri(id.equals("bos") || bos(id) ? (s == null ? -1 : s.musteriID) : tamsayi(id, -1));
        String tur = p.getOrDefault("tur", "");
        if (m == null || s == null || !(tur.equals("2") || tur.equals("3"))) return List.of();
        String mesaj = tur.equals("2")
                ? "Sayın " + m.adi + ", " + s.makbuz + " nolu siparişiniz alınmıştır: " + urunMetni(s)
                        + ". Toplam: " + para(s.netTutar) + " TL"
                : "Sayın " + m.adi + ", " + s.makbuz + " nolu siparişiniz hazırdır, en kısa sürede teslim edilecektir.";
        String numara = !bos(m.gsm) ? m.gsm : !bos(m.telefon1) ? m.telefon1 : m.telefon2;
        smsKaydi.add(numara + ": " + mesaj);
        return List.of();
    }

    private Object sepetGuncelle(Map<String, String> p, String arac) {
        Siparis s = siparis(p);
        if (s == null) return List.of();
        String kolon = p.getOrDefault("kolon", "");
        int n = tamsayi(kolon.replaceAll("\\D", ""), 0);
        if (n > 0) {
            Satir st = new Satir();
            st.urun = p.getOrDefault("deger", "").trim();
            st.kategori = p.getOrDefault("deger2", "").trim();
            st.adet = (int) Math.round(sayi(p.get("deger3"), 1));
            st.tutar = sayi(p.get("deger4"), 0);
            st.m2 = sayi(p.get("deger5"), 0);
            s.sepet.put(n, st);
        }
        if (p.containsKey("adet")) s.sepet.tailMap(tamsayi(p.get("adet"), 0), false).clear();
        s.tutar = sayi(p.get("tutar"), s.tutar);
        s.iskonto = sayi(p.get("iskonto"), s.iskonto);
        s.netTutar = sayi(p.get("netTutar"), s.netTutar);
        s.m2 = sayi(p.get("m2"), s.m2);
        if (s.durum.equals("alinacak")) {
            s.durum = "yikamada";
            s.alisTarihi = simdi();
            s.alanArac = arac;
            String konum = p.getOrDefault("location", "");
            if (!konum.isBlank() && !konum.replaceAll("[0.,\\s-]", "").isEmpty()) s.location = konum;
        }
        return List.of();
    }

    private Object tahsilat(Map<String, String> p, String arac) {
        Siparis s = siparis(p);
        if (s == null) return List.of();
        double tutar = sayi(p.get("tutar"), 0);
        if (tutar != 0) {
            Odeme o = new Odeme();
            o.tutar = tutar;
            o.tur = p.getOrDefault("odemeTuru", "NAKİT").trim().toUpperCase(TR);
            o.arac = arac;
            o.tarih = simdi();
            s.odemeler.add(o);
        }
        if (s.durum.equals("verilecek")) {
            s.durum = "teslim";
            s.teslimTarihi = simdi();
            s.verenArac = arac;
        }
        return List.of();
    }

    private Object rapor(Map<String, String> p) {
        LocalDate bir = gunVeyaBugun(p.get("tarihbir")), iki = gunVeyaBugun(p.get("tarihiki"));
        int parca = 0;
        double genel = 0, iskonto = 0, net = 0, hali = 0, tahsilat = 0, nakit = 0, havale = 0, kart = 0;
        for (Siparis s : veri.siparisler) {
            if (!s.durum.equals("iptal") && aralikta(s.alisTarihi, bir, iki)) {
                genel += s.tutar;
                iskonto += s.iskonto;
                net += s.netTutar;
                for (Satir st : s.sepet.values()) {
                    parca += st.adet;
                    if (st.kategori.equals("YK")) hali += st.m2;
                }
            }
            for (Odeme o : s.odemeler) {
                if (!aralikta(o.tarih, bir, iki)) continue;
                tahsilat += o.tutar;
                switch (o.tur.replace('İ', 'I')) {
                    case "NAKIT" -> nakit += o.tutar;
                    case "HAVALE" -> havale += o.tutar;
                    case "KREDI KARTI" -> kart += o.tutar;
                    default -> { }
                }
            }
        }
        return List.of(nesne("parcaAdet", String.valueOf(parca), "genelToplam", para(genel), "iskonto", para(iskonto),
                "netTutar", para(net), "tahsilat", para(tahsilat), "hali", para(hali), "cash", para(nakit),
                "havale", para(havale), "credic", para(kart)));
    }

    private Object urunRaporu(Map<String, String> p) {
        if (!veri.firma.kod.equals(p.get("firma"))) return List.of();
        LocalDate bir = gunVeyaBugun(p.get("tarih1")), iki = gunVeyaBugun(p.get("tarih2"));
        Map<String, double[]> toplam = new LinkedHashMap<>(); // name → {count, m2, total}
        veri.siparisler.stream().sorted(Comparator.comparingInt(s -> s.makbuz))
                .filter(s -> !s.durum.equals("iptal") && aralikta(s.alisTarihi, bir, iki))
                .forEach(s -> s.sepet.values().forEach(st -> {
                    double[] t = toplam.computeIfAbsent(st.urun, k -> new double[3]);
                    t[0] += st.adet;
                    t[1] += st.m2;
                    t[2] += st.tutar;
                }));
        List<Object> l = new ArrayList<>();
        toplam.forEach((ad, t) -> {
            double birim = t[1] > 0 ? t[2] / t[1] : t[0] > 0 ? t[2] / t[0] : 0;
            l.add(nesne("productName", ad, "productPrice", para(birim), "productM2", para(t[1]),
                    "productCount", String.valueOf((long) t[0]), "totalPrice", para(t[2])));
        });
        return l;
    }

    // ---- Helpers -----------------------------------------------------------------------------

    private List<Siparis> durumda(String durum, Comparator<Siparis> sira) {
        List<Siparis> l = new ArrayList<>();
        for (Siparis s : veri.siparisler) if (s.durum.equals(durum)) l.add(s);
        l.sort(sira.thenComparingInt(s -> s.makbuz));
        return l;
    }

    /** Order rows for the lists; saat holds the net total when tutarli, else "". */
    private List<Object> satirlar(List<Siparis> l, boolean tutarli) {
        List<Object> sonuc = new ArrayList<>();
        for (Siparis s : l) {
            Musteri m = veri.musteri(s.musteriID);
            sonuc.add(nesne("adi", m == null ? "" : m.adi, "adres1", m == null ? "" : m.adres1,
                    "bolge", m == null ? "" : m.bolge, "aciklama", s.aciklama, "makbuz", String.valueOf(s.makbuz),
                    "tarih", tarih(s.alisTarihi), "teslimTarihi", tarih(s.teslimTarihi), "bilgi", s.durum,
                    "saat", tutarli ? para(s.netTutar) : "", "sira2", String.valueOf(s.sira2)));
        }
        return sonuc;
    }

    private Map<String, Object> musteriNesnesi(Musteri m, boolean bakiyeli) {
        Map<String, Object> o = nesne("musteriID", String.valueOf(m.musteriID), "adi", m.adi, "telefon1", m.telefon1,
                "telefon2", m.telefon2, "gsm", m.gsm, "adres1", m.adres1, "bolge", m.bolge);
        if (bakiyeli) o.put("bakiye", para(bakiye(m.musteriID)));
        return o;
    }

    /** Net of the customer's orders that are not iptal, less its payments. */
    private double bakiye(int musteriID) {
        double b = 0;
        for (Siparis s : veri.siparisler) {
            if (s.musteriID != musteriID) continue;
            if (!s.durum.equals("iptal")) b += s.netTutar;
            for (Odeme o : s.odemeler) b -= o.tutar;
        }
        return b;
    }

    private String urunMetni(Siparis s) {
        return s.sepet.values().stream().map(st -> st.urun + " " + st.adet + " adet"
                + (st.m2 == 0 ? "" : " " + para(st.m2) + " m2") + " " + para(st.tutar) + " TL")
                .collect(Collectors.joining(", "));
    }

    private Siparis siparis(Map<String, String> p) {
        return veri.siparis(tamsayi(p.get("makbuz"), -1));
    }

    private static boolean ayniNumara(String a, String b) {
        if (bos(a) || bos(b)) return false;
        String x = a.replaceAll("\\D", ""), y = b.replaceAll("\\D", "");
        if (x.equals(y)) return true;
        return x.length() >= 10 && y.length() >= 10 && x.endsWith(y.substring(y.length() - 10))
                && y.endsWith(x.substring(x.length() - 10));
    }

    private static Map<String, Object> nesne(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean bos(String s) { return s == null || s.isBlank(); }

    private static LocalDateTime simdi() { return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS); }

    private static String tarih(LocalDateTime t) { return t == null ? "" : CIKIS.format(t); }

    /** Money and m2 out: "150,00". */
    static String para(double d) {
        if (Math.abs(d) < 0.005) d = 0;
        return String.format(Locale.ROOT, "%.2f", d).replace('.', ',');
    }

    /** Numbers in: "150,0", "150.0", "150 TL"; def when missing or unreadable. */
    static double sayi(String s, double def) {
        if (bos(s)) return def;
        try {
            return Double.parseDouble(s.replace("TL", "").trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int tamsayi(String s, int def) {
        return (int) Math.round(sayi(s, def));
    }

    /** Dates in: yyyy-M-d, yyyy-MM-dd, or d.MM.yyyy[ HH:mm:ss]; null when unreadable. */
    static LocalDate gun(String s) {
        if (bos(s)) return null;
        String t = s.trim().split(" ")[0];
        for (DateTimeFormatter f : List.of(GIRIS, GIRIS_NOKTALI)) {
            try {
                return LocalDate.parse(t, f);
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }

    private static LocalDate gunVeyaBugun(String s) {
        LocalDate g = gun(s);
        return g == null ? LocalDate.now() : g;
    }

    private static boolean aralikta(LocalDateTime t, LocalDate bir, LocalDate iki) {
        if (t == null) return false;
        LocalDate g = t.toLocalDate();
        return !g.isBefore(bir) && !g.isAfter(iki);
    }
}
