/*
 * Covers two order flows against the running service. Loading receipts into TeslimeHazirla shows
 * their basket lines, and sending one to delivery triggers a message and adds it to the delivery
 * list. Editing a pending order from the long-press screen stores new dates and a note, and
 * cancelling it goes through the admin password screen before the order is removed. The helper
 * satir finds one receipt's row in a service list and returns null when the row is absent, so that
 * removal can be asserted.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Send to delivery, and the order edit and cancel. */
public class SiparisTest extends UygulamaTesti {

    @Test
    public void makbuzunSatirlariGorunurVeSiparisTeslimListesineGider() {
        home_page ana = girisYap();
        ana.btnTeslimeHazirlaOnClick(null);
        TeslimeHazirla ekran = sonraki(ana, TeslimeHazirla.class);
        ListView sepet = ekran.findViewById(R.id.lstSepetHazir);
        // a line without m2 shows unit price × count; GETİR again replaces the lines
        yaz(ekran, R.id.txtMakbuzNo, "1005");
        ekran.sepetGetir(null);
        bekle(() -> sepet.getAdapter() != null && sepet.getAdapter().getCount() == 2);
        // Gömlek has no m2, so its price is 15 × 3 = 45.0.
        assertEquals("ÜT - Gömlek - 3 adet - 45.0 TL - 0 M2", sepet.getAdapter().getItem(1));
        yaz(ekran, R.id.txtMakbuzNo, "1003");
        ekran.sepetGetir(null);
        // The test waits until the first row shows Yün Halı, because the adapter still holds
        // 1005's lines until then.
        bekle(() -> sepet.getAdapter().getCount() > 0 && sepet.getAdapter().getItem(0).toString().contains("Yün Halı"));
        // The count stays at 2, so 1003's lines replaced 1005's rather than being added to them.
        assertEquals(2, sepet.getAdapter().getCount());
        // The m2 line is priced by area, 15 × 12.50 = 187.5.
        assertEquals("YK - Yün Halı - 2 adet - 187.5 TL - 12.50 M2", sepet.getAdapter().getItem(0));
        assertEquals("KT - Mont - 1 adet - 60.0 TL - 0 M2", sepet.getAdapter().getItem(1));

        ekran.btnMakbuzTeslimatOnClick(null);
        // Two toasts appear and the last one is "Servise gonderildi", so the success text is
        // looked for among all the toasts shown.
        bekle(() -> "Servise gonderildi".equals(sonToast()));
        assertTrue(ShadowToast.showedToast("Sipariş Başarıyla Teslim Listenize Gönderildi."));
        // donen holds the service's reply, which is "1" here.
        assertEquals("1", ekran.donen);
        bekle(() -> sunucu.smsKaydi().stream().anyMatch(m -> m.contains("1003 nolu siparişiniz hazırdır")));
        ana.btnTeslimEdileceklerOnClick(null);
        TeslimEdilecekler liste = sonraki(ana, TeslimEdilecekler.class);
        bekle(() -> liste.adp != null);
        StringBuilder makbuzlar = new StringBuilder();
        for (int i = 0; i < liste.adp.getCount(); i++) makbuzlar.append(liste.adp.getItem(i).getMakbuz()).append(' ');
        // 1003 now joins 1005 and 1006, in receipt order.
        assertEquals("1003 1005 1006 ", makbuzlar.toString());
    }

    @Test
    public void siparisDuzenlenirVeSifreyleIptalEdilir() {
        home_page ana = girisYap();
        ana.btnTeslimAlinacaklarOnClick(null);
        TeslimAlinacaklar liste = sonraki(ana, TeslimAlinacaklar.class);
        ListView satirlar = liste.findViewById(R.id.listView12);
        // The test waits for row views, because the long click needs a real child view.
        bekle(() -> satirlar.getChildCount() > 0);
        satirlar.getChildAt(0).performLongClick();
        orderUpdate ekran = sonraki(liste, orderUpdate.class);
        assertEquals("Akşam 18'den sonra gelinsin", metin(ekran, R.id.txtAciklamaDuzenle));

        LocalDate alis = LocalDate.now().plusDays(1), teslim = LocalDate.now().plusDays(4);
        tarihSec(ekran.findViewById(R.id.txtAlisTarihi), alis);
        tarihSec(ekran.findViewById(R.id.txtTeslimTarihi), teslim);
        // The field shows the chosen date as year-month-day without padding.
        assertEquals(teslim.getYear() + "-" + teslim.getMonthValue() + "-" + teslim.getDayOfMonth(),
                metin(ekran, R.id.txtTeslimTarihi));
        // The note contains "&", which would split the query if it were sent unencoded, so the
        // stored note must come back exactly as typed.
        yaz(ekran, R.id.txtAciklamaDuzenle, "Kapı şifresi 12 & zil");
        ekran.siparisKaydet(null);
        bekle(() -> "1001 Nolu sipariş duzenlenmistir.".equals(sonToast()));
        JsonObject sip = satir("DryteslimAlinacakSiparisler", "1001");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("d.MM.yyyy");
        // The service stores the pickup at 09:00:00 and the delivery at 17:00:00 on the chosen
        // days, in d.MM.yyyy.
        assertEquals(f.format(alis) + " 09:00:00", sip.get("tarih").getAsString());
        assertEquals(f.format(teslim) + " 17:00:00", sip.get("teslimTarihi").getAsString());
        assertEquals("Kapı şifresi 12 & zil", sip.get("aciklama").getAsString());

        // cancel asks for the admin password; a wrong one keeps the order
        ekran.siparisSil(null);
        // The first siparisSil opens Pw_iste rather than cancelling the order.
        Pw_iste sifre = sonraki(ekran, Pw_iste.class);
        yaz(sifre, R.id.adminpw, "9999");
        sifre.findViewById(R.id.Btnadmnpw).performClick();
        assertEquals("Sifre Yanlış Girdiniz", sonToast());
        assertFalse(sifre.isFinishing());
        // adminSifre supplies the service's admin password.
        yaz(sifre, R.id.adminpw, sunucu.adminSifre());
        sifre.findViewById(R.id.Btnadmnpw).performClick();
        assertTrue(sifre.isFinishing());
        // Once the password screen has finished, the second siparisSil carries out the cancel.
        ekran.siparisSil(null);
        bekle(() -> "1001 Nolu sipariş silinmistir.".equals(sonToast()));
        // The cancelled order is gone from both the pending list and Drytumliste, and no further
        // screen was opened.
        assertNull(satir("DryteslimAlinacakSiparisler", "1001"));
        assertNull(satir("Drytumliste", "1001"));
        assertNull(shadowOf(ekran).getNextStartedActivity());
    }

    /** The row of receipt makbuz in the service's list path, or null. */
    private JsonObject satir(String yol, String makbuz) {
        for (JsonElement e : JsonParser.parseString(sor(yol)).getAsJsonArray())
            if (e.getAsJsonObject().get("makbuz").getAsString().equals(makbuz)) return e.getAsJsonObject();
        return null;
    }
}
