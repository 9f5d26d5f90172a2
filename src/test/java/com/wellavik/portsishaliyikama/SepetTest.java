/*
 * Exercises the basket screen for pickup order 1001. Lines are added from the process and product
 * spinners, and the screen keeps a gross total and a net after a fixed discount and a 10 % rate.
 * KAYDET then stores the basket, the payment and the new order state on the service, and prints a
 * receipt. sepetiAc reaches the screen through bilgiler, and ekle adds one line once the product
 * pick has settled. The first test checks the stored and printed results through a printer
 * listening locally; the second checks the discount arithmetic, line removal, and that the
 * location listener is dropped when the screen is destroyed.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.wellavik.portsishaliyikama.network.yazici;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.time.format.DateTimeFormatter;

/** The basket and pickup (sepet), and the basket's rules. */
public class SepetTest extends UygulamaTesti {

    /** Opens the basket of order 1001 from its details, as the pickup list and bilgiler do. */
    private ActivityController<sepet> sepetiAc() throws Exception {
        // The first pending pickup must be 1001. Its delivery date is set in
        // degiskenler.teslimTarihiAlin before the screen opens.
        JSONArray liste = new JSONArray(sor("DryteslimAlinacakSiparisler"));
        assertEquals("1001", liste.getJSONObject(0).getString("makbuz"));
        degiskenler.teslimTarihiAlin = liste.getJSONObject(0).getString("teslimTarihi");
        bilgiler b = BilgilerTest.bilgileriAc("TESLİM ALINACAK", "1001");
        b.findViewById(R.id.btnSepeteEkle).performClick();
        // The controller is returned rather than the activity, so a test can drive the screen's
        // lifecycle.
        return ekran(b, sepet.class);
    }

    /** Picks process islem and the product entry kalem in the spinners, then adds adet pieces (and m2). */
    private static void ekle(sepet s, int islem, String kalem, String adet, String m2) {
        ((Spinner) s.findViewById(R.id.spnIslem)).setSelection(islem);
        Spinner urunler = (Spinner) s.findViewById(R.id.spinner);
        // A product list that arrives again resets the pick to its first entry: pick until it holds.
        bekle(() -> {
            // arrayim is null until the product list arrives, and -1 then means keep waiting.
            int i = s.arrayim == null ? -1 : Arrays.asList(s.arrayim).indexOf(kalem);
            if (i >= 0 && urunler.getSelectedItemPosition() != i) {
                urunler.setSelection(i);
            }
            // The price field must also show the product's price, which proves the pick has taken
            // effect. For example, "Yün Halı - 15.0 TL" splits on "- " into "15.0 TL", which trims
            // to "15.0".
            return i >= 0 && urunler.getSelectedItemPosition() == i
                    && metin(s, R.id.txtFiyat).equals(kalem.split("- ")[1].replace(" TL", ""));
        });
        // An empty count is taken as one piece and an empty m2 as 0, as the Mont line shows.
        yaz(s, R.id.txtAdet, adet);
        yaz(s, R.id.txtM2, m2);
        // sepeteEkle is called directly with a null view.
        s.sepeteEkle(null);
    }

    private static String satir(sepet s, int i) {
        return (String) ((ListView) s.findViewById(R.id.lstSepet)).getAdapter().getItem(i);
    }

    @Test
    public void kaydetSatirlariToplamlariVeTahsilatiSaklarFisiBasar() throws Exception {
        girisYap();
        try (YaziciTest.Yazici y = new YaziciTest.Yazici()) {
            // The printer address is written to the default preferences under fisyazici before the
            // screen opens.
            PreferenceManager.getDefaultSharedPreferences(uygulama()).edit().putString("fisyazici", y.adres()).commit();
            sepet s = sepetiAc().get();
            // No line is added until the printer shows as connected.
            bekle(() -> yazici.yaziciBagli);
            DateTimeFormatter gun = DateTimeFormatter.ofPattern("d.MM.yyyy");
            // The starting delivery date is three days from today, in d.MM.yyyy.
            assertEquals(LocalDate.now().plusDays(3).format(gun), metin(s, R.id.txtTeslimTarih));

            // Process 0 gives category YK and process 1 gives KT, the codes that lead each line.
            ekle(s, 0, "Yün Halı - 15.0 TL", "2", "4.5");
            ekle(s, 1, "Mont - 60.0 TL", "", "");
            // The first line is priced by area, 15 × 4.5 = 67.5, for the two pieces. The Mont line
            // has no m2, so it is 60 × 1.
            assertEquals("YK - Yün Halı - 2 adet - 67.5 TL - 4.5 M2", satir(s, 0));
            assertEquals("KT - Mont - 1 adet - 60.0 TL - 0 M2", satir(s, 1));
            assertEquals("127.5 TL", metin(s, R.id.txtTutar));
            // With no discount the net is 127.5 × 0.9 = 114.75. After a 7.5 discount it is (127.5
            // − 7.5) × 0.9 = 108.0.
            assertEquals("114.75 TL", metin(s, R.id.txtKalan));
            yaz(s, R.id.txtIskonto, "7.5");
            assertEquals("108.0 TL", metin(s, R.id.txtKalan));
            yaz(s, R.id.txtTahsilatFiyat, "200");
            // A payment of 200 exceeds the 108.0 net, so the field is cleared and the button keeps
            // its plain label. A payment of 50 is accepted and the label changes.
            assertEquals("", metin(s, R.id.txtTahsilatFiyat));
            assertEquals("Kaydet", metin(s, R.id.button3));
            yaz(s, R.id.txtTahsilatFiyat, "50");
            assertEquals("Kaydet ve Tahsil Et", metin(s, R.id.button3));
            ((RadioButton) s.findViewById(R.id.rdHavaleSip)).setChecked(true);

            LocalDate yeni = LocalDate.now().plusDays(5);
            s.tarihSecOnClick(null);
            DatePickerDialog takvim = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months are zero-based, hence the minus one.
            takvim.updateDate(yeni.getYear(), yeni.getMonthValue() - 1, yeni.getDayOfMonth());
            takvim.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The toast shows the day and month without padding.
            String tost = " Teslim Tarihi " + yeni.getDayOfMonth() + "." + yeni.getMonthValue() + "." + yeni.getYear()
                    + " olarak Değiştirildi...";
            bekle(() -> tost.equals(sonToast()));
            // The new delivery date reaches the service before the basket is saved.
            bekle(() -> sor("DryteslimAlinacakSiparisler").contains("\"teslimTarihi\":\"" + yeni.format(gun)));

            s.findViewById(R.id.button3).performClick();
            bekle(() -> y.metin().contains("Tahsilat alinmistir!"));
            // The receipt folds Turkish letters to ASCII and shows the price per piece, 67.5 / 2 =
            // 33.75.
            assertTrue(y.metin(), y.metin().contains("URUN      M2-ADET B.FIYAT TUTAR\n--------------------------------\n"
                    + "Yun Hali    4.5-2ad 33.75  67.5\n"
                    + "Mont        0-1ad   60.0   60.0\n"));
            assertTrue(y.metin().contains("Toplam 3 Adet 127.5 TL \nIskonto   : 7.5 TL\nISKONTO ORANI : %10\n"
                    + "Net Tutar : 108.0 TL\nTahsil Edilen 50 TL\n"));
            // The stored basket uses decimal commas with two decimals, and enboy 0 for the line
            // without m2.
            assertEquals("[{\"kategori\":\"YK\",\"urun\":\"Yün Halı\",\"urunAdet\":\"2\",\"fiyat\":\"67,50\",\"enboy\":\"4,50\"},"
                    + "{\"kategori\":\"KT\",\"urun\":\"Mont\",\"urunAdet\":\"1\",\"fiyat\":\"60,00\",\"enboy\":\"0\"}]",
                    sor("drySepetGetir?makbuz=1001"));
            bekle(() -> sor("tahsilatBilgileri?makbuz=1001")
                    .equals("[{\"tutar\":\"108,00\",\"bakiye\":\"125,00\",\"iskonto\":\"7,50\"}]"));
            // After the save, 1001 moves from the pending pickups to the picked-up list, and the
            // 50 TL bank transfer is counted under havale.
            assertTrue(sor("DryteslimAlinanSiparisler").contains("\"makbuz\":\"1001\""));
            assertFalse(sor("DryteslimAlinacakSiparisler").contains("\"makbuz\":\"1001\""));
            assertTrue(sor("DryRaporlar").contains("\"havale\":\"50,00\""));
            bekle(() -> sunucu.smsKaydi().stream().anyMatch(m -> m.contains("1001 nolu siparişiniz alınmıştır")));
        }
    }

    @Test
    public void toplamSabitIndirimVeOranlaNeteInerIndirimToplamiAsamaz() throws Exception {
        girisYap();
        ActivityController<sepet> ekran = sepetiAc();
        sepet s = ekran.get();
        ekle(s, 0, "Yün Halı - 15.0 TL", "1", "10");
        ekle(s, 0, "Kilim - 10.0 TL", "2", "3");
        ekle(s, 2, "Gömlek - 15.0 TL", "3", "");
        // Kilim is 10 × 3 m2 = 30 and Gömlek is 15 × 3 pieces = 45. With Yün Halı at 15 × 10 =
        // 150, the gross is 225 and the net is 225 × 0.9 = 202.5.
        assertEquals("YK - Kilim - 2 adet - 30.0 TL - 3 M2", satir(s, 1));
        assertEquals("ÜT - Gömlek - 3 adet - 45.0 TL - 0 M2", satir(s, 2));
        assertEquals("225.0 TL", metin(s, R.id.txtTutar));
        assertEquals("202.5 TL", metin(s, R.id.txtKalan));

        yaz(s, R.id.txtIskonto, "25");
        // The net is (225 − 25) × 0.9 = 180.0.
        assertEquals("180.0 TL", metin(s, R.id.txtKalan));
        yaz(s, R.id.txtIskonto, "7,5"); // not a number: the net stays
        assertEquals("180.0 TL", metin(s, R.id.txtKalan));
        // A discount above the gross is cut back to the gross, 225.0, and the net falls to 0.
        yaz(s, R.id.txtIskonto, "500");
        assertEquals("0.0 TL", metin(s, R.id.txtKalan));
        assertEquals("225.0", metin(s, R.id.txtIskonto));

        yaz(s, R.id.txtIskonto, "25");
        ListView liste = s.findViewById(R.id.lstSepet);
        // The test waits for three row views, because performItemClick needs the row to exist.
        bekle(() -> liste.getChildCount() == 3);
        // Row 1, the Kilim line, is selected and then removed. That leaves a gross of 195 and a
        // net of (195 − 25) × 0.9 = 153.0.
        shadowOf(liste).performItemClick(1);
        s.urunCikar(null);
        assertEquals(2, liste.getAdapter().getCount());
        assertEquals("ÜT - Gömlek - 3 adet - 45.0 TL - 0 M2", satir(s, 1));
        assertEquals("195.0 TL", metin(s, R.id.txtTutar));
        assertEquals("153.0 TL", metin(s, R.id.txtKalan));

        // leaving the screen releases its location listener
        LocationManager lm = (LocationManager) uygulama().getSystemService(Context.LOCATION_SERVICE);
        // The listener is registered while the screen is alive.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(s.locationListener));
        // Running the controller through pause, stop and destroy is what leaving the screen does.
        ekran.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(s.locationListener));
    }
}
