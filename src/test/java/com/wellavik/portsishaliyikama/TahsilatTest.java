/*
 * Drives the collection-and-delivery screen against the stub service: log in, open an order
 * awaiting delivery through its details screen, check the totals and basket shown, then submit a
 * payment. One test stores a loopback printer's address in shared preferences first and checks the
 * printed receipt and the service's records afterwards. The other test covers an empty amount, a
 * payment the service refuses because of a bad hash, and a payment with no payment type chosen and
 * no printer. girisYap must run first, so that the session hash is set before sor and tahsilatiAc
 * query the service.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellavik.portsishaliyikama.network.yazici;

import org.json.JSONArray;
import org.junit.Test;

/** Collection and delivery (tahsilat). */
public class TahsilatTest extends UygulamaTesti {

    /** Opens the collection of makbuz from its details' TESLİM ET, once it may be tapped. */
    private tahsilat tahsilatiAc(String makbuz) throws Exception {
        // Only the order's receipt date is taken from this list. The loop keeps the tarih of the
        // last entry matching makbuz, and the printed receipt is later checked against it; if
        // makbuz is absent, alisTarih keeps its old value.
        JSONArray liste = new JSONArray(sor("DryteslimEdilecekSiparisler"));
        for (int i = 0; i < liste.length(); i++) {
            if (liste.getJSONObject(i).getString("makbuz").equals(makbuz)) {
                degiskenler.alisTarih = liste.getJSONObject(i).getString("tarih");
            }
        }
        bilgiler b = BilgilerTest.bilgileriAc("TESLİM EDİLECEK", makbuz);
        b.findViewById(R.id.btnTeslimEt).performClick();
        tahsilat t = sonraki(b, tahsilat.class);
        // bekle runs the main looper, where the service's answers arrive, until the button turns
        // enabled.
        bekle(() -> t.findViewById(R.id.btnTahsilatYap).isEnabled());
        // enabled only once the basket and the totals are in
        assertNotNull(t.urunler);
        assertFalse(metin(t, R.id.txtSipBakiye).isEmpty());
        return t;
    }

    @Test
    public void tahsilatOdemeyiKaydederSiparisTeslimOlurFisBasilir() throws Exception {
        girisYap();
        try (YaziciTest.Yazici y = new YaziciTest.Yazici()) {
            // Stored before the screen opens so it can connect to this printer; commit writes
            // synchronously, so the value is in place first.
            PreferenceManager.getDefaultSharedPreferences(uygulama()).edit().putString("fisyazici", y.adres()).commit();
            tahsilat t = tahsilatiAc("1005");
            bekle(() -> yazici.yaziciBagli);
            // The amount field starts at the net amount, 117.0, not at the balance of 67,00.
            assertEquals("117.0 TL", metin(t, R.id.txtSipTutar));
            assertEquals("67,00 TL", metin(t, R.id.txtSipBakiye));
            assertEquals("117.0", metin(t, R.id.txtSipTahsilat));
            assertEquals("%10 iskonto oranı", metin(t, R.id.txtIskontoOran));
            ListAdapter satirlar = ((ListView) t.findViewById(R.id.lstSepetTahsilat)).getAdapter();
            assertEquals("KT - Takım Elbise - 1 adet - 90.0 TL - 0 M2", satirlar.getItem(0));
            assertEquals("ÜT - Gömlek - 3 adet - 45.0 TL - 0 M2", satirlar.getItem(1));

            // Paying exactly the 67 balance by card.
            yaz(t, R.id.txtSipTahsilat, "67");
            ((RadioButton) t.findViewById(R.id.rdKrediKarti)).setChecked(true);
            t.findViewById(R.id.btnTahsilatYap).performClick();
            bekle(() -> y.metin().contains("Sadece Bilgi Fisidir."));
            // After a successful payment the amount field is reset to 0.
            assertEquals("0", metin(t, R.id.txtSipTahsilat));
            String fis = y.metin();
            // The receipt's date must be the one tahsilatiAc read from the delivery list.
            assertTrue(fis, fis.contains("Alis Tarih  :" + degiskenler.alisTarih + "\n"));
            assertTrue(fis, fis.contains("TESLIM EDILENLER\n\nURUN       ADET  B.FIYAT  TUTAR\n"
                    + "--------------------------------\nTakim Elbis 1 Adet  90.00  \nGomlek      3 Adet  15.00  \n"));
            // Worked figures: 122.0 gross minus 5,00 discount gives 117.0 net, and paying 67
            // leaves a balance of 0.0.
            assertTrue(fis.contains("Toplam 4 Adet 122.0 TL\nIskonto   : 5,00 TL\nNet Tutar : 117.0 TL\n"
                    + "Tahsil Edilen 67 TL\nKalan Bakiye 0.0 TL\n"));
            // A delivered order moves from the to-be-delivered list to the delivered list.
            bekle(() -> sor("DryteslimEdilenSiparisler").contains("\"makbuz\":\"1005\""));
            assertFalse(sor("DryteslimEdilecekSiparisler").contains("\"makbuz\":\"1005\""));
            assertEquals("[{\"tutar\":\"117,00\",\"bakiye\":\"0,00\",\"iskonto\":\"5,00\"}]",
                    sor("tahsilatBilgileri?makbuz=1005"));
            assertTrue(sor("DryRaporlar").contains("\"credic\":\"187,00\""));
        }
    }

    @Test
    public void yaziciYokkenVeOdemeSekliSecilmedenNakitKaydedilir() throws Exception {
        girisYap();
        tahsilat t = tahsilatiAc("1006");
        // Order 1006 carries no discount, so the rate label is hidden.
        assertEquals(View.GONE, t.findViewById(R.id.txtIskontoOran).getVisibility());
        assertEquals("160.0", metin(t, R.id.txtSipTahsilat));
        yaz(t, R.id.txtSipTahsilat, ""); // no amount: nothing is sent
        t.findViewById(R.id.btnTahsilatYap).performClick();
        assertEquals("Tahsilat tutarını giriniz.", sonToast());
        // Saved so the valid session can be restored once the refusal has been checked.
        String hash = degiskenler.hash;
        degiskenler.hash = "gecersiz"; // a refused payment is neither printed nor called a success
        yaz(t, R.id.txtSipTahsilat, "160.0");
        t.findViewById(R.id.btnTahsilatYap).performClick();
        bekle(() -> "Tahsilat kaydedilemedi.".equals(sonToast()));
        // A failed payment leaves the entered amount in place, whereas a success resets it to 0.
        assertEquals("160.0", metin(t, R.id.txtSipTahsilat));
        degiskenler.hash = hash;
        assertTrue(sor("DryteslimEdilecekSiparisler").contains("\"makbuz\":\"1006\""));
        ((RadioGroup) t.findViewById(R.id.radioOdemeSekli)).clearCheck();
        // With no payment type checked, the payment is still recorded, and it is counted as cash
        // in the reports.
        t.findViewById(R.id.btnTahsilatYap).performClick();
        // No printer address is set, so success comes with a warning that the receipt was not
        // printed.
        bekle(() -> "İşlem Başarılı. Fakat Yazıcı bağlı olmadığı için fiş yazdırılamadı.".equals(sonToast()));
        bekle(() -> sor("DryteslimEdilenSiparisler").contains("\"makbuz\":\"1006\""));
        assertTrue(sor("DryRaporlar").contains("\"cash\":\"160,00\""));
    }
}
