/*
 * Checks login on Ayarlar and what it leaves behind. That is the home page, and the activation
 * code, plate, hash and product list in default SharedPreferences. It also checks that an unknown
 * code is refused. The siparisVarmi service that login starts is then run by hand. It must copy
 * the customers page by page into the local musteri database while degiskenler.pDialog is shown,
 * and close the dialog when the service refuses the request.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import sunucu.Baslat;

/** Login and the customer sync. */
public class GirisTest extends UygulamaTesti {

    @Test
    public void girisAnaSayfayiAcarVeFiyatListesiniSaklar() {
        home_page ana = girisYap();
        assertEquals("Giriş Başarılı", sonToast());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(uygulama());
        assertEquals(sunucu.aktivasyonKodu(), p.getString("activationCode", null));
        assertEquals(PLAKA, p.getString("plaka", null));
        assertEquals(degiskenler.hash, p.getString("hash", null));
        // The product list is saved after login completes, so the test waits for it.
        bekle(() -> p.getString("urunler", "").contains("Yün Halı"));
        assertTrue(ana != null && degiskenler.hash.length() > 0);
    }

    @Test
    public void bilinmeyenKodAnaSayfayiAcmaz() {
        // btnGirisOnClick is called directly with a null view. An unknown code only gets the
        // approval-pending toast: no activity starts and hash stays empty.
        Ayarlar ayarlar = (Ayarlar) Baslat.uygulamayiBaslat(sunucu.adres());
        yaz(ayarlar, R.id.txtKullaniciAdi, "YANLIS");
        yaz(ayarlar, R.id.txtPlaka, PLAKA);
        ayarlar.btnGirisOnClick(null);
        bekle(() -> sonToast() != null && sonToast().startsWith("Cihazınız onay aşamasındadır"));
        assertNull(shadowOf(ayarlar).getNextStartedActivity());
        assertEquals("", degiskenler.hash);
    }

    @Test
    public void kayitliCihazinKoduGosterilirVeWhatsappDugmesiCalisir() {
        girisYap();
        // A restarted Ayarlar shows the stored activation code.
        Ayarlar yeniden = (Ayarlar) Baslat.uygulamayiBaslat(sunucu.adres());
        assertEquals(sunucu.aktivasyonKodu(), metin(yeniden, R.id.txtKullaniciAdi));
        // With all preferences cleared, the code still appears after a wait, so it is filled in
        // asynchronously rather than from the preferences.
        PreferenceManager.getDefaultSharedPreferences(uygulama()).edit().clear().commit();
        Ayarlar yeniCihaz = (Ayarlar) Baslat.uygulamayiBaslat(sunucu.adres());
        bekle(() -> metin(yeniCihaz, R.id.txtKullaniciAdi).equals(sunucu.aktivasyonKodu()));
        yeniCihaz.findViewById(R.id.buttonWhatsappp).performClick();
        Intent it = shadowOf(yeniCihaz).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertTrue(it.getDataString().startsWith("whatsapp://send"));
    }

    @Test
    public void senkronMusterileriSayfaSayfaYerelVeritabaninaAlir() {
        // With pages of three, the seven customers take three requests (3 + 3 + 1), covering the
        // paging loop and its short last page.
        sunucu.sayfaBoyutu(3);
        home_page ana = girisYap();
        Intent servis = shadowOf(uygulama()).getNextStartedService();
        assertEquals(siparisVarmi.class.getName(), servis.getComponent().getClassName());
        assertTrue(degiskenler.pDialog.isShowing());
        // Robolectric does not run a started service by itself, so the service is created from the
        // captured intent.
        Robolectric.buildService(siparisVarmi.class, servis).create();
        bekle(() -> !degiskenler.pDialog.isShowing());
        SQLiteDatabase db = uygulama().openOrCreateDatabase("musteri", 0, null);
        Cursor c = db.rawQuery("SELECT musteriID FROM musteriler", null);
        StringBuilder idler = new StringBuilder();
        while (c.moveToNext()) {
            idler.append(c.getString(0)).append(' ');
        }
        c.close();
        // The ids arrive in order with none repeated across page boundaries, and firsTime is
        // cleared once the sync ends.
        assertEquals("1 2 3 4 5 6 7 ", idler.toString());
        assertFalse(degiskenler.firsTime);
    }

    @Test
    public void senkronIstegiReddedilinceDiyalogKapanir() {
        girisYap();
        Intent servis = shadowOf(uygulama()).getNextStartedService();
        degiskenler.hash = "gecersiz"; // the service refuses the customer list
        Robolectric.buildService(siparisVarmi.class, servis).create();
        // The dialog is closed on the failure path as well.
        bekle(() -> !degiskenler.pDialog.isShowing());
    }
}
