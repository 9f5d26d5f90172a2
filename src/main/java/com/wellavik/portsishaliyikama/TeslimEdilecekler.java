/*
 * Shows the orders due for delivery in a draggable CustomListView and sends their new order to the
 * server when the screen is left. cek fetches the list, rebuilds each entry as a "verilecek" row
 * and hands the shared siparislers list to setlistAdapter. setlistAdapter wires up drag swaps,
 * taps that open bilgiler and long presses that open orderUpdate. The selected order reaches those
 * screens through static fields of degiskenler. onPause and onBackPressed post each order's index
 * through sırala and then close the screen.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TeslimEdilecekler extends Activity {
    private CustomListView listemiz;
    String[] arrayim;
    /**
     * Backing list shared by the adapter, the swap callback and both saving loops; its order when
     * the screen is left is the order that gets saved.
     */
    ArrayList<siparisler> siparislers = new ArrayList<>();
    AdapterCustom adp ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teslim_edilecekler);
        listemiz=(CustomListView)findViewById(R.id.listView13);
        // Active only until the orders load, because setlistAdapter installs a click listener that
        // replaces this one. This one takes the receipt to be the first space-separated word of
        // arrayim[i].
        listemiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only this early listener sets islemTuru; the later tap listener leaves it
                // unchanged.
                degiskenler.islemTuru="TESLİM EDİLECEK";
                degiskenler.makbuz=arrayim[i].split(" ")[0];
                startActivity(new Intent(getApplicationContext(),bilgiler.class));
            }
        });

        cek();

    }
    public void sırala(String makbuz,int sira){
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://backend.example/kurutemizleme.asmx/sira?hash="+degiskenler.hash+"&sira="+sira+"&makbuz="+makbuz, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(strReq);
    }
    void cek(){
        String url = "https://backend.example/kurutemizleme.asmx/DryteslimEdilecekSiparisler?hash=" + degiskenler.hash;
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<siparisler>>() {
                }.getType();

                // Gson fills each siparisler by matching the JSON field names.
                List<siparisler> siparislerim = gson.fromJson(s, listType);

                int scount = siparislerim.size();
                // arrayim is sized to the number of orders returned.
                arrayim=new String[scount];
                for (int i = 0; i < scount; i++) {

                    // A field missing from the reply comes back null; toString then throws and
                    // stops the loop before setlistAdapter runs.
                    String adi = siparislerim.get(i).adi.toString();
                    String makbuz = siparislerim.get(i).makbuz.toString();
                    String bolge = siparislerim.get(i).bolge.toString();
                    String adres= siparislerim.get(i).adres1.toString();
                    String aciklama= siparislerim.get(i).aciklama.toString();
                    String tarih= siparislerim.get(i).tarih.toString();
                    String teslimTarihi=siparislerim.get(i).teslimTarihi.toString();

                    // "verilecek" marks the delivery type; the colour is the one hepsi gives
                    // delivery rows.
                    siparisler sip=new siparisler(adi,bolge,adres,aciklama,makbuz,"","verilecek",Color.parseColor("#5C55CE"),"0",teslimTarihi,tarih);
                    siparislers.add(sip);
                }
                setlistAdapter();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "Siparişler alınamadı.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(sr);
    }
    public void setlistAdapter(){

        // The adapter reports a grabbed row and the list view starts dragging it.
        adp = new AdapterCustom (this,siparislers,new AdapterCustom.Listener(){
            @Override
            public void onGrab(int position, RelativeLayout row) {

                listemiz.onGrab(position,row);
            }
        });
        listemiz.setAdapter(adp);

        listemiz.setListener(new CustomListView.Listener(){
            @Override
            public void swapElements(int indexOne, int indexTwo) {
                // Keeps the backing list in step with the drag on screen; swapping positions 1 and
                // 2 turns [A,B,C] into [A,C,B].
                siparisler temp=siparislers.get(indexOne);
                siparislers.set(indexOne, siparislers.get(indexTwo));
                siparislers.set(indexTwo, temp);
            }
        });

        listemiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap here stores the receipt and the pick-up date for bilgiler. Any exception
                // is swallowed, so a tap that fails does nothing. finish triggers onPause, which
                // saves the order first.
                try {
                    degiskenler.makbuz = siparislers.get(i).getMakbuz();
                    degiskenler.alisTarih = siparislers.get(i).getTarih();
                    startActivity(new Intent(getApplicationContext(), bilgiler.class));
                    finish();
                }catch (Exception e){}
            }
        });
        listemiz.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press hands the receipt, the delivery date, the pick-up date and the note
                // to orderUpdate through degiskenler.
                degiskenler.makbuz = siparislers.get(i).getMakbuz();
                degiskenler.teslimTarihi=siparislers.get(i).getTeslimTarihi();
                degiskenler.alisTarih=siparislers.get(i).getTarih();
                degiskenler.aciklama=siparislers.get(i).getAciklama();
                startActivity(new Intent(getApplicationContext(), orderUpdate.class));
                // Consumed, so the row's click (bilgiler) does not follow the long press.
                return true;
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Sends one request per order in list order; [A,C,B] sends A with 0, C with 1 and B with
        // 2. Every pause finishes the screen, so opening orderUpdate or bilgiler also saves the
        // order and closes it.
        for (int i=0;i<siparislers.size();i++)
        {
            sırala(siparislers.get(i).getMakbuz().toString(),i);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back runs the same saving loop as onPause before finishing.
        for (int i=0;i<siparislers.size();i++)
        {
            sırala(siparislers.get(i).getMakbuz().toString(),i);
        }
        finish();
    }
}
