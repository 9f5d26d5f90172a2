/*
 * A data holder for one order: name, region, address, note, receipt, time, info, a colour value,
 * position, delivery date and date. Every field is public and also has a getter/setter pair, and
 * the constructor fills all of them through the setters.
 */
package com.wellavik.portsishaliyikama;

public class siparisler {
    public String adi;
    public String adres1;
    public String aciklama;
    public String bilgi;
    public String sira2;
    public String saat;
    public String bolge;
    public String makbuz;
    public String tarih;
    public String teslimTarihi;
    /**
     * This is boxed, so it can be null when it is set directly or through setRenk, but the
     * constructor always gives it a value.
     */
    public Integer renk;

    public String getAdi() {
        return adi;
    }

    public void setAdi(String adi) {
        this.adi = adi;
    }

    public String getBolge() {
        return bolge;
    }

    public void setBolge(String bolge) {
        this.bolge = bolge;
    }

    public String getAdres1() {
        return adres1;
    }

    public void setAdres1(String adres1) {
        this.adres1 = adres1;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public String getMakbuz() {
        return makbuz;
    }

    public void setMakbuz(String makbuz) {
        this.makbuz = makbuz;
    }

    public String getSaat() {
        return saat;
    }

    public void setSaat(String saat) {
        this.saat = saat;
    }

    public String getSira2() {
        return sira2;
    }

    public String getTarih() {
        return tarih;
    }

    public void setTarih(String tarih) {
        this.tarih = tarih;
    }

    public String getTeslimTarihi() {
        return teslimTarihi;
    }

    public void setTeslimTarihi(String teslimTarihi) {
        this.teslimTarihi = teslimTarihi;
    }

    public void setSira2(String sira2) {
        this.sira2 = sira2;
    }

    /**
     * Same field as getTeslimTarihi; both spellings read and write teslimTarihi.
     */
    public String getteslimTarihi() {
        return teslimTarihi;
    }

    public void setteslimTarihi(String teslimDate) {
        this.teslimTarihi = teslimDate;
    }

    public Integer getRenk() {
        return renk;
    }

    public void setRenk(Integer renk) {
        this.renk = renk;
    }

    public String getBilgi() {
        return bilgi;
    }

    public void setBilgi(String bilgi) {
        this.bilgi = bilgi;
    }

    /**
     * The arguments are not in field order: the address comes third, sira fills sira2, teslimDate
     * goes through setteslimTarihi, and the int renk is boxed into an Integer.
     */
    public siparisler(String adi, String bolge, String adres, String aciklama, String makbuz, String saat, String bilgi, int renk, String sira, String teslimDate, String tarih) {

        super();
        this.setAdi(adi);
        this.setBolge(bolge);
        this.setAciklama(aciklama);
        this.setAdres1(adres);
        this.setMakbuz(makbuz);
        this.setSaat(saat);
        this.setBilgi(bilgi);
        this.setRenk(renk);
        this.setSira2(sira);
        this.setTarih(tarih);
        this.setteslimTarihi(teslimDate);
    }

}
