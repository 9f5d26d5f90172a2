package com.wellavik.portsishaliyikama;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class hepsi extends AppCompatActivity {
    private CustomListView listemiz;
    String[] arrayim;
    AdapterCustom adp;
    ArrayList<siparisler> siparislers = new ArrayList<siparisler>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hepsi);
        listemiz = (CustomListView) findViewById(R.id.lstHepsi);

        cek();
    }
    void islemTuruDegis(String gelen) {
        if (gelen.toString().equals("alinacak")) {
            degiskenler.islemTuru = "TESLİM ALINACAK";
            startActivity(new Intent(getApplicationContext(), bilgiler.class));
            finish();
        } else {
            degiskenler.islemTuru = "TESLİM EDİLECEK";
            startActivity(new Intent(getApplicationContext(), bilgiler.class));
            finish();
        }
    }
    void cek() {
        String url = "https://laundry-api.example/kurutemizleme.asmx/Drytumliste?" +
                "hash=" + degiskenler.hash;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<siparisler>>(){}.getType();
                        List<siparisler> siparislerim = gson.fromJson(response, listType);
                        int size = siparislerim.size();
                        arrayim = new String[size];
                        for (int i = 0; i < size; i++) {
                            String adi =siparislerim.get(i).adi.toString();
                            String makbuz =siparislerim.get(i).makbuz.toString();
                            String bolge =siparislerim.get(i).bolge.toString();
                            String adres1 =siparislerim.get(i).adres1.toString();
                            String aciklama =siparislerim.get(i).aciklama.toString();
                            String bilgi =siparislerim.get(i).bilgi.toString();
                            String teslimTarihi =siparislerim.get(i).teslimTarihi.toString();
                            if(bilgi.toString().equals("alinacak")){
                                siparisler sip = new siparisler(adi,bolge,adres1,aciklama,makbuz,"",
                                        bilgi, Color.parseColor("#FF8C00"),"",teslimTarihi,"");
                               siparislers.add(sip);

                            }else{
                                siparisler sip = new siparisler(adi,bolge,adres1,aciklama,makbuz,"",
                                        bilgi, Color.parseColor("#5C55CE"),"","","");
                                siparislers.add(sip);
                            }
                        }
                        setlistAdapter();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Siparişler alınamadı.", Toast.LENGTH_SHORT).show();
                    }
                });
        AppController.getInstance().addToRequestQueue(request);
    }
    public void setlistAdapter() {
        adp = new AdapterCustom(this, this.siparislers,
                new AdapterCustom.Listener() {
                    @Override
                    public void onGrab(int position, RelativeLayout row) {
                        listemiz.onGrab(position, row);
                    }

                });
        listemiz.setAdapter(adp);
        listemiz.setListener(new CustomListView.Listener() {
            @Override
            public void swapElements(int indexOne, int indexTwo) {
                siparisler temp = siparislers.get(indexOne);
                siparislers.set(indexOne, siparislers.get(indexTwo));
                siparislers.set(indexTwo, temp);
            }
        });
        listemiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    degiskenler.makbuz = siparislers.get(position).getMakbuz();
                    degiskenler.teslimTarihiAlin = siparislers.get(position).getteslimTarihi();
                    degiskenler.alisTarih = siparislers.get(position).getTarih();
                    islemTuruDegis(siparislers.get(position).getBilgi());
                }catch (Exception ex){

                }

            }
        });

    }
    public void sırala(String makbuz,int sira) {
        AppController.getInstance().addToRequestQueue(new StringRequest("https://laundry-api.example/kurutemizleme.asmx/hepsisira?hash=" + degiskenler.hash + "&sira=" + sira + "&makbuz=" + makbuz, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < siparislers.size(); i++) {
            sırala(siparislers.get(i).getMakbuz().toString(), i);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        for (int i = 0; i < siparislers.size(); i++) {
            sırala(siparislers.get(i).getMakbuz().toString(), i);
        }
        finish();
    }

}
