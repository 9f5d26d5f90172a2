/*
 * Checks the report screens against the service's seeded orders. The day summary lists today's
 * pickups and deliveries, each list ending in a totals row; the expense screen saves a chosen type
 * and amount; the summary report shows today and a picked date range; and the product report fills
 * a pie chart and a list that the filter dialog refreshes. Refusals are reached by replacing
 * degiskenler.hash, and an unreachable service by pointing the sunucu system property at a closed
 * port. The two helpers at the end turn an adapter's items into strings, so that whole lists can
 * be compared at once.
 */
package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The day summary, an expense, the summary report and the product report. */
public class RaporTest extends UygulamaTesti {

    @Test
    public void gunOzetiBugunAlinanVeTeslimEdilenleriToplarlar() {
        home_page ana = girisYap();
        tikla(ana, "GÜN ÖZETİ");
        gun_ozeti ozet = sonraki(ana, gun_ozeti.class);
        ListView alinan = ozet.findViewById(R.id.lstTeslimAlinanlar);
        ListView edilen = ozet.findViewById(R.id.lstTeslimEdilenler);
        bekle(() -> alinan.getAdapter() != null && edilen.getAdapter() != null);
        // The last row is a totals row. Its amount uses a dot, while the order row uses a decimal
        // comma.
        assertEquals(List.of("1003 - Mehmet Öztürk\n Tutar:247,50 TL", "\r\nToplamlar :\r\n247.50 TL  "),
                satirlar(alinan.getAdapter()));
        assertEquals(List.of("1007 - Mehmet Öztürk\n Tutar:120,00 TL", "\r\nToplamlar :\r\n120.00 TL  "),
                satirlar(edilen.getAdapter()));
        // Clicking a row stores its receipt number in degiskenler.makbuz before bilgiler opens.
        shadowOf(alinan).performItemClick(0);
        assertEquals(bilgiler.class.getName(), shadowOf(ozet).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1003", degiskenler.makbuz);
    }

    @Test
    public void giderSecilenTureKaydedilir() {
        home_page ana = girisYap();
        tikla(ana, "GİDER EKLE");
        gider_ekle gider = sonraki(ana, gider_ekle.class);
        Spinner tur = gider.findViewById(R.id.spnGiderTuru);
        // The expense types arrive from the service, and all five are expected before one is
        // picked.
        bekle(() -> tur.getCount() == 5);
        // Index 3 is the type "Araç Bakım", which is checked on the stored expense.
        tur.setSelection(3);
        yaz(gider, R.id.txtHarcama, "45.5");
        tikla(gider, "KAYDET");
        bekle(() -> "Harcamanız Başarıyla Sisteme Gönderildi.".equals(sonToast()));
        // A successful save clears the amount field. A refused one keeps it (see the next test).
        assertEquals("", metin(gider, R.id.txtHarcama));
        assertEquals(1, sunucu.giderler().size());
        assertEquals("Araç Bakım", sunucu.giderler().get(0).tur());
        assertEquals(45.5, sunucu.giderler().get(0).tutar(), 0.001);
        // The stored vehicle is the plate the test logged in with, PLAKA.
        assertEquals(PLAKA, sunucu.giderler().get(0).arac());
    }

    @Test
    public void giderTurleriGelmedenVeKayitReddedilinceBasariDenmez() {
        home_page ana = girisYap();
        String hash = degiskenler.hash;
        // The hash is swapped before the screen opens, so the request for the type list is the one
        // refused.
        degiskenler.hash = "gecersiz"; // the types are refused
        tikla(ana, "GİDER EKLE");
        gider_ekle turlerYok = sonraki(ana, gider_ekle.class);
        yaz(turlerYok, R.id.txtHarcama, "20");
        tikla(turlerYok, "KAYDET");
        // With no types loaded, KAYDET stops on the screen itself with this toast.
        assertEquals("Gider türleri yüklenmedi.", sonToast());
        degiskenler.hash = hash;
        // A fresh screen with the real hash loads the five types. Only then is the hash broken
        // again, so that only the save is refused.
        gider_ekle gider = ac(gider_ekle.class);
        bekle(() -> ((Spinner) gider.findViewById(R.id.spnGiderTuru)).getCount() == 5);
        degiskenler.hash = "gecersiz"; // the save is refused
        yaz(gider, R.id.txtHarcama, "20");
        tikla(gider, "KAYDET");
        bekle(() -> "Harcamanız kaydedilemedi.".equals(sonToast()));
        assertEquals("20", metin(gider, R.id.txtHarcama));
        // The refused save leaves both the typed amount and the service's expense list untouched.
        assertEquals(0, sunucu.giderler().size());
    }

    @Test
    public void ozetRaporBugunuVeSecilenAraligiGosterir() {
        girisYap();
        raporlar rapor = ac(raporlar.class);
        bekle(() -> !metin(rapor, R.id.txtSiparisAdedi).isEmpty());
        // Today's figures are three orders worth 247,50 TL and 12,50 m2. The leading spaces are
        // part of each text.
        assertEquals("   3 ADET", metin(rapor, R.id.txtSiparisAdedi));
        assertEquals("   247,50 TL", metin(rapor, R.id.txtSiparisTutar));
        assertEquals("   12,50 m2", metin(rapor, R.id.txtHaliM2));
        assertEquals("   120 TL", metin(rapor, R.id.txtCc));
        // The range from five days ago to four days ago holds four orders worth 280 TL and 12 m2,
        // with no collection.
        tarihSec(rapor.findViewById(R.id.txttarihbir), LocalDate.now().minusDays(5));
        tarihSec(rapor.findViewById(R.id.txtikiTarih), LocalDate.now().minusDays(4));
        tikla(rapor, "RAPOR AL");
        bekle(() -> metin(rapor, R.id.txtSiparisAdedi).equals("   4 ADET"));
        assertEquals("   280 TL", metin(rapor, R.id.txtSiparisTutar));
        assertEquals("   12 m2", metin(rapor, R.id.txtHaliM2));
        assertEquals("   0 TL", metin(rapor, R.id.txtTahsilat));
        degiskenler.hash = "gecersiz"; // a refused report is said so
        tikla(rapor, "RAPOR AL");
        bekle(() -> "Rapor alınamadı.".equals(sonToast()));
    }

    @Test
    public void urunRaporuGrafikVeListeyiFiltreyleYeniler() {
        girisYap();
        product_report rapor = ac(product_report.class);
        ListView liste = rapor.findViewById(R.id.lstProductValue);
        bekle(() -> liste.getAdapter() != null);
        // Each row is a product name and its total with two decimals. The sum 187.50 + 60.00 =
        // 247.5 is the figure in the chart's centre.
        assertEquals(List.of("Yün Halı 187.50 ₺", "Mont 60.00 ₺"), urunler(liste));
        PieChart grafik = rapor.findViewById(R.id.chart);
        assertEquals("Toplam \n247.5 ₺", grafik.getCenterText().toString());
        // The chart has one pie slice per listed product.
        assertEquals(2, grafik.getData().getDataSet().getEntries().size());
        tikla(rapor, "FİLTRELE");
        AlertDialog filtre = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the weekly option and pressing the dialog's button reloads both the list and the
        // chart, giving eight products that total 734.5.
        filtre.findViewById(R.id.fg_haftalik).performClick();
        filtre.findViewById(R.id.btnAlertCancel).performClick();
        bekle(() -> liste.getAdapter().getCount() == 8);
        assertEquals("Toplam \n734.5 ₺", grafik.getCenterText().toString());
        // From here on the filter request cannot connect, and that must end in the same failure
        // toast as a refused report.
        System.setProperty("sunucu", "http://127.0.0.1:1"); // the service is out of reach
        tikla(rapor, "FİLTRELE");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAlertCancel).performClick();
        bekle(() -> "Rapor alınamadı.".equals(sonToast()));
    }

    @Test
    public void urunRaporuSecilenTarihlerVeDunSecenegiUclariDahilEder() {
        girisYap();
        product_report rapor = ac(product_report.class);
        ListView liste = rapor.findViewById(R.id.lstProductValue);
        bekle(() -> liste.getAdapter() != null);
        tikla(rapor, "FİLTRELE");
        AlertDialog filtre = ShadowAlertDialog.getLatestAlertDialog();
        // Both ends are set to the same day five days ago and still return that day's products, so
        // the range includes its ends.
        tarihSec(filtre.findViewById(R.id.txttarihbir), LocalDate.now().minusDays(5));
        tarihSec(filtre.findViewById(R.id.txtikiTarih), LocalDate.now().minusDays(5));
        filtre.findViewById(R.id.btnAlertCancel).performClick();
        bekle(() -> urunler(liste).equals(List.of("Paça Kısaltma 80.00 ₺", "Kilim 40.00 ₺")));
        tikla(rapor, "FİLTRELE");
        AlertDialog dun = ShadowAlertDialog.getLatestAlertDialog();
        // The fg_dun option returns the two products of the default view plus Makine Halısı.
        dun.findViewById(R.id.fg_dun).performClick();
        dun.findViewById(R.id.btnAlertCancel).performClick();
        bekle(() -> urunler(liste).equals(List.of("Yün Halı 187.50 ₺", "Mont 60.00 ₺", "Makine Halısı 72.00 ₺")));
    }

    @Test
    public void urunRaporuYalnizPozitifToplamlariGosterir() {
        girisYap();
        // a line of 0 TL and one of -18 TL among today's pickups, set through the service as sepet's KAYDET does
        sor("DrysiparisGuncelle?makbuz=1001&kolon=urun1&deger=Kilim&deger2=YK&deger3=1&deger4=0&deger5=0&adet=1");
        // Orders 1001 and 1002 now carry a 0 TL line and a -18 TL line, and neither may appear as
        // a row or a slice.
        sor("DrysiparisGuncelle?makbuz=1002&kolon=urun1&deger=Perde&deger2=YI&deger3=1&deger4=-18&deger5=0&adet=1");
        product_report rapor = ac(product_report.class);
        ListView liste = rapor.findViewById(R.id.lstProductValue);
        bekle(() -> liste.getAdapter() != null);
        assertEquals(List.of("Yün Halı 187.50 ₺", "Mont 60.00 ₺"), urunler(liste));
        PieChart grafik = rapor.findViewById(R.id.chart);
        List<Float> dilimler = new ArrayList<>();
        for (PieEntry e : grafik.getData().getDataSet().getEntries()) {
            dilimler.add(e.getValue());
        }
        // The slice values match the two positive totals, so the 0 and -18 lines add nothing to
        // the centre total either.
        assertEquals(List.of(187.5f, 60f), dilimler);
        assertEquals("Toplam \n247.5 ₺", grafik.getCenterText().toString());
    }

    /**
     * Uses each item's toString, which fits adapters that hold plain strings.
     */
    private static List<String> satirlar(ListAdapter a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            l.add(a.getItem(i).toString());
        }
        return l;
    }

    /**
     * The product list's adapter holds lstReports items, so each item is cast and rendered as its
     * name, a space and its value. An item of any other type would throw ClassCastException.
     */
    private static List<String> urunler(ListView liste) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            lstReports r = (lstReports) liste.getAdapter().getItem(i);
            l.add(r.getReportName() + " " + r.getReportValue());
        }
        return l;
    }
}
