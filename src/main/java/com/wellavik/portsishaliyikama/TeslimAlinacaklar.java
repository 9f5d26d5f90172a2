/*
 * Lists the orders waiting to be picked up, lets the user drag them into a new order, and sends
 * that order to the server when the screen is left. cek fetches the list as JSON, rebuilds each
 * entry as an orange pick-up row and calls setlistAdapter. setlistAdapter binds the shared
 * siparislers list to the CustomListView and wires up drag swaps, taps to bilgiler and long
 * presses to orderUpdate. The chosen order's data reaches those screens through static fields of
 * degiskenler. onPause and onBackPressed send each order's list index through sırala, then finish
 * the screen.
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

public class TeslimAlinacaklar extends Activity
{
    private CustomListView listemiz;
    /**
     * Backing list for the adapter and for drag swaps; its order at the moment the screen pauses
     * is the order saved to the server.
     */
    ArrayList<siparisler> siparislers = new ArrayList<>();
    AdapterCustom adp;
    String[] arrayim;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teslim_alinacaklar);

        listemiz = (CustomListView)findViewById(R.id.listView12);
        cek();
    }
    void cek()
    {
        String url = "https://backend.example/kurutemizleme.asmx/DryteslimAlinacakSiparisler?hash=" + degiskenler.hash;

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<siparisler>>() {
                }.getType();

                // Gson maps each element of the JSON array onto a siparisler by matching field
                // names.
                List<siparisler> siparislerim = gson.fromJson(s, listType);

                int scount = siparislerim.size();
                arrayim = new String[scount];
                for (int i = 0; i < scount; i++) {
                    // Each of these fields must be present in the reply: a missing one is null
                    // here, toString throws, and setlistAdapter is never reached.
                    String adi = siparislerim.get(i).adi.toString();
                    String makbuz = siparislerim.get(i).makbuz.toString();
                    String bolge = siparislerim.get(i).bolge.toString();
                    String adres1 = siparislerim.get(i).adres1.toString();
                    String aciklama= siparislerim.get(i).aciklama.toString();
                    String tarih= siparislerim.get(i).tarih.toString();
                    String teslimTarihi=siparislerim.get(i).teslimTarihi.toString();

                    // The row is rebuilt rather than reused so that each one carries the pick-up
                    // type "alinacak", the orange colour, and fixed "" and "0" values in those
                    // positions.
                    siparisler sip=new siparisler(adi,bolge,adres1,aciklama,makbuz,"","alinacak", Color.parseColor("#FF8C00"),"0",teslimTarihi,tarih);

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

        // The adapter reports when a row is grabbed, and the list view then starts dragging that
        // row.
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
                // Called by the list view as a dragged row passes another, so the backing list
                // stays in step with the screen; for example, dragging A down one place turns
                // [A,B,C] into [B,A,C].
                siparisler temp=siparislers.get(indexOne);
                siparislers.set(indexOne, siparislers.get(indexTwo));
                siparislers.set(indexTwo, temp);
            }
        });

        listemiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception is swallowed, so a tap that fails leaves the screen as it is.
                // finish leads to onPause, which saves the order before the screen closes.
                try {
                    degiskenler.makbuz = siparislers.get(position).getMakbuz();
                    degiskenler.teslimTarihiAlin=siparislers.get(position).getteslimTarihi();
                    startActivity(new Intent(getApplicationContext(), bilgiler.class));
                    finish();
                }catch (Exception e){}
            }
        });
        listemiz.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press passes more than a tap does: the receipt, the delivery date, the
                // pick-up date and the note, all for orderUpdate.
                degiskenler.makbuz = siparislers.get(position).getMakbuz();
                degiskenler.teslimTarihi=siparislers.get(position).getTeslimTarihi();
                degiskenler.alisTarih=siparislers.get(position).getTarih();
                degiskenler.aciklama=siparislers.get(position).getAciklama();

                startActivity(new Intent(getApplicationContext(), orderUpdate.class));
                // Consumed, so the row's click (bilgiler) does not follow the long press.
                return true;
            }
        });
    }
    public void sırala(String makbuz,int sira){

        // Saves one order's position; sira is its zero-based index in siparislers. The reply and
        // any error are ignored, so a failed save goes unnoticed.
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
    @Override
    protected void onPause() {
        super.onPause();

        // Sends one request per order, in list order; after a drag that left [B,A,C], B is sent
        // with sira 0, A with 1 and C with 2. Every pause finishes the screen, so opening
        // orderUpdate with a long press also saves the order and closes this screen.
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
