/*
 * Every field and accessor is static, so there is one customer for the whole app. The latest
 * setter call wins and overwrites whatever an earlier load stored, and each getter returns null
 * until its field has been set.
 */
package com.wellavik.portsishaliyikama;

/**
 * The customer the screens work on. The values are static, so what one screen sets through an
 * instance every other screen reads on the class.
 */
public class musteriBilgileri {
    /**
     * An instance holds no values of its own. degiskenler.object and any other reference see these
     * same fields, so two screens cannot hold two different customers at once.
     */
    private static String musteriID, adi, telefon1, telefon2, gsm, adres1, bolge, bakiye, location;

    public static String getMusteriID() { return musteriID; }
    public static void setMusteriID(String musteriID) { musteriBilgileri.musteriID = musteriID; }
    public static String getAdi() { return adi; }
    public static void setAdi(String adi) { musteriBilgileri.adi = adi; }
    public static String getTelefon1() { return telefon1; }
    public static void setTelefon1(String telefon1) { musteriBilgileri.telefon1 = telefon1; }
    public static String getTelefon2() { return telefon2; }
    public static void setTelefon2(String telefon2) { musteriBilgileri.telefon2 = telefon2; }
    public static String getGsm() { return gsm; }
    public static void setGsm(String gsm) { musteriBilgileri.gsm = gsm; }
    public static String getAdres1() { return adres1; }
    public static void setAdres1(String adres1) { musteriBilgileri.adres1 = adres1; }
    public static String getBolge() { return bolge; }
    public static void setBolge(String bolge) { musteriBilgileri.bolge = bolge; }
    public static String getBakiye() { return bakiye; }
    public static void setBakiye(String bakiye) { musteriBilgileri.bakiye = bakiye; }
    public static String getLocation() { return location; }
    public static void setLocation(String location) { musteriBilgileri.location = location; }
}
