/*
 * Tests printing from the order details screen over three routes: a network address typed into the
 * chooser, a bonded Bluetooth device picked from the chooser's list, and a printer that connects
 * to the app's own printer server. Yazici plays the printer: it listens on loopback and keeps
 * every byte it receives. Daemon threads collect the bytes while the test thread polls metin
 * through bekle. Each test asserts on the receipt text as it arrives, with its Turkish letters
 * folded to ASCII.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;

import com.wellavik.portsishaliyikama.network.yazici;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;

/** Printing, and the receipt's columns. */
public class YaziciTest extends UygulamaTesti {

    /** A receipt printer on a loopback socket: keeps the text of every connection it takes. */
    static final class Yazici implements Closeable {
        /**
         * Port 0 takes any free port, the backlog is 5, and only loopback is bound; adres reports
         * the chosen port.
         */
        final ServerSocket soket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        /**
         * StringBuffer is synchronized, because reader threads append while the test thread calls
         * metin.
         */
        private final StringBuffer gelen = new StringBuffer();

        /**
         * The accept loop runs until close makes accept throw, and arkada treats that as the end.
         * Each accepted connection gets its own reader thread.
         */
        Yazici() throws IOException {
            arkada(() -> {
                while (true) {
                    oku(soket.accept().getInputStream());
                }
            });
        }

        /** Keeps what arrives on in (ISO-8859-9 single bytes; the receipt folds to ASCII). */
        void oku(InputStream in) {
            arkada(() -> {
                // Each byte becomes one char from 0 to 255, so ASCII text arrives unchanged.
                // Reading stops at end of stream or on an IOException.
                for (int c; (c = in.read()) >= 0; ) {
                    gelen.append((char) c);
                }
            });
        }

        /**
         * Daemon threads do not hold the JVM open while they are blocked in accept or read.
         */
        private static void arkada(Is is) {
            Thread t = new Thread(() -> {
                try {
                    is.calis();
                } catch (IOException e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        interface Is {
            void calis() throws IOException;
        }

        String adres() {
            return "127.0.0.1:" + soket.getLocalPort();
        }

        /**
         * Text from all connections so far, in arrival order.
         */
        String metin() {
            return gelen.toString();
        }

        @Override
        public void close() throws IOException {
            // Only the listening socket is closed here; readers end when their own streams end.
            soket.close();
        }
    }

    /**
     * Counts non-overlapping literal occurrences. Pattern.quote makes parca literal, and limit -1
     * keeps trailing empty parts, so "aXa" split on "a" gives three parts, hence 2.
     */
    static int kacKez(String metin, String parca) {
        return metin.split(java.util.regex.Pattern.quote(parca), -1).length - 1;
    }

    @Before
    public void yaziciSunucusuBosPortta() {
        System.setProperty("yazici.port", "0");
    }

    @After
    public void yaziciSunucusunuKapat() throws IOException {
        // The app's printer server, if one was opened, stops listening after each test.
        if (yazici.mPrinterServer != null) {
            yazici.mPrinterServer.close();
        }
    }

    /** Waits for the chooser bilgiler opens for result 0, types adres there and hands its answer back. */
    private static void agAdresiSec(bilgiler b, String adres) {
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        // Waits for the details screen to open the chooser for a result.
        bekle(() -> (r[0] = shadowOf(b).getNextStartedActivityForResult()) != null);
        assertEquals(0, r[0].requestCode);
        DeviceListActivity liste = Robolectric.buildActivity(DeviceListActivity.class, r[0].intent).setup().get();
        yaz(liste, R.id.txtAgAdresi, adres);
        liste.btnAgBaglanOnClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(liste).getResultCode());
        shadowOf(b).receiveResult(r[0].intent, Activity.RESULT_OK, shadowOf(liste).getResultIntent());
    }

    @Test
    public void yaziciYokkenSecilenAgAdresineBaglanirVeFisGider() throws Exception {
        girisYap();
        bilgiler b = BilgilerTest.bilgileriAc("TESLİM ALINACAK", "1001");
        b.findViewById(R.id.btnYazdir).performClick();
        ShadowActivity.IntentForResult r = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), r.intent.getComponent().getClassName());
        DeviceListActivity liste = Robolectric.buildActivity(DeviceListActivity.class, r.intent).setup().get();
        // With no address typed, the chooser shows a toast and stays open.
        liste.btnAgBaglanOnClick(null);
        assertEquals("Yazıcı adresini girin", sonToast());
        assertFalse(liste.isFinishing());

        // A port that was opened and then closed has nothing listening, so connecting to it is
        // refused.
        ServerSocket kapali = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        kapali.close();
        b.findViewById(R.id.btnYazdir).performClick();
        agAdresiSec(b, "127.0.0.1:" + kapali.getLocalPort());
        bekle(() -> sonToast().startsWith(b.getString(R.string.msg_failed_to_connect)));
        assertFalse(yazici.yaziciBagli);
        try (Yazici y = new Yazici()) {
            agAdresiSec(b, y.adres());
            bekle(() -> yazici.yaziciBagli);
            b.findViewById(R.id.btnYazdir).performClick();
            // Waits until the receipt header has arrived before checking its fields.
            bekle(() -> y.metin().contains("Tarih - Saat"));
            assertTrue(y.metin().contains("Makbuz    : 1001\nMusteri No: 1\nCari Adi  : Ayse Yilmaz\n"));
            assertTrue(y.metin().contains("Bolge     : Kadikoy\nBakiye    : 67,00\n\nTESLIM ALINACAK\n"));
        }
    }

    @Test
    public void eslesmisBluetoothYaziciSecilirVeFisOnaGider() throws Exception {
        // Robolectric's shadows give the default adapter one bonded device.
        BluetoothDevice cihaz = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(cihaz).setName("Fiş Yazıcı");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(cihaz));
        girisYap();
        bilgiler b = BilgilerTest.bilgileriAc("TESLİM ALINACAK", "1001");
        b.findViewById(R.id.btnYazdir).performClick();
        ShadowActivity.IntentForResult r = shadowOf(b).getNextStartedActivityForResult();
        DeviceListActivity liste = Robolectric.buildActivity(DeviceListActivity.class, r.intent).setup().get();
        ListView cihazlar = liste.findViewById(R.id.lstEslesmis);
        // Each row shows the device name and address on two lines.
        assertEquals("Fiş Yazıcı\n00:11:22:AA:BB:CC", cihazlar.getAdapter().getItem(0));
        shadowOf(cihazlar).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(liste).getResultCode());
        assertEquals("00:11:22:AA:BB:CC",
                shadowOf(liste).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

        shadowOf(b).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(liste).getResultIntent());
        bekle(() -> yazici.yaziciBagli);
        b.findViewById(R.id.btnYazdir).performClick();
        try (Yazici y = new Yazici()) {
            // Robolectric's shadow socket exposes what the app writes as a stream; oku collects
            // it, and the listening socket goes unused.
            y.oku(shadowOf(yazici.mBluetoothSocket).getOutputStreamSink());
            bekle(() -> y.metin().contains("Tarih - Saat"));
            assertTrue(y.metin().contains("Cari Adi  : Ayse Yilmaz"));
        }
        // a print that fails reopens the chooser and closes the failed printer's socket
        BluetoothSocket soket = yazici.mBluetoothSocket;
        // Closing the sink makes the next print fail.
        shadowOf(soket).getOutputStreamSink().close();
        b.findViewById(R.id.btnYazdir).performClick();
        bekle(() -> !soket.isConnected());
        bekle(() -> shadowOf(b).getNextStartedActivityForResult() != null);
    }

    @Test
    public void yaziciSunucusunaBaglananYaziciOzetFisiniSutunlariylaBasar() throws Exception {
        girisYap();
        bilgiler b = BilgilerTest.bilgileriAc("OZET", "1003");
        // Waits until the basket's two lines are loaded, since the receipt lists them.
        bekle(() -> b.listSepet.size() == 2);
        b.findViewById(R.id.btnTekrarYazdır).performClick();
        // With no printer connected yet, a print opens the chooser with request code 0.
        assertEquals(0, shadowOf(b).getNextStartedActivityForResult().requestCode);
        try (Yazici y = new Yazici()) {
            // Acts as a printer connecting to the app's printer server and reads whatever the app
            // sends back.
            y.oku(new Socket(InetAddress.getLoopbackAddress(), yazici.mPrinterServer.getPort()).getInputStream());
            bekle(() -> yazici.yaziciBagli);
            b.findViewById(R.id.btnTekrarYazdır).performClick();
            bekle(() -> y.metin().contains("Sadece Bilgi Fisidir."));
            String fis = y.metin();
            // Names are cut or padded to 11 characters plus a space: "Takim Elbise" becomes "Takim
            // Elbis". Line totals follow, for example 2 × 93.75 = 187.5, and 187.5 + 60.0 = 247.5.
            assertTrue(fis, fis.contains("URUN       ADET  B.FIYAT  TUTAR\n--------------------------------\n"
                    + "Yun Hali    2 Adet  93.75  187.5\n"
                    + "Mont        1 Adet  60.0   60.0\n"
                    + "--------------------------------\nToplam 3 Adet 247.5 TL\n"));
            b.findViewById(R.id.btnTekrarYazdır).performClick();
            // The second print arrives on the same connection, so the receipt ending appears
            // twice.
            bekle(() -> kacKez(y.metin(), "example\n\n\n\n\n\n") == 2);
            assertEquals(2, kacKez(y.metin(), "Makbuz      : 1003"));
        }
    }
}
