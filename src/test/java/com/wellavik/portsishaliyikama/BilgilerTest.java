/*
 * Drives the bilgiler screen in each of its modes (TESLİM ALINACAK, TESLİM EDİLECEK and OZET) and
 * checks the customer header, the history tab, the intents it starts and what the service records.
 * bilgileriAc is the shared entry point. It writes the mode and receipt into degiskenler before
 * the activity is built, then waits for the discount line, so a test reads the header only after
 * the customer data has arrived. Each test logs in with girisYap first, which fills
 * degiskenler.hash. Service-side results are read back through sunucu and sor.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The order details (bilgiler) in each mode. */
public class BilgilerTest extends UygulamaTesti {

    /** Opens bilgiler for makbuz as the lists do, once the customer lines have loaded. */
    static bilgiler bilgileriAc(String islemTuru, String makbuz) {
        // Both fields are set before buildActivity, so the screen is created already in the wanted
        // mode and for the wanted receipt.
        degiskenler.islemTuru = islemTuru;
        degiskenler.makbuz = makbuz;
        bilgiler b = Robolectric.buildActivity(bilgiler.class).setup().get();
        // The discount line gets its prefix only after loading, so waiting on it rather than on a
        // fixed delay lets callers read every header field as soon as this returns.
        bekle(() -> metin(b, R.id.txtIskontoOrani).startsWith("İSKONTO ORANI"));
        return b;
    }

    @Test
    public void alinacakSiparisinMusterisiIskontosuVeGecmisiGosterilir() {
        girisYap();
        bilgiler b = bilgileriAc("TESLİM ALINACAK", "1001");
        assertEquals("Müşteri No: 1", metin(b, R.id.text1));
        assertEquals("Cari Adı  : Ayşe Yılmaz", metin(b, R.id.text2));
        assertEquals("Adres     : Bağdat Cad. No:12 D:3", metin(b, R.id.text6));
        assertEquals("Bolge     : Kadıköy", metin(b, R.id.text7));
        assertEquals("Bakiye    : 67,00", metin(b, R.id.text8));
        // Loading the order fills degiskenler as well as the screen: the 10 shown here is also the
        // stored iskontoOrani, and musteriID becomes the customer of receipt 1001.
        assertEquals("İSKONTO ORANI : %10", metin(b, R.id.txtIskontoOrani));
        assertEquals(10, degiskenler.iskontoOrani);
        assertEquals("1", degiskenler.musteriID);

        TabHost tab = b.findViewById(R.id.tabHostBilgi);
        CustomListView liste = b.findViewById(R.id.lstHistory);
        // The first visit to the history tab gives the list an adapter. Leaving and returning must
        // build a new one, so the test waits for an adapter different from the first and checks
        // that one.
        tab.setCurrentTab(1);
        bekle(() -> liste.getAdapter() != null);
        ListAdapter ilk = liste.getAdapter();
        tab.setCurrentTab(0);
        tab.setCurrentTab(1);
        bekle(() -> liste.getAdapter() != ilk);
        ListAdapter adp = liste.getAdapter();
        assertEquals(1, adp.getCount());
        // A null convertView makes the adapter inflate a fresh row, whose text fields are then
        // read directly.
        View satir = adp.getView(0, null, liste);
        assertEquals("Makbuz: 1005", ((TextView) satir.findViewById(R.id.txtGecMakbuz)).getText().toString());
        assertEquals("Tutar: 117,00 TL", ((TextView) satir.findViewById(R.id.txtGecTutar)).getText().toString());
        assertEquals("Teslim: Hayır", ((TextView) satir.findViewById(R.id.txtGecDurum)).getText().toString());

        // In pickup mode the edit button starts musteriDuzenle and the add-to-basket button leads
        // to sepet.
        b.findViewById(R.id.btnMusteriDuzenle2).performClick();
        assertEquals(musteriDuzenle.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        b.findViewById(R.id.btnSepeteEkle).performClick();
        sonraki(b, sepet.class);
    }

    @Test
    public void whatsappVeHaritaMusterininNumaralariVeAdresiyleAcilir() {
        girisYap();
        bilgiler b = bilgileriAc("TESLİM ALINACAK", "1001");
        // One click starts two intents, one for each of the customer's phone numbers. The null
        // read afterwards shows there is no third.
        b.findViewById(R.id.buttonWhatsapppMusteri).performClick();
        Intent wp2 = shadowOf(b).getNextStartedActivity();
        Intent wp1 = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wp1.getAction());
        assertEquals("whatsapp://send?text=&phone=+905321234567", wp1.getDataString());
        assertEquals("whatsapp://send?text=&phone=+902163456789", wp2.getDataString());
        assertEquals(null, shadowOf(b).getNextStartedActivity());
        b.findViewById(R.id.btnHarita).performClick();
        Intent harita = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, harita.getAction());
        // The map intent queries the address text as it appears in the header, with 0,0 as the
        // centre.
        assertEquals("geo:0,0?q=Bağdat Cad. No:12 D:3", harita.getDataString());
    }

    @Test
    public void teslimEdilecekSiparisTahsilataGiderVeSifreyleServistenCekilir() throws Exception {
        girisYap();
        bilgiler b = bilgileriAc("TESLİM EDİLECEK", "1005");
        // Delivery mode hides the basket and SMS buttons and relabels the print button.
        assertEquals(View.GONE, b.findViewById(R.id.btnSepeteEkle).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.btnSmsGonder).getVisibility());
        assertEquals("SERVİSTEN ÇEK", metin(b, R.id.btnYazdir));
        b.findViewById(R.id.btnTeslimEt).performClick();
        assertEquals(tahsilat.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // A wrong password keeps the gate closed: the next press opens Pw_iste again instead of
        // acting, and 1005 stays in the service's delivery list.
        b.findViewById(R.id.btnYazdir).performClick();
        Pw_iste pw = sonraki(b, Pw_iste.class);
        yaz(pw, R.id.adminpw, "0000");
        pw.findViewById(R.id.Btnadmnpw).performClick();
        assertEquals("Sifre Yanlış Girdiniz", sonToast());
        b.findViewById(R.id.btnYazdir).performClick();
        assertEquals(Pw_iste.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sor("DryteslimEdilecekSiparisler").contains("\"makbuz\":\"1005\""));

        // The same Pw_iste instance is reused. After the right password it finishes, the next
        // press removes 1005 on the service and reports it in a toast, and pw_iste is false again
        // afterwards.
        yaz(pw, R.id.adminpw, sunucu.adminSifre());
        pw.findViewById(R.id.Btnadmnpw).performClick();
        assertTrue(pw.isFinishing());
        b.findViewById(R.id.btnYazdir).performClick();
        bekle(() -> "1005 Nolu sipariş teslimat listesinden çıkarılmıştır.".equals(sonToast()));
        assertFalse(sor("DryteslimEdilecekSiparisler").contains("\"makbuz\":\"1005\""));
        assertFalse(degiskenler.pw_iste);
    }

    @Test
    public void ozetModundaSmsSiparisinSatirlariylaGonderilir() {
        girisYap();
        bilgiler tek = bilgileriAc("TESLİM ALINACAK", "1002");
        // Receipt 1002's customer has history, so the history tab ends up showing bilgiVar and
        // hiding bilgiYok.
        tek.findViewById(R.id.btnSmsGonder).performClick();
        ((TabHost) tek.findViewById(R.id.tabHostBilgi)).setCurrentTab(1);
        bekle(() -> tek.findViewById(R.id.bilgiVar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tek.findViewById(R.id.bilgiYok).getVisibility());

        // OZET mode shows the reprint button and hides the basket button.
        bilgiler b = bilgileriAc("OZET", "1003");
        assertEquals(View.VISIBLE, b.findViewById(R.id.btnTekrarYazdır).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.btnSepeteEkle).getVisibility());
        b.findViewById(R.id.btnSmsGonder).performClick();
        // Exactly one SMS goes out. It lists the customer name, the receipt, and each line with
        // count, area in m2 where given, and price, then the total: 187,50 + 60,00 = 247,50.
        bekle(() -> !sunucu.smsKaydi().isEmpty());
        assertEquals(1, sunucu.smsKaydi().size());
        assertEquals("05051112233: Sayın Mehmet Öztürk, 1003 nolu siparişiniz alınmıştır: Yün Halı 2 adet 12,50 m2"
                + " 187,50 TL, Mont 1 adet 60,00 TL. Toplam: 247,50 TL", sunucu.smsKaydi().get(0));
    }
}
