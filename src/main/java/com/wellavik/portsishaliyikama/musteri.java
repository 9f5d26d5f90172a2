/*
 * Fills the customer card once the shared Volley queue reports that the customer request has
 * finished. onCreate registers a finished-listener and then starts the load by musteriID;
 * onDestroy removes the listener. The listener hears every request the queue finishes, so it
 * filters by URL. setTexts reads the static musteriBilgileri values, not a reply.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Customer card for degiskenler.musteriID. The customer is loaded by musteriBilgileriCekici and
 * shown once its request has finished.
 */
public class musteri extends Activity {

    RequestQueue.RequestFinishedListener<Object> bitti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musteri);
        setTitle("Müşteri Kartı");

        bitti = new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // getUrl returns the URL the request was built with, before AppController's
                // rewrite, so the service name still matches when a sunucu address is set.
                if (request.getUrl().contains("geriGetirmusteriID")) {
                    setTexts();
                }
            }
        };
        // The listener is registered before the load starts, so a fast finish is not missed.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(bitti);
        musteriBilgileriCekici.musteriBilgileriMusteriNo(degiskenler.musteriID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the queue would keep calling setTexts on a destroyed screen
        // whenever a later matching request finishes.
        AppController.getInstance().getRequestQueue().removeRequestFinishedListener(bitti);
    }

    private void setTexts() {
        ((TextView) findViewById(R.id.txtKartNo)).setText("Müşteri No: " + musteriBilgileri.getMusteriID());
        ((TextView) findViewById(R.id.txtKartAdi)).setText("Cari Adı  : " + musteriBilgileri.getAdi());
        ((TextView) findViewById(R.id.txtKartTel1)).setText("Telefon   : " + musteriBilgileri.getTelefon1());
        ((TextView) findViewById(R.id.txtKartTel2)).setText("Telefon 2 : " + musteriBilgileri.getTelefon2());
        ((TextView) findViewById(R.id.txtKartGsm)).setText("Gsm       : " + musteriBilgileri.getGsm());
        ((TextView) findViewById(R.id.txtKartAdres)).setText("Adres     : " + musteriBilgileri.getAdres1());
        ((TextView) findViewById(R.id.txtKartBolge)).setText("Bolge     : " + musteriBilgileri.getBolge());
        ((TextView) findViewById(R.id.txtKartBakiye)).setText("Bakiye    : " + musteriBilgileri.getBakiye());
    }
}
