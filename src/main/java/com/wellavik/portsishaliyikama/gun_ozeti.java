package com.wellavik.portsishaliyikama;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class gun_ozeti extends AppCompatActivity {
    TabHost tHost;
    private ListView teslimAlinanlar;
    private ListView lstteslimEdilenler;
    String[] arrayimTeslimAlinan;
    String[] arrayimTeslimEdilen;
    ArrayAdapter adpTeslimAlinan;
    ArrayAdapter adpTeslimEdilen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gun_ozeti);
        tHost = (TabHost) findViewById(R.id.tabHost);
        tHost.setup();
        TabHost.TabSpec tabSpec1 = tHost.newTabSpec("tab1");
        tabSpec1.setContent(R.id.tab1);
        tabSpec1.setIndicator("Teslim Alınanlar", null);
        tHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = tHost.newTabSpec("tab2");
        tabSpec2.setContent(R.id.tab2);
        tabSpec2.setIndicator("Teslim Edilenler", null);
        tHost.addTab(tabSpec2);
        teslimAlinanlar = (ListView) findViewById(R.id.lstTeslimAlinanlar);
        lstteslimEdilenler = (ListView) findViewById(R.id.lstTeslimEdilenler);
        cek();
       cekedilen();
    }
    void cek() {
        String url = "https://laundry-api.example/newService.asmx/DryteslimAlinanSiparisler?arac="+degiskenler.arac+"&hash=" +
                degiskenler.hash;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Double dipToplamTutar=0.0;
                        Type listType = new TypeToken<List<siparisler>>(){}.getType();
                        List<siparisler> siparislerim = gson.fromJson(response, listType);
                        int size = siparislerim.size();
                        arrayimTeslimAlinan = new String[size+1];
                        for (int i = 0; i < size; i++) {
                            String adi =siparislerim.get(i).adi.toString();
                            String makbuz =siparislerim.get(i).makbuz.toString();
                            arrayimTeslimAlinan[i] = makbuz+" - "+ adi+"\n Tutar:"+siparislerim.get(i).saat+" TL";
                            try {
                                dipToplamTutar+= Double.parseDouble(siparislerim.get(i).saat.toString().replace(",","."));
                            }catch (Exception ex){

                            }
                        }
                        arrayimTeslimAlinan[siparislerim.size()]="\r\nToplamlar :\r\n"+ String.format("%.2f",dipToplamTutar)+" TL  ";
                        setlistAdapter(adpTeslimAlinan);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        AppController.getInstance().addToRequestQueue(request);
    }
    void cekedilen() {
        String url = "https://laundry-api.example/newService.asmx/DryteslimEdilenSiparisler?arac="+degiskenler.arac+"&hash=" +
                degiskenler.hash;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Double dipToplamTutar=0.0;
                        Type listType = new TypeToken<List<siparisler>>(){}.getType();
                        List<siparisler> siparislerim = gson.fromJson(response, listType);
                        int size = siparislerim.size();
                        arrayimTeslimEdilen = new String[size+1];
                        for (int i = 0; i < size; i++) {
                            String adi =siparislerim.get(i).adi.toString();
                            String makbuz =siparislerim.get(i).makbuz.toString();
                            arrayimTeslimEdilen[i] = makbuz+" - "+ adi+"\n Tutar:"+siparislerim.get(i).saat+" TL";
                            try {
                                dipToplamTutar+= Double.parseDouble(siparislerim.get(i).saat.toString().replace(",","."));
                            }catch (Exception ex){

                            }
                        }
                        arrayimTeslimEdilen[siparislerim.size()]="\r\nToplamlar :\r\n"
                                + String.format("%.2f",dipToplamTutar)+" TL  ";
                        setlistAdapterEdilen(adpTeslimEdilen);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        AppController.getInstance().addToRequestQueue(request);
    }
    public void setlistAdapter(ArrayAdapter adaptor) {
        adaptor = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,android.R.id.text1, arrayimTeslimAlinan);
        teslimAlinanlar.setAdapter(adaptor);

        teslimAlinanlar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The last row holds the totals, not an order.
                if (position == arrayimTeslimAlinan.length - 1) {
                    return;
                }
                degiskenler.makbuz = arrayimTeslimAlinan[position].toString().split(" -")[0];
                startActivity(new Intent(getApplicationContext(), bilgiler.class));
            }
        });
    }
    public void setlistAdapterEdilen(ArrayAdapter adaptor) {
        adaptor = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,android.R.id.text1, arrayimTeslimEdilen);
        lstteslimEdilenler.setAdapter(adaptor);

    }

}
