/*
 * Looks up customer records on a web service and stores the parsed fields in static state on
 * degiskenler. Each lookup builds a GET URL carrying degiskenler.hash, queues it on the shared
 * Volley queue from AppController and returns at once, so results appear only when the response
 * listener runs later. The number lookup fills degiskenler.object and degiskenler.musteriID; the
 * phone lookup fills a local arayanBilgi and degiskenler.musteriID.
 */
package com.wellavik.portsishaliyikama;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class musteriBilgileriCekici {

    private static final String SOAP_ACTION = "http://android-service.example/geriGetir";
    private static final String METHOD_NAME = "geriGetir";
    private static final String NAMESPACE = "http://android-service.example/";
    private static final String URL = "http://android-service.example/pos.asmx";

    public static void musteriBilgisi(String makbuz){

    }

    public static void musteriBilgileriMusteriNo(final String musteriID){
        // Replaces the shared record before the request is sent, so until the response arrives, or
        // for good if it fails, readers of degiskenler.object see an empty record rather than the
        // previous customer.
        degiskenler.object = new musteriBilgileri();
        String url = "https://carpet-cleaning.example/kurutemizleme.asmx/geriGetirmusteriID?musteriID="+musteriID+"&hash="+degiskenler.hash;

        JsonObjectRequest request = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getString throws on a missing key, so the first absent field ends the
                        // block: if "gsm" is missing, gsm, adres1, bolge, bakiye and
                        // degiskenler.musteriID are all left unset.
                        try {
                            degiskenler.object.setMusteriID(response.getString("musteriID"));
                            degiskenler.object.setAdi(response.getString("adi"));
                            degiskenler.object.setTelefon1(response.getString("telefon1"));
                            degiskenler.object.setTelefon2(response.getString("telefon2"));
                            degiskenler.object.setGsm(response.getString("gsm"));
                            degiskenler.object.setAdres1(response.getString("adres1"));
                            degiskenler.object.setBolge(response.getString("bolge"));
                            degiskenler.object.setBakiye(response.getString("bakiye"));
                            degiskenler.musteriID = response.getString("musteriID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    public static void musteriBilgileriTelefonNo(final String Telefon, Context gelenContext){
        degiskenler.object = new musteriBilgileri();
        // Local and final so the listeners can fill it; degiskenler.object is reset above but this
        // method never writes to it.
        final arayanBilgi arayan = new arayanBilgi();

        // Uri.encode keeps characters such as + or spaces in the number from breaking the query
        // string.
        String url = "https://carpet-cleaning.example/kurutemizleme.asmx/geriGetirMusteriTelefon?hash="+degiskenler.hash+"&telefon="+Uri.encode(Telefon);
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Every element writes into the same arayan, so with several matches the
                        // last one wins: records with IDs 5 then 9 leave arayan and
                        // degiskenler.musteriID at 9. A bad element is skipped without stopping
                        // the loop.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                arayan.setMusteriID(obj.getString("musteriID"));
                                arayan.setAdi(obj.getString("adi"));
                                arayan.setAdres1(obj.getString("adres1"));
                                arayan.setBolge(obj.getString("bolge"));
                                arayan.setAciklama(obj.getString("bilgi"));
                                arayan.setNumber(Telefon);
                                degiskenler.musteriID = obj.getString("musteriID");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs even for an empty array, so the caller's number is recorded when no
                        // customer matches; the error path below does the same.
                        arayan.setNumber(Telefon);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        arayan.setNumber(Telefon);
                    }
                });
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }
}
