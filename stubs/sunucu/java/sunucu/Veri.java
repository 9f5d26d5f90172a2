package sunucu;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The stand-in's data: read from /sunucu/veri.json, then held and changed in memory. Seed dates are
 * day offsets ("gun") from the day the server starts; the transient fields are the live state.
 */
final class Veri {
    Firma firma;
    List<String> bolgeler = new ArrayList<>();
    List<String> giderTurleri = new ArrayList<>();
    LinkedHashMap<String, List<Urun>> urunler = new LinkedHashMap<>();
    List<Musteri> musteriler = new ArrayList<>();
    List<Siparis> siparisler = new ArrayList<>();

    static final class Firma {
        String ad = "", aktivasyonKodu = "", adminSifre = "", fisUstBilgi = "", kod = "";
    }

    static final class Urun {
        String urun = "", fiyat = "0,00";
    }

    static final class Musteri {
        int musteriID;
        String adi = "", telefon1 = "", telefon2 = "", gsm = "", adres1 = "", bolge = "";
        int iskonto; // discount percent
    }

    /** One basket line: process code (YK, KT, ÜT, ...), product, count, m2 (0 = none), line total. */
    static final class Satir {
        String kategori = "", urun = "";
        int adet = 1;
        double m2, tutar;
    }

    static final class Odeme {
        double tutar;
        String tur = "NAKİT", arac = "";
        int gun;
        String saat = "12:00";
        transient LocalDateTime tarih;
    }

    static final class Siparis {
        int makbuz, musteriID;
        String durum = "alinacak";
        int alisGun, teslimGun;
        String saat = "09:00";
        String teslimSaat = "17:00";
        String aciklama = "", alanArac = "", verenArac = "", location = "";
        double iskonto;
        boolean goruldu = true;
        List<Satir> satirlar = new ArrayList<>();
        List<Odeme> odemeler = new ArrayList<>();

        transient LocalDateTime alisTarihi, teslimTarihi;
        transient TreeMap<Integer, Satir> sepet = new TreeMap<>();
        transient double tutar, netTutar, m2;
        transient int sira, sira2;
    }

    static Veri yukle(LocalDate bugun) {
        try (InputStream in = Veri.class.getResourceAsStream("/sunucu/veri.json")) {
            if (in == null) throw new IllegalStateException("/sunucu/veri.json not on the classpath");
            Veri v = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Veri.class);
            v.hazirla(bugun);
            return v;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Turns the seed's day offsets into dates and computes the orders' totals. */
    private void hazirla(LocalDate bugun) {
        for (Siparis s : siparisler) {
            s.alisTarihi = bugun.plusDays(s.alisGun).atTime(LocalTime.parse(s.saat));
            s.teslimTarihi = bugun.plusDays(s.teslimGun).atTime(LocalTime.parse(s.teslimSaat));
            int n = 1;
            for (Satir st : s.satirlar) {
                s.sepet.put(n++, st);
                s.tutar += st.tutar;
                s.m2 += st.m2;
            }
            Musteri m = musteri(s.musteriID);
            int oran = m == null ? 0 : m.iskonto;
            s.netTutar = Math.round((s.tutar - s.iskonto) * (100 - oran)) / 100.0;
            for (Odeme o : s.odemeler) o.tarih = bugun.plusDays(o.gun).atTime(LocalTime.parse(o.saat));
        }
    }

    Musteri musteri(int id) {
        for (Musteri m : musteriler) if (m.musteriID == id) return m;
        return null;
    }

    Siparis siparis(int makbuz) {
        for (Siparis s : siparisler) if (s.makbuz == makbuz) return s;
        return null;
    }
}
