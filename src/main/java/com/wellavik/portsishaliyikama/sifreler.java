/*
 * Plain holder with a single public, directly settable String field, sifre.
 */
package com.wellavik.portsishaliyikama;

class sifreler {
    public String sifre;

    public sifreler() {
    }
}
