package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellavik.portsishaliyikama.network.yazici;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import sunucu.Baslat;
import sunucu.Sunucu;

/** Each test gets a fresh stub service and the app's shared state as a fresh start leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class UygulamaTesti {
    protected static final String PLAKA = "34ABC123";
    protected Sunucu sunucu;

    @Before
    public void sunucuyuBaslat() {
        sunucu = Sunucu.baslat(0);
        System.setProperty("sunucu", sunucu.adres());
        degiskenler.hash = "";
        degiskenler.islemTuru = "";
        degiskenler.teslimTarihiAlin = "";
        degiskenler.firsTime = true;
        degiskenler.pw_iste = false;
        degiskenler.iskontoOrani = 0;
        degiskenler.arama_musteri_kaydi = 0;
        degiskenler.makbuz = null;
        degiskenler.musteriID = null;
        degiskenler.windowManagerView = null;
        yazici.yaziciBagli = false;
        yazici.mPrinter = null;
        yazici.mPrinterServer = null;
    }

    @After
    public void sunucuyuDurdur() {
        // Cancelled, an answer cut short by the stop is not delivered into the next test.
        AppController.getInstance().getRequestQueue().cancelAll(istek -> true);
        AppController.getInstance().getRequestQueue().stop();
        sunucu.durdur();
    }

    /** Runs the main looper, where Volley answers, until kosul holds. */
    protected static void bekle(BooleanSupplier kosul) {
        long son = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kosul.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > son) {
                fail("zaman aşımı");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the app from its launcher and logs in with the seeded code; returns the home page. */
    protected home_page girisYap() {
        Ayarlar ayarlar = (Ayarlar) Baslat.uygulamayiBaslat(sunucu.adres());
        yaz(ayarlar, R.id.txtKullaniciAdi, sunucu.aktivasyonKodu());
        yaz(ayarlar, R.id.txtPlaka, PLAKA);
        ayarlar.btnGirisOnClick(null);
        return sonraki(ayarlar, home_page.class);
    }

    /** Waits for from (an activity or the application) to start an activity of class c and starts it. */
    protected static <T extends Activity> T sonraki(ContextWrapper from, Class<T> c) {
        return ekran(from, c).get();
    }

    /** As sonraki, keeping the started activity's controller. */
    protected static <T extends Activity> ActivityController<T> ekran(ContextWrapper from, Class<T> c) {
        Intent[] intent = new Intent[1];
        bekle(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(c.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, intent[0]).setup();
    }

    /** Requests to the path yol queued and not yet answered (the home page's timer sends its own). */
    protected static int istekSayisi(String yol) {
        int[] n = {0};
        AppController.getInstance().getRequestQueue().cancelAll(r -> {
            if (r.getUrl().contains("/" + yol + "?")) {
                n[0]++;
            }
            return false;
        });
        return n[0];
    }

    protected static <T extends Activity> T ac(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    protected static void yaz(Activity a, int id, String metin) {
        ((TextView) a.findViewById(id)).setText(metin);
    }

    protected static String metin(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }

    protected static String sonToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static android.app.Application uygulama() {
        return RuntimeEnvironment.getApplication();
    }

    /** GET of a service path (yol, with or without its query) with the session's hash; the answer's body. */
    protected String sor(String yol) {
        try (InputStream in = new URL(sunucu.adres() + "/kurutemizleme.asmx/" + yol
                + (yol.contains("?") ? "&" : "?") + "hash=" + degiskenler.hash).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first TextView (a Button too) under kok that shows yazi, or null. */
    protected static View bul(View kok, String yazi) {
        if (kok instanceof TextView && yazi.contentEquals(((TextView) kok).getText())) {
            return kok;
        }
        for (int i = 0; kok instanceof ViewGroup && i < ((ViewGroup) kok).getChildCount(); i++) {
            View v = bul(((ViewGroup) kok).getChildAt(i), yazi);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the view of a that shows yazi, as the user would. */
    protected static void tikla(Activity a, String yazi) {
        View v = bul(a.getWindow().getDecorView(), yazi);
        assertNotNull(yazi, v);
        assertTrue(yazi, v.performClick());
    }

    /** Taps alan, picks gun in the date picker it opens and waits for the picker to close. */
    protected static void tarihSec(View alan, LocalDate gun) {
        alan.performClick();
        DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dpd.updateDate(gun.getYear(), gun.getMonthValue() - 1, gun.getDayOfMonth());
        dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bekle(() -> !dpd.isShowing());
    }
}
