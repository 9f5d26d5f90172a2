package com.wellavik.portsishaliyikama;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * The app's shared state: the session (hash, plate, admin password), the order and customer the
 * screens hand to each other, and the caller card's state.
 */
public class degiskenler {
    public static Context Context;
    public static ProgressDialog pDialog;
    public static Bitmap logo;
    public static musteriBilgileri object;
    public static arayanBilgi gelenArama;
    public static View windowManagerView;

    public static int iskontoOrani;
    public static int aramaKayit;
    public static int arama_musteri_kaydi;
    public static int manuelSknz;
    public static boolean pw_iste;
    public static boolean firsTime = true;

    public static String hash = "";
    public static String islemTuru = "";
    public static String teslimTarihiAlin = "";
    public static String src, arac, Adminpw, endMusteriID, databasekode, yapilanIslem;
    public static String makbuz, teslimTarihi, alisTarih, aciklama;
    public static String musteriID, musteriAdi, musteritel1, musteritel2, gsm, adres, bolge;
    public static String tarihbir, tarihiki, rpr_tarih_bir, rpr_tarih_iki;

    /**
     * One product of the stored price list ("urunler"), as Gson fills it.
     */
    public static class lstProduct {
        public String urun;
        public String fiyat;

        public String getUrun() {
            return urun;
        }

        public String getFiyat() {
            return fiyat;
        }
    }
}
