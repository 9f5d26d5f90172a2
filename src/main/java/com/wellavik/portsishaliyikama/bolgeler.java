package com.wellavik.portsishaliyikama;

/**
 * One region, as Gson fills it from the bolgeler service.
 */
public class bolgeler {
    public String bolge;
}
