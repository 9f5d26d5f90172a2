package com.wellavik.portsishaliyikama;

/**
 * The caller shown on the caller card and in MyAlertDialog. The values are static, so they can be
 * read on the class and through any reference.
 */
public class arayanBilgi {
    private static String musteriID, adi, adres1, bolge, aciklama, number;

    public static String getMusteriID() { return musteriID; }
    public static void setMusteriID(String musteriID) { arayanBilgi.musteriID = musteriID; }
    public static String getAdi() { return adi; }
    public static void setAdi(String adi) { arayanBilgi.adi = adi; }
    public static String getAdres1() { return adres1; }
    public static void setAdres1(String adres1) { arayanBilgi.adres1 = adres1; }
    public static String getBolge() { return bolge; }
    public static void setBolge(String bolge) { arayanBilgi.bolge = bolge; }
    public static String getAciklama() { return aciklama; }
    public static void setAciklama(String aciklama) { arayanBilgi.aciklama = aciklama; }
    public static String getNumber() { return number; }
    public static void setNumber(String number) { arayanBilgi.number = number; }
}
