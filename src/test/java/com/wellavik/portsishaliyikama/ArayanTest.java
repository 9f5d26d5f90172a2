/*
 * Runs the incoming-call flow end to end. cal delivers the system phone-state broadcast and drains
 * the main looper, so the receivers have run before any assertion. The card is found among the
 * views added to the WindowManager and read through degiskenler.windowManagerView, the last card
 * built. senkronla logs in, creates the service that the login started and waits for the progress
 * dialog to close before a test goes on. Each test presses card or dialog buttons, then checks the
 * started activity, the last toast or the reply of sor.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

/** The caller card on an incoming call, and the caller dialog. */
public class ArayanTest extends UygulamaTesti {

    @Test
    public void kayitliArayaninKartiSiparisAlirVeAlinacaklaraGider() {
        senkronla();
        cal(TelephonyManager.EXTRA_STATE_RINGING, "05051112233");
        assertTrue(kartAcik());
        // For a registered caller the card reads "musteriID - name" and "address / region".
        assertEquals("2 - Mehmet Öztürk", kartMetni(R.id.txtCallerAd));
        assertEquals("Şemsi Paşa Sok. No:5 / Üsküdar", kartMetni(R.id.txtCallerAdres));
        assertEquals("05051112233", kartMetni(R.id.txtCallerPhone));
        assertEquals("SİPARİŞ AL", kartMetni(R.id.btnCallerSip));
        degiskenler.windowManagerView.findViewById(R.id.btnCallerSip).performClick();
        // The order button both removes the card and opens TeslimAlinacaklar.
        TeslimAlinacaklar liste = sonraki(uygulama(), TeslimAlinacaklar.class);
        assertFalse(kartAcik());
        ListView l = liste.findViewById(R.id.listView12);
        // The list grows to three rows, with this customer last for the order just taken.
        bekle(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3);
        assertEquals("Mehmet Öztürk", ((siparisler) l.getAdapter().getItem(2)).getAdi());
    }

    @Test
    public void kartDugmeleriKartFiyatWhatsappVeKapat() {
        senkronla();
        cal(TelephonyManager.EXTRA_STATE_RINGING, "05051112233");
        degiskenler.windowManagerView.findViewById(R.id.btnCallerKart).performClick();
        assertFalse(kartAcik());
        musteri kart = sonraki(uygulama(), musteri.class);
        bekle(() -> metin(kart, R.id.txtKartAdi).equals("Cari Adı  : Mehmet Öztürk"));

        // Every button closes the card, so each further button needs a new ring to bring the card
        // back.
        cal(TelephonyManager.EXTRA_STATE_RINGING, "05051112233");
        degiskenler.windowManagerView.findViewById(R.id.btnSendFiyat).performClick();
        Intent fiyat = shadowOf(uygulama()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fiyat.getAction());
        assertTrue(fiyat.getDataString(), fiyat.getDataString().startsWith("https://api.whatsapp.com/send?text="));
        String mesaj = fiyat.getData().getQueryParameter("text");
        // The price message opens with the customer's name and lists each product as "*name -
        // price ₺*" on its own line. The phone is the number with its leading 0 replaced by +90,
        // so 05051112233 becomes +905051112233.
        assertTrue(mesaj, mesaj.startsWith("*Sayın Mehmet Öztürk*"));
        assertTrue(mesaj, mesaj.contains("*Yün Halı - 15.0 ₺*\n*Makine Halısı - 12.0 ₺*"));
        assertEquals("+905051112233", fiyat.getData().getQueryParameter("phone"));
        assertFalse(kartAcik());

        cal(TelephonyManager.EXTRA_STATE_RINGING, "05051112233");
        degiskenler.windowManagerView.findViewById(R.id.btnCallerWpGit).performClick();
        Intent sohbet = shadowOf(uygulama()).getNextStartedActivity();
        // The chat link carries empty text and the phone without the plus sign, 905051112233.
        assertEquals("https://api.whatsapp.com/send?text=&phone=905051112233", sohbet.getDataString());
        assertFalse(kartAcik());

        cal(TelephonyManager.EXTRA_STATE_RINGING, "05051112233");
        degiskenler.windowManagerView.findViewById(R.id.closeCaller).performClick();
        assertFalse(kartAcik());
        assertNull(shadowOf(uygulama()).getNextStartedActivity());
    }

    @Test
    public void kayitsizArayanKaydedilirNumarasiDoluGelir() {
        senkronla();
        cal(TelephonyManager.EXTRA_STATE_RINGING, "05550001122");
        // An unknown number gets musteriID 0 and no card button, and the order button registers
        // the caller instead.
        assertEquals("0 - Kayıtsız Müşteri", kartMetni(R.id.txtCallerAd));
        assertEquals(View.GONE, degiskenler.windowManagerView.findViewById(R.id.btnCallerKart).getVisibility());
        assertEquals("MÜŞTERİYİ KAYDET", kartMetni(R.id.btnCallerSip));
        degiskenler.windowManagerView.findViewById(R.id.btnCallerSip).performClick();
        assertFalse(kartAcik());
        YeniMusteriKaydi kayit = sonraki(uygulama(), YeniMusteriKaydi.class);
        assertEquals("05550001122", metin(kayit, R.id.txtTelefon));
        yaz(kayit, R.id.txtCariAdi, "Yeni Arayan");
        // Saving is refused until the regions have arrived, so the test waits for the spinner
        // adapter first.
        bekle(() -> ((Spinner) kayit.findViewById(R.id.txtBolge)).getAdapter() != null);
        kayit.btnMusteriKaydetOnClick(null);
        bekle(() -> "8 Nolu müşteri kaydedilmiştir.".equals(sonToast()));
        // Looking the number up afterwards returns only the new customer, ID 8, which shows the
        // prefilled phone was saved.
        assertEquals("[{\"musteriID\":\"8\",\"adi\":\"Yeni Arayan\"}]", sor("musteriAra?telefon=05550001122"));
    }

    @Test
    public void arayanNumarasiUcAlandaAranirArtiDokuzAtilir() {
        senkronla();
        // The notification path: an AramaYakala broadcast with notification_get_number instead of
        // a phone-state change, drained by idle as cal does.
        uygulama().sendBroadcast(new Intent(uygulama(), AramaYakala.class).putExtra("notification_get_number", "05321234567"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kartAcik());
        assertEquals("1 - Ayşe Yılmaz", kartMetni(R.id.txtCallerAd));
        degiskenler.windowManagerView.findViewById(R.id.closeCaller).performClick();
        // the international form is looked up once "+9" is dropped
        uygulama().sendBroadcast(new Intent(uygulama(), AramaYakala.class).putExtra("notification_get_number", "+905321234567"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kartAcik());
        assertEquals("05321234567", kartMetni(R.id.txtCallerPhone));
        degiskenler.windowManagerView.findViewById(R.id.closeCaller).performClick();
        // +902163456789 is shown as 02163456789 and still resolves to customer 1.
        cal(TelephonyManager.EXTRA_STATE_RINGING, "+902163456789");
        assertTrue(kartAcik());
        assertEquals("1 - Ayşe Yılmaz", kartMetni(R.id.txtCallerAd));
        assertEquals("02163456789", kartMetni(R.id.txtCallerPhone));
        degiskenler.windowManagerView.findViewById(R.id.closeCaller).performClick();
        // An off-hook state opens no card but still sets musteriID, here 4 for +905467778899.
        cal(TelephonyManager.EXTRA_STATE_OFFHOOK, "+905467778899");
        assertFalse(kartAcik());
        assertEquals("4", degiskenler.musteriID);
        // After that, a notification for a known number opens no card and leaves musteriID at 4.
        uygulama().sendBroadcast(new Intent(uygulama(), AramaYakala.class).putExtra("notification_get_number", "02163456789"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(kartAcik());
        assertEquals("4", degiskenler.musteriID);
    }

    @Test
    public void caldiktanSonraKapanincaTekKartKalirSiparisHatasindaKartAcikKalir() {
        senkronla();
        // Ringing followed by idle must leave only one card: after the single close, no card view
        // remains.
        cal(TelephonyManager.EXTRA_STATE_RINGING, "05051112233");
        cal(TelephonyManager.EXTRA_STATE_IDLE, "05051112233");
        degiskenler.windowManagerView.findViewById(R.id.closeCaller).performClick();
        assertTrue(kartlar().isEmpty());

        cal(TelephonyManager.EXTRA_STATE_RINGING, "05051112233");
        degiskenler.hash = "gecersiz"; // the service refuses the order
        degiskenler.windowManagerView.findViewById(R.id.btnCallerSip).performClick();
        bekle(() -> "Sipariş alınamadı.".equals(sonToast()));
        // With the order refused, the card stays up and nothing is started.
        assertTrue(kartAcik());
        assertNull(shadowOf(uygulama()).getNextStartedActivity());
    }

    @Test
    public void arayanDiyaloguSiparisAlirVeAnaSayfayaDoner() {
        girisYap();
        musteriBilgileriCekici.musteriBilgileriTelefonNo("05334445566", uygulama());
        bekle(() -> "Gülşen Çelik".equals(arayanBilgi.getAdi()));
        // setup() runs the activity through its lifecycle, and the dialog it shows is then fetched
        // as the latest one.
        MyAlertDialog ekran = Robolectric.buildActivity(MyAlertDialog.class).setup().get();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Ad Soyad : Gülşen Çelik", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        // The message joins "address / region" with the balance on a second line.
        assertEquals("Adres : Atatürk Mah. Gül Sok. No:8 D:11 / Ataşehir\nBakiye: 0,00 TL",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The hash is saved here so it can be restored for the second, accepted click.
        String hash = degiskenler.hash;
        degiskenler.hash = "gecersiz"; // refused: no home page, the dialog comes back
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bekle(() -> "Sipariş alınamadı.".equals(sonToast()));
        assertNull(shadowOf(ekran).getNextStartedActivity());
        assertTrue(d.isShowing());
        degiskenler.hash = hash;
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sonraki(ekran, home_page.class);
        assertFalse(d.isShowing());
        // Splitting on the name fragment gives n+1 pieces for n matches inside the text, so 3
        // means the pickup list names her exactly twice.
        bekle(() -> sor("DryteslimAlinacakSiparisler").split("\"adi\":\"Gülşen Çelik\"").length == 3);
    }

    private void senkronla() {
        girisYap();
        // The intent of the service that the login started is used to build siparisVarmi. Only
        // create() is run, and the helper returns once pDialog is no longer showing.
        Intent servis = shadowOf(uygulama()).getNextStartedService();
        Robolectric.buildService(siparisVarmi.class, servis).create();
        bekle(() -> !degiskenler.pDialog.isShowing());
    }

    /** The system's call-state broadcast, delivered to the receivers the manifest registers. */
    private static void cal(String durum, String numara) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, durum);
        i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numara);
        uygulama().sendBroadcast(i);
        // Broadcasts are delivered on the main looper, so idle runs the receivers before the
        // caller inspects the card.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the caller card last built is on the screen, added to the WindowManager. */
    private static boolean kartAcik() {
        // This is false both when the card was removed and when no card was ever built.
        return kartlar().contains(degiskenler.windowManagerView);
    }

    /** The caller cards among the views added to the WindowManager. */
    private static List<View> kartlar() {
        WindowManager wm = (WindowManager) uygulama().getSystemService(Context.WINDOW_SERVICE);
        // Only views that hold txtCallerAd count, so other views added to the WindowManager are
        // ignored.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
                .filter(v -> v.findViewById(R.id.txtCallerAd) != null).collect(Collectors.toList());
    }

    private static String kartMetni(int id) {
        // Reads the last built card even after it was removed, so checks can also run on a closed
        // card.
        return ((TextView) degiskenler.windowManagerView.findViewById(id)).getText().toString();
    }
}
