package com.wellavik.portsishaliyikama;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gider_ekle extends AppCompatActivity {

    ArrayAdapter adp;
    String[] arrayim;
    Spinner giderTuru;
    TextView txtGider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gider_ekle);
        setTitle("Gider Ekle");
        giderTuru=(Spinner)findViewById(R.id.spnGiderTuru);
        txtGider=(TextView) findViewById(R.id.txtHarcama);
        gidercek();
    }
    public void setlistAdapter(ArrayAdapter adaptor) {
        adp = new ArrayAdapter<String>(this,
                R.layout.spinner_view, arrayim);
        giderTuru.setAdapter(adp);
    }
    void gidercek() {
        String url="https://laundry-api.example/kurutemizleme.asmx/giderTurleri?hash=" +
                degiskenler.hash;
        JsonArrayRequest request = new JsonArrayRequest(url.replaceAll(" ","%20"),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        arrayim = new String[response.length()];
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                arrayim[i] = obj.getString("kayitAdi").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setlistAdapter(adp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        AppController.getInstance().addToRequestQueue(request);
    }
    public void giderKaydetOnClick(View view){
        int position =giderTuru.getSelectedItemPosition();
        // Until the expense types have loaded there is no type to save the amount under.
        if (arrayim == null || position < 0) {
            Toast.makeText(getApplicationContext(),"Gider türleri yüklenmedi.", Toast.LENGTH_SHORT).show();
            return;
        }
        String tur = arrayim[position].toString();
        String url = "https://laundry-api.example/kurutemizleme.asmx/giderEkle?hash=" +
                degiskenler.hash + "&kayitAdi="+Uri.encode(tur)+"&tutar="+Uri.encode(txtGider.getText().toString());
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(getApplicationContext(),"Harcamanız Başarıyla Sisteme Gönderildi.",
                                Toast.LENGTH_SHORT).show();
                        txtGider.setText("");
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),"Harcamanız kaydedilemedi.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        AppController.getInstance().addToRequestQueue(request);
    }
}
