package com.wellavik.portsishaliyikama;

public class haliTurleri {
    public String urun;
    public String fiyat;
}
