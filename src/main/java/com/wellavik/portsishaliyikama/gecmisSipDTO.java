/*
 * Holds one past order as plain strings set through its setters, amount and dates included, so
 * adpHistoryOrder prints them unformatted, adding only labels and " TL".
 */
package com.wellavik.portsishaliyikama;

/**
 * One of the customer's past orders, shown on bilgiler's second tab.
 */
public class gecmisSipDTO {
    /**
     * Each field is null until set. On a labelled line an unset field shows as the label followed
     * by "null", which is how Java string concatenation writes it.
     */
    private String aciklama, bilgi, makbuz, alisTarih, tutar, urunler, teslimEdildi;

    public String getAciklama() { return aciklama; }
    public void setAciklama(String aciklama) { this.aciklama = aciklama; }
    public String getBilgi() { return bilgi; }
    public void setBilgi(String bilgi) { this.bilgi = bilgi; }
    public String getMakbuz() { return makbuz; }
    public void setMakbuz(String makbuz) { this.makbuz = makbuz; }
    public String getAlisTarih() { return alisTarih; }
    public void setAlisTarih(String alisTarih) { this.alisTarih = alisTarih; }
    public String getTutar() { return tutar; }
    public void setTutar(String tutar) { this.tutar = tutar; }
    public String getUrunler() { return urunler; }
    public void setUrunler(String urunler) { this.urunler = urunler; }
    public String getTeslimEdildi() { return teslimEdildi; }
    public void setTeslimEdildi(String teslimEdildi) { this.teslimEdildi = teslimEdildi; }
}
