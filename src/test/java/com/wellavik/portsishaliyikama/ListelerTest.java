/*
 * Exercises the three order lists, TeslimAlinacaklar, TeslimEdilecekler and hepsi. It checks row
 * order, dragging rows by their imgTasi handle, taps that open bilgiler and long taps that open
 * orderUpdate. It also checks that a reordered list is sent to the service once the screen is
 * destroyed, and comes back in that order on the next open. satirlar reads the on-screen order and
 * makbuzlar reads the service's stored order, both as the same space-separated receipt string, so
 * the two compare directly. surukle replays a drag as raw touch events.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The pickup list, the delivery list and all orders. */
public class ListelerTest extends UygulamaTesti {

    @Test
    public void alinacaklarSurukleninceYeniSiraSaklanir() {
        home_page ana = girisYap();
        ana.btnTeslimAlinacaklarOnClick(null);
        ActivityController<TeslimAlinacaklar> ilk = ekran(ana, TeslimAlinacaklar.class);
        ListView liste = ilk.get().findViewById(R.id.listView12);
        assertEquals("1001 1002 ", satirlar(liste, 2));
        // Dragging row 0 onto row 1 swaps the two rows on screen immediately.
        surukle(liste, 0, 1);
        assertEquals("1002 1001 ", satirlar(liste, 2));
        // a tap opens bilgiler for the row now on top; leaving stores the order
        liste.performItemClick(liste.getChildAt(0), 0, 0);
        assertEquals(bilgiler.class.getName(), shadowOf(ilk.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1002", degiskenler.makbuz);
        // The tap also sets teslimTarihiAlin, whose time part is 17:00:00.
        assertTrue(degiskenler.teslimTarihiAlin.endsWith(" 17:00:00"));
        // The lifecycle is run down to destroy before the service's list is checked for the new
        // order.
        ilk.pause().stop().destroy();
        bekle(() -> makbuzlar("DryteslimAlinacakSiparisler").equals("1002 1001 "));

        ana.btnTeslimAlinacaklarOnClick(null);
        TeslimAlinacaklar ikinci = ekran(ana, TeslimAlinacaklar.class).get();
        ListView liste2 = ikinci.findViewById(R.id.listView12);
        assertEquals("1002 1001 ", satirlar(liste2, 2));
        // a long tap opens orderUpdate with the row's dates and description, and is consumed so no
        // tap (bilgiler) follows it
        assertTrue(liste2.getChildAt(1).performLongClick());
        assertEquals(orderUpdate.class.getName(), shadowOf(ikinci).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001 Akşam 18'den sonra gelinsin", degiskenler.makbuz + " " + degiskenler.aciklama);
        assertTrue(degiskenler.alisTarih.endsWith(" 09:00:00") && degiskenler.teslimTarihi.endsWith(" 17:00:00"));
    }

    @Test
    public void verileceklerSurukleninceYeniSiraSaklanir() {
        home_page ana = girisYap();
        ana.btnTeslimEdileceklerOnClick(null);
        ActivityController<TeslimEdilecekler> ilk = ekran(ana, TeslimEdilecekler.class);
        ListView liste = ilk.get().findViewById(R.id.listView13);
        assertEquals("1005 1006 ", satirlar(liste, 2));
        // The same drag on the delivery list is stored under its own path,
        // DryteslimEdilecekSiparisler.
        surukle(liste, 0, 1);
        ilk.pause().stop().destroy();
        bekle(() -> makbuzlar("DryteslimEdilecekSiparisler").equals("1006 1005 "));

        ana.btnTeslimEdileceklerOnClick(null);
        TeslimEdilecekler ikinci = ekran(ana, TeslimEdilecekler.class).get();
        ListView liste2 = ikinci.findViewById(R.id.listView13);
        assertEquals("1006 1005 ", satirlar(liste2, 2));
        liste2.performItemClick(liste2.getChildAt(1), 1, 0);
        assertEquals(bilgiler.class.getName(), shadowOf(ikinci).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1005 TESLİM EDİLECEK", degiskenler.makbuz + " " + degiskenler.islemTuru);
        assertTrue(liste2.getChildAt(0).performLongClick());
        assertEquals(orderUpdate.class.getName(), shadowOf(ikinci).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void tumSiparislerIkiRenkteVeHepsisiraIleSaklanir() {
        home_page ana = girisYap();
        ana.btnTumSiparislerOnClick(null);
        ActivityController<hepsi> ilk = ekran(ana, hepsi.class);
        ListView liste = ilk.get().findViewById(R.id.lstHepsi);
        assertEquals("1001 1002 1005 1006 ", satirlar(liste, 4));
        // Pickup rows have background 0xFFFF8C00 and delivery rows 0xFF5C55CE. Row 1 is 1002
        // (pickup) and row 2 is 1005 (delivery).
        assertEquals(0xFFFF8C00, renk(liste.getChildAt(1)));
        assertEquals(0xFF5C55CE, renk(liste.getChildAt(2)));
        // Moving row 0 to row 2 turns 1001 1002 1005 1006 into 1002 1005 1001 1006.
        surukle(liste, 0, 2);
        assertEquals("1002 1005 1001 1006 ", satirlar(liste, 4));
        // a delivery row opens bilgiler in delivery mode
        liste.performItemClick(liste.getChildAt(1), 1, 0);
        assertEquals(bilgiler.class.getName(), shadowOf(ilk.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1005 TESLİM EDİLECEK", degiskenler.makbuz + " " + degiskenler.islemTuru);
        ilk.pause().stop().destroy();
        // hepsi stores its order under Drytumliste and leaves the pickup list's stored order as it
        // was.
        bekle(() -> makbuzlar("Drytumliste").equals("1002 1005 1001 1006 "));
        assertEquals("1001 1002 ", makbuzlar("DryteslimAlinacakSiparisler"));

        ana.btnTumSiparislerOnClick(null);
        hepsi ikinci = ekran(ana, hepsi.class).get();
        ListView liste2 = ikinci.findViewById(R.id.lstHepsi);
        assertEquals("1002 1005 1001 1006 ", satirlar(liste2, 4));
        assertEquals(0xFFFF8C00, renk(liste2.getChildAt(0)));
        // a pickup row opens bilgiler in pickup mode
        liste2.performItemClick(liste2.getChildAt(0), 0, 0);
        assertEquals(bilgiler.class.getName(), shadowOf(ikinci).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1002 TESLİM ALINACAK", degiskenler.makbuz + " " + degiskenler.islemTuru);
        assertTrue(degiskenler.teslimTarihiAlin.endsWith(" 17:00:00"));
    }

    private static int renk(View satir) {
        // The row background must be a ColorDrawable; any other drawable type fails the cast.
        return ((ColorDrawable) satir.getBackground()).getColor();
    }

    /** Waits for n laid-out rows and returns their receipt numbers. */
    private static String satirlar(ListView liste, int n) {
        // A row whose bottom is still 0 has not been laid out, so a matching child count alone is
        // not enough.
        bekle(() -> liste.getChildCount() == n && liste.getChildAt(n - 1).getBottom() > 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String m = ((TextView) liste.getChildAt(i).findViewById(R.id.txtSipMakbuz)).getText().toString();
            // The "Makbuz: " label is stripped so only the receipt number is kept.
            sb.append(m.replace("Makbuz: ", "")).append(' ');
        }
        return sb.toString();
    }

    /** Presses row from's handle, moves the finger over the rows down to row to, and lets go. */
    private static void surukle(ListView liste, int from, int to) {
        View satir = liste.getChildAt(from), tut = satir.findViewById(R.id.imgTasi);
        long t = SystemClock.uptimeMillis();
        // The press lands at the centre of the handle. y adds the row's top to the handle's top to
        // get list coordinates, while x uses the handle's left as is.
        float x = tut.getLeft() + tut.getWidth() / 2f, y = satir.getTop() + tut.getTop() + tut.getHeight() / 2f;
        liste.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move goes to the vertical middle of the next row, 10 ms apart, so the list sees the
        // finger cross every row up to to. For from 0 and to 2, it passes the middles of rows 1
        // and 2.
        for (int i = from + 1; i <= to; i++) {
            View hedef = liste.getChildAt(i);
            y = (hedef.getTop() + hedef.getBottom()) / 2f;
            liste.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last position 100 ms after the press. Idling the main looper
        // then runs the work the list posted, so the new order is visible to the next assertion.
        liste.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receipt numbers of the rows the service's list path answers with now. */
    private String makbuzlar(String yol) {
        StringBuilder sb = new StringBuilder();
        // sor returns the path's JSON array text, and each element's makbuz is read as a string.
        for (JsonElement e : JsonParser.parseString(sor(yol)).getAsJsonArray())
            sb.append(e.getAsJsonObject().get("makbuz").getAsString()).append(' ');
        return sb.toString();
    }
}
