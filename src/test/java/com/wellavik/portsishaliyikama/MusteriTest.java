/*
 * Drives the customer screens end to end against the running service: a search by name or phone
 * fills a list whose row opens the customer card, input checks stop a search before any request is
 * made, a new customer is saved with a region, and an existing customer is edited. Each test
 * reaches its screen through girisYap and sonraki or through ac, types with yaz, presses buttons
 * by their label with tikla, and reads results through metin, sonToast and direct service queries
 * with sor. Setting degiskenler.hash to an unknown value makes the service refuse calls, which is
 * how the refusal paths are reached. The saved hash is put back before the next step.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

/** Customer search, the customer card, a new customer and the customer edit. */
public class MusteriTest extends UygulamaTesti {

    @Test
    public void aramaSatirlariListelerVeSatirMusteriKartiniAcar() {
        home_page ana = girisYap();
        tikla(ana, "MÜŞTERİ ARAMA");
        MusteriArama arama = sonraki(ana, MusteriArama.class);
        ListView liste = arama.findViewById(R.id.listView1);
        // The lowercase query must match a name stored with a capital Y, so the name search is
        // expected to ignore case, including the dotless ı. Each row is the customer number and
        // the name joined by a dash.
        yaz(arama, R.id.txtCariAd, "yılmaz");
        tikla(arama, "ARA");
        // The adapter stays null until results arrive, so its presence marks the end of the first
        // search.
        bekle(() -> liste.getAdapter() != null);
        assertEquals("1-Ayşe Yılmaz", liste.getAdapter().getItem(0));
        assertEquals(1, liste.getAdapter().getCount());
        // The name field is emptied first, because a search with both fields filled is rejected
        // (see the next test).
        yaz(arama, R.id.txtCariAd, "");
        // The seven-digit prefix matches customer 2's Gsm number 05051112233 and not his Telefon,
        // so the phone search is expected to look at the Gsm number too.
        yaz(arama, R.id.txtTelefon, "0505111");
        tikla(arama, "ARA");
        // This waits on the first row's text rather than on a non-null adapter, because the
        // adapter from the earlier search is already set.
        bekle(() -> "2-Mehmet Öztürk".equals(liste.getAdapter().getItem(0)));
        // Row 0 holds customer 2, the number before the dash, so the card opens on that customer.
        liste.performItemClick(null, 0, 0);
        musteri kart = sonraki(arama, musteri.class);
        bekle(() -> metin(kart, R.id.txtKartNo).equals("Müşteri No: 2"));
        // The card labels are padded with spaces so that the values line up. The balance uses a
        // decimal comma.
        assertEquals("Cari Adı  : Mehmet Öztürk", metin(kart, R.id.txtKartAdi));
        assertEquals("Telefon   : 05427654321", metin(kart, R.id.txtKartTel1));
        assertEquals("Gsm       : 05051112233", metin(kart, R.id.txtKartGsm));
        assertEquals("Adres     : Şemsi Paşa Sok. No:5", metin(kart, R.id.txtKartAdres));
        assertEquals("Bolge     : Üsküdar", metin(kart, R.id.txtKartBolge));
        assertEquals("Bakiye    : 247,50", metin(kart, R.id.txtKartBakiye));
    }

    @Test
    public void aramaGirdiDenetimleriUyarirVeIstekGondermez() {
        MusteriArama arama = ac(MusteriArama.class);
        // Each row holds the name, the phone and the toast expected. The cases are both fields
        // empty, a two-letter name, both fields filled, and a six-digit phone, which sit just
        // under the limits of three letters and seven digits.
        String[][] durumlar = {
                {"", "", "Arama yapabilmek için Ad Soyad veya Telefon No girmeniz gerekmektedir."},
                {"Ay", "", "Ad soyad ile arama yapabilmek için minimum 3 harf girmeniz gerekmektedir."},
                {"Ayşe", "0532123", "Arama yapabilmek yalnızca bir alanı doldurmanız gerekmektedir."},
                {"", "053212", "Telefon No ile arama yapabilmek minimum 7 rakam girmeniz gerekmektedir."}};
        for (String[] d : durumlar) {
            yaz(arama, R.id.txtCariAd, d[0]);
            yaz(arama, R.id.txtTelefon, d[1]);
            tikla(arama, "ARA");
            assertEquals(d[2], sonToast());
            // The expected message doubles as the assert's failure text, so a failure names the
            // case that sent a musteriAra request.
            assertEquals(d[2], 0, istekSayisi("musteriAra"));
        }
        // No case reached the list, so its adapter is never set.
        assertNull(((ListView) arama.findViewById(R.id.listView1)).getAdapter());
    }

    @Test
    public void yeniMusteriBolgesiyleSunucuyaKaydedilir() throws Exception {
        home_page ana = girisYap();
        tikla(ana, "YENİ MÜŞTERİ KAYDI");
        YeniMusteriKaydi kayit = sonraki(ana, YeniMusteriKaydi.class);
        Spinner bolge = kayit.findViewById(R.id.txtBolge);
        bekle(() -> bolge.getAdapter() != null);
        // The five regions have to load first, or the spinner would have nothing to pick.
        assertEquals(5, bolge.getAdapter().getCount());
        // With no name typed, KAYDET is refused on the screen itself and no yeniMusteri request is
        // made.
        tikla(kayit, "KAYDET");
        assertEquals("Müşteri adı ve bölge gereklidir.", sonToast());
        assertEquals(0, istekSayisi("yeniMusteri"));
        yaz(kayit, R.id.txtCariAdi, "Hülya Şahin");
        yaz(kayit, R.id.txtTelefon, "05551234567");
        yaz(kayit, R.id.txtTelefon2, "02165554433");
        yaz(kayit, R.id.txtGsm, "05329998877");
        yaz(kayit, R.id.txtAdres, "Çiçek Sok. No:4 D:2");
        // Region index 3 is Maltepe, the value checked in the stored record below.
        bolge.setSelection(3);
        tikla(kayit, "KAYDET");
        // The service's new customer number, 8, comes back inside the toast, and the screen then
        // finishes.
        bekle(() -> "8 Nolu müşteri kaydedilmiştir.".equals(sonToast()));
        assertTrue(kayit.isFinishing());
        String m = sor("geriGetirmusteriID?musteriID=8");
        for (String s : new String[]{"Hülya Şahin", "05551234567", "02165554433", "05329998877", "Çiçek Sok. No:4 D:2", "Maltepe"}) {
            // Each value is checked inside quotes, so it must be a whole JSON string and not part
            // of a longer one.
            assertTrue(m, m.contains("\"" + s + "\""));
        }
    }

    @Test
    public void musteriDuzenleBolgeyiSecerVeDegisiklikleriSaklar() throws Exception {
        girisYap();
        // Receipt 1003 belongs to customer 2, so bilgiler opens on that customer.
        degiskenler.makbuz = "1003";
        bilgiler b = ac(bilgiler.class);
        bekle(() -> metin(b, R.id.text1).equals("Müşteri No: 2"));
        String hash = degiskenler.hash;
        degiskenler.hash = "gecersiz"; // the regions are refused: no region to store, nothing sent
        // With the regions refused, the edit screen's spinner stays empty, and GÜNCELLE stops with
        // a request to pick a region.
        b.findViewById(R.id.btnMusteriDuzenle2).performClick();
        musteriDuzenle bolgesiz = sonraki(b, musteriDuzenle.class);
        tikla(bolgesiz, "GÜNCELLE");
        assertEquals("Bölge seçiniz.", sonToast());
        degiskenler.hash = hash;
        b.findViewById(R.id.btnMusteriDuzenle2).performClick();
        musteriDuzenle d = sonraki(b, musteriDuzenle.class);
        assertEquals("2", metin(d, R.id.txtMusteriNo));
        assertEquals("Mehmet Öztürk", metin(d, R.id.txtCariAdi));
        assertEquals("05051112233", metin(d, R.id.txtGsm));
        Spinner bolge = d.findViewById(R.id.txtBolge);
        bekle(() -> bolge.getAdapter() != null);
        // The spinner is preselected from the customer's stored region.
        assertEquals("Üsküdar", bolge.getSelectedItem());
        yaz(d, R.id.txtCariAdi, "Mehmet Ali Öztürk");
        yaz(d, R.id.txtTelefon2, "02164443322");
        yaz(d, R.id.txtAdres, "Yeni Mah. Kuyu Sok. No:9");
        // Index 4 is Çekmeköy, which is checked in the stored record at the end.
        bolge.setSelection(4);
        degiskenler.hash = "gecersiz"; // a refused update is said so and stays on the screen
        tikla(d, "GÜNCELLE");
        bekle(() -> "Müşteri bilgileri güncellenemedi.".equals(sonToast()));
        // A refused update starts no screen, so the entered values stay on screen for a retry.
        assertNull(shadowOf(d).getNextStartedActivity());
        degiskenler.hash = hash;
        tikla(d, "GÜNCELLE");
        bekle(() -> "Müşteri Bilgileri Başarıyla Güncellenmiştir.".equals(sonToast()));
        sonraki(d, home_page.class);
        // This waits until the stored name changes before the full record is read.
        bekle(() -> sor("geriGetirmusteriID?musteriID=2").contains("Mehmet Ali Öztürk"));
        String m = sor("geriGetirmusteriID?musteriID=2");
        // The Telefon 05427654321 was never edited and must survive next to the new Telefon2 and
        // address.
        for (String s : new String[]{"05427654321", "02164443322", "05051112233", "Yeni Mah. Kuyu Sok. No:9", "Çekmeköy"}) {
            assertTrue(m, m.contains("\"" + s + "\""));
        }
    }
}
