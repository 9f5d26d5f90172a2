/*
 * Holds one public string field, adet, with no logic of its own.
 */
package com.wellavik.portsishaliyikama;

public class okunmamis {
    public String adet;

}
