/*
 * Edit screen for a customer: fields are prefilled from static values in degiskenler, the region
 * spinner is filled from a list fetched from the server, and the button sends the edited values
 * back in one GET request. arrayim links the steps: the region callback fills it, setlistAdapter
 * builds the spinner from it, and the button handler maps the spinner position back to a region
 * name through it. On a successful update the app shows a toast and opens home_page.
 */
package com.wellavik.portsishaliyikama;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class musteriDuzenle extends AppCompatActivity {
    TextView txtAdi,txtTelefon1,txtTelefon2,txtGsm,txtAdres,txtMusteriNo;
    SharedPreferences preferences;
    Spinner bolge;
    ArrayAdapter adp;
    /**
     * Region names, null until the region response has been parsed; spinner positions index into
     * it.
     */
    String[] arrayim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musteri_duzenle);
        this.setTitle("Müşteri Bilgileri Düzenle");

        txtAdi = (TextView) findViewById(R.id.txtCariAdi);
        txtTelefon1 = (TextView) findViewById(R.id.txtTelefon);
        txtTelefon2 = (TextView) findViewById(R.id.txtTelefon2);
        txtGsm = (TextView) findViewById(R.id.txtGsm);
        txtAdres = (TextView) findViewById(R.id.txtAdres);
        txtMusteriNo = (TextView) findViewById(R.id.txtMusteriNo);
        bolge = (Spinner) findViewById(R.id.txtBolge);

        txtAdi.setText(degiskenler.musteriAdi);
        txtTelefon1.setText(degiskenler.musteritel1);
        txtTelefon2.setText(degiskenler.musteritel2);
        txtGsm.setText(degiskenler.gsm);
        txtAdres.setText(degiskenler.adres);
        txtMusteriNo.setText(degiskenler.musteriID);

        // Asynchronous: the spinner stays empty until the region response arrives.
        bolgeCek();

    }

    void bolgeCek(){
        String url="https://carpet-cleaning.example/kurutemizleme.asmx/bolgeler?hash="+degiskenler.hash;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Expects a JSON array of objects whose bolge field Gson maps onto the bolgeler
                // class; each name is copied into arrayim in server order.
                Gson gson = new Gson();
                Type listType = new TypeToken<List<bolgeler>>(){}.getType();
                List<bolgeler> bolgeler = gson.fromJson(response, listType);
                int uzunluk = bolgeler.size();
                arrayim = new String[uzunluk];
                for (int i=0;i<uzunluk;i++){

                    arrayim[i]=bolgeler.get(i).bolge.toString();

                }
                // Called only after arrayim is filled, since the adapter is built from that array.
                setlistAdapter(adp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(musteriDuzenle.this, "Bölgeler alınamadı.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    public void setlistAdapter(ArrayAdapter adaptor) {

        bolge = (Spinner)findViewById(R.id.txtBolge);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,R.layout.spinner_view, arrayim );
        bolge.setAdapter(adapter);
        // Preselects the customer's stored region by exact string match against the adapter's
        // items.
        bolge.setSelection(adapter.getPosition(degiskenler.bolge));
    }

    public void btnMusteriGuncelleOnClick(View v){
        StrictMode.ThreadPolicy policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The spinner position indexes arrayim directly, which holds because the adapter was built
        // from that same array. Until the regions have loaded, or while none is selected (the saved
        // region is not among them), the user is asked to pick one.
        if (arrayim == null || bolge.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "Bölge seçiniz.", Toast.LENGTH_SHORT).show();
            return;
        }
        String secilenBolge = arrayim[bolge.getSelectedItemPosition()].toString();
        String url="";
        try {
            // Each text field is passed through Uri.encode so spaces, & or = in names and
            // addresses cannot split the query; the hash and the customer number are appended as
            // they are.
            url = "https://carpet-cleaning.example/kurutemizleme.asmx/musteriGuncelle?ad="+Uri.encode(txtAdi.getText().toString())+"&hash="+degiskenler.hash
                    +"&telefon1="+Uri.encode(txtTelefon1.getText().toString())+"&telefon2="+Uri.encode(txtTelefon2.getText().toString())+"&gsm="+Uri.encode(txtGsm.getText().toString())
                    +"&adres1="+Uri.encode(txtAdres.getText().toString())+"&bolge="+Uri.encode(secilenBolge)+"&musteriID="+txtMusteriNo.getText();
            // Uri.encode already turns spaces into %20, so this replacement only touches the
            // unencoded parts, the hash and the customer number.
            String url2 = url.replaceAll(" ","%20");
            JsonArrayRequest request = new JsonArrayRequest(url2,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Elements are read and discarded; the update counts as successful
                            // whenever Volley can parse the body as a JSON array.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    response.getJSONObject(i);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs once the server has stored the changes.
                            Toast.makeText(musteriDuzenle.this, "Müşteri Bilgileri Başarıyla Güncellenmiştir.", Toast.LENGTH_LONG).show();
                            // The edit screen is not finished, so it stays on the back stack
                            // beneath home_page.
                            startActivity(new Intent(musteriDuzenle.this,home_page.class));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Also reached when the body is not a JSON array, since
                            // JsonArrayRequest reports a parse failure through this listener.
                            Toast.makeText(musteriDuzenle.this, "Müşteri bilgileri güncellenemedi.", Toast.LENGTH_LONG).show();
                        }
                    });
// Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
        }catch (Exception e){
            // Catches failures while building the URL or queuing the request; the user sees no
            // message in that case.
            e.printStackTrace();
        }
    }

}
