/*
 * Covers the screens around the main flow. These are the Bluetooth printer choice stored in
 * default SharedPreferences, the home page buttons and the classes they start, and the Timer_Tick
 * runnable that sends the location and polls for unseen orders. They also include the admin
 * password gate in front of the reports, and the report menu. Tests start either at Ayarlar
 * through Baslat.uygulamayiBaslat or at home_page after girisYap. Results are checked through
 * started intents, toasts, preferences and what sunucu recorded.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;

import sunucu.Baslat;

/** Printer settings, the home page, the admin password and the reports menu. */
public class EkranlarTest extends UygulamaTesti {

    @Test
    public void yaziciAyarlariEslesmisCihaziKaydeder() {
        // Two bonded devices are placed in a LinkedHashSet so their order, and with it the spinner
        // positions, is fixed.
        BluetoothDevice a = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(a).setName("Fis A");
        BluetoothDevice b = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(b).setName("Fis B");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(List.of(a, b)));
        Ayarlar ayarlar = (Ayarlar) Baslat.uygulamayiBaslat(sunucu.adres());
        tikla(ayarlar, "YAZICI AYARLARI");
        yaziciAyarlari ekran = sonraki(ayarlar, yaziciAyarlari.class);
        Spinner fis = ekran.findViewById(R.id.spnFisYazicilar);
        assertEquals(2, fis.getCount());
        // The item text is taken before selecting so it can be compared with what KAYDET stores.
        String ikinci = fis.getItemAtPosition(1).toString();
        fis.setSelection(1);
        bekle(() -> true);
        tikla(ekran, "KAYDET");
        assertEquals("Yazıcı ayarları başarıyla kaydedildi.", sonToast());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(uygulama());
        // Three keys are stored: the full spinner text, the second part after splitting on " - "
        // (for a text "X - Y", fisyazici is "Y"), and the position.
        assertEquals(ikinci, p.getString("fis", null));
        assertEquals(ikinci.split(" - ")[1], p.getString("fisyazici", null));
        assertEquals(1, p.getInt("fisposition", -1));
        // A newly opened yaziciAyarlari restores the selection from fisposition.
        yaziciAyarlari yeniden = ac(yaziciAyarlari.class);
        assertEquals(1, ((Spinner) yeniden.findViewById(R.id.spnFisYazicilar)).getSelectedItemPosition());
    }

    @Test
    public void yaziciYokkenHicbirSeyKaydedilmez() {
        Ayarlar ayarlar = (Ayarlar) Baslat.uygulamayiBaslat(sunucu.adres());
        tikla(ayarlar, "YAZICI AYARLARI");
        yaziciAyarlari ekran = sonraki(ayarlar, yaziciAyarlari.class);
        // With no bonded devices the spinner is empty, saving reports failure, and no fisyazici
        // key is written.
        assertEquals(0, ((Spinner) ekran.findViewById(R.id.spnFisYazicilar)).getCount());
        tikla(ekran, "KAYDET");
        assertEquals("Yazıcı ayarları kaydedilemedi.", sonToast());
        assertNull(PreferenceManager.getDefaultSharedPreferences(uygulama()).getString("fisyazici", null));
        // When the adapter reports no Bluetooth support, opening the screen shows this toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ac(yaziciAyarlari.class);
        assertEquals("Bluetooth Not Supported", sonToast());
    }

    @Test
    public void anaSayfaDugmeleriEkranlariniAcar() {
        home_page ana = girisYap();
        // Each pair is a button label and the simple class name it must start in the app package.
        // YIKAMADAKİLER and TESLİME HAZIRLA share TeslimeHazirla, and RAPORLAR first goes through
        // Pw_iste.
        String[][] beklenen = {
                {"TESLİM ALINACAKLAR", "TeslimAlinacaklar"}, {"TESLİM EDİLECEKLER", "TeslimEdilecekler"},
                {"TÜM SİPARİŞLER", "hepsi"}, {"YENİ MÜŞTERİ KAYDI", "YeniMusteriKaydi"},
                {"MÜŞTERİ ARAMA", "MusteriArama"}, {"TESLİME HAZIRLA", "TeslimeHazirla"},
                {"YIKAMADAKİLER", "TeslimeHazirla"}, {"GÜN ÖZETİ", "gun_ozeti"}, {"GİDER EKLE", "gider_ekle"},
                {"RAPORLAR", "Pw_iste"}, {"GÜN SONU", "Ayarlar"}};
        for (String[] b : beklenen) {
            tikla(ana, b[0]);
            // The label is the assertion message, so a failure names the button.
            assertEquals(b[0], home_page.class.getPackage().getName() + "." + b[1],
                    shadowOf(ana).getNextStartedActivity().getComponent().getClassName());
        }
        // After the clicks, which end with GÜN SONU, the hash that girisYap filled is empty.
        assertEquals("", degiskenler.hash);
    }

    @Test
    public void zamanlayiciKonumuGonderirVeGorulmemisSiparisteSesCalar() throws Exception {
        // ShadowMediaPlayer needs media info for every source before it will prepare and play.
        // Each source is given a 1000 ms length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        home_page ana = girisYap();
        // A simulated GPS fix; sunucu later records it for PLAKA as "latitude,longitude".
        Location konum = new Location(LocationManager.GPS_PROVIDER);
        konum.setLatitude(40.99);
        konum.setLongitude(29.03);
        LocationManager lm = (LocationManager) uygulama().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(konum);
        // The tick is run by hand instead of waiting for the timer. One run both sends the
        // location and asks for unseen orders, whose count lands in ana.adet.
        Runnable tik = tik(ana);
        tik.run();
        bekle(() -> sunucu.konum(PLAKA) != null && ana.adet > 0);
        assertEquals("40.99,29.03", sunucu.konum(PLAKA));
        // the answer that reports the orders sounds the alert itself
        assertEquals("Yeni Siparişler Var.", sonToast());
        assertTrue(ana.mp.isPlaying());
        tik.run();
        // each tick's location listener replaces the last one
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // the pickup list marks the new orders seen: the next answer silences the tick
        tikla(ana, "TESLİM ALINACAKLAR");
        TeslimAlinacaklar liste = sonraki(ana, TeslimAlinacaklar.class);
        bekle(() -> liste.arrayim != null);
        tik.run();
        // This waits on both adet and the Dryokunmamis request count, so the check that follows
        // starts only after that poll has settled.
        bekle(() -> ana.adet == 0 && istekSayisi("Dryokunmamis") == 0);
        // Clearing the toasts first means a null last toast after this tick proves no new-order
        // toast was shown.
        ShadowToast.reset();
        tik.run();
        bekle(() -> istekSayisi("Dryokunmamis") == 0);
        assertEquals(0, ana.adet);
        assertNull(sonToast());
    }

    @Test
    public void zamanlayiciKonumsuzVeOturumKapanincaSusar() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        home_page ana = girisYap();
        Runnable tik = tik(ana);
        // With no simulated fix, no location reaches sunucu, but unseen orders are still counted.
        tik.run();
        bekle(() -> ana.adet > 0);
        assertNull(sunucu.konum(PLAKA));
        tikla(ana, "GÜN SONU");
        // After GÜN SONU a tick shows no toast.
        ShadowToast.reset();
        tik.run();
        assertNull(sonToast());
    }

    @Test
    public void yanlisSifreAcikKalirDogruSifreSonrakiBasistaRaporlariAcar() {
        home_page ana = girisYap();
        tikla(ana, "RAPORLAR");
        Pw_iste pw = sonraki(ana, Pw_iste.class);
        // A wrong password toasts and keeps Pw_iste open. The right one finishes it, and only the
        // next RAPORLAR press opens selectReport; the press after that asks for the password
        // again.
        yaz(pw, R.id.adminpw, "9999");
        pw.findViewById(R.id.Btnadmnpw).performClick();
        assertEquals("Sifre Yanlış Girdiniz", sonToast());
        assertFalse(pw.isFinishing());
        yaz(pw, R.id.adminpw, sunucu.adminSifre());
        pw.findViewById(R.id.Btnadmnpw).performClick();
        assertTrue(pw.isFinishing());
        tikla(ana, "RAPORLAR");
        sonraki(ana, selectReport.class);
        tikla(ana, "RAPORLAR");
        sonraki(ana, Pw_iste.class);
    }

    @Test
    public void raporMenusuIkiRaporuAcar() {
        home_page ana = girisYap();
        degiskenler.pw_iste = true; // as Pw_iste leaves it after the right password
        tikla(ana, "RAPORLAR");
        selectReport menu = sonraki(ana, selectReport.class);
        tikla(menu, "ÖZET RAPOR");
        raporlar ozet = sonraki(menu, raporlar.class);
        // Both reports fill in asynchronously, so the test waits for the order count text and for
        // the product list adapter.
        bekle(() -> !metin(ozet, R.id.txtSiparisAdedi).isEmpty());
        tikla(menu, "ÜRÜN RAPORU");
        product_report urun = sonraki(menu, product_report.class);
        bekle(() -> ((ListView) urun.findViewById(R.id.lstProductValue)).getAdapter() != null);
    }

    /**
     * Timer_Tick is a private home_page field, read by reflection so a test can run one tick
     * synchronously. Renaming it, or giving it a type other than Runnable, breaks these tests.
     */
    private static Runnable tik(home_page ana) throws Exception {
        Field f = home_page.class.getDeclaredField("Timer_Tick");
        f.setAccessible(true);
        return (Runnable) f.get(ana);
    }
}
