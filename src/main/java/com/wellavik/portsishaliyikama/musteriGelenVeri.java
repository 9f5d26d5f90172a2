/*
 * Plain holder for a customer's ID and name, both kept as strings.
 */
package com.wellavik.portsishaliyikama;

public class musteriGelenVeri {

    public String musteriID;
    public String adi;

}
