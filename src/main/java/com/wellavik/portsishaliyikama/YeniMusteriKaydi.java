/*
 * Loads the regions into the spinner on open and saves the form as a GET to the yeniMusteri
 * service; both requests go through AppController's shared queue. arrayim links the two steps: it
 * stays null until the region reply arrives, then holds the names at the spinner's positions, and
 * saving is refused while it is null. A successful save shows the new customer's number and closes
 * the screen. A failed one leaves the form filled for another try.
 */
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers a new customer. Opened from the caller card (arama_musteri_kaydi = 1), the caller's
 * number is filled in.
 */
public class YeniMusteriKaydi extends AppCompatActivity {
    TextView txtAdi, txtTelefon1, txtTelefon2, txtGsm, txtAdres;
    Spinner bolge;
    String[] arrayim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yeni_musteri_kaydi);
        this.setTitle("Yeni Müşteri Kaydı");

        txtAdi = (TextView) findViewById(R.id.txtCariAdi);
        txtTelefon1 = (TextView) findViewById(R.id.txtTelefon);
        txtTelefon2 = (TextView) findViewById(R.id.txtTelefon2);
        txtGsm = (TextView) findViewById(R.id.txtGsm);
        txtAdres = (TextView) findViewById(R.id.txtAdres);
        bolge = (Spinner) findViewById(R.id.txtBolge);

        // The flag is cleared after use, so only the opening that follows the caller card gets the
        // number and a later open starts empty.
        if (degiskenler.arama_musteri_kaydi == 1) {
            // getNumber is static on arayanBilgi, so this reads the stored caller number even
            // through a null gelenArama reference.
            txtTelefon1.setText(degiskenler.gelenArama.getNumber());
            degiskenler.arama_musteri_kaydi = 0;
        }
        bolgeCek();
    }

    void bolgeCek() {
        String url = "https://carpet-cleaning.example/kurutemizleme.asmx/bolgeler?hash=" + degiskenler.hash;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Gson turns the JSON array of objects into bolgeler entries, taking each object's
                // bolge field.
                List<bolgeler> bolgeler = new Gson().fromJson(response, new TypeToken<List<bolgeler>>() {
                }.getType());
                arrayim = new String[bolgeler.size()];
                for (int i = 0; i < bolgeler.size(); i++) {
                    arrayim[i] = bolgeler.get(i).bolge;
                }
                // The spinner is built from arrayim itself, so a spinner position indexes the same
                // name in arrayim when saving.
                bolge.setAdapter(new ArrayAdapter<String>(YeniMusteriKaydi.this, R.layout.spinner_view, arrayim));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    public void btnMusteriKaydetOnClick(View v) {
        if (txtAdi.getText().toString().trim().length() == 0 || arrayim == null) {
            Toast.makeText(this, "Müşteri adı ve bölge gereklidir.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each value is passed through Uri.encode so characters such as & or spaces cannot split
        // the query; for example "Ali & Veli" goes out as Ali%20%26%20Veli.
        String url = "https://carpet-cleaning.example/kurutemizleme.asmx/yeniMusteri?hash=" + degiskenler.hash
                + "&ad=" + Uri.encode(txtAdi.getText().toString()) + "&telefon1=" + Uri.encode(txtTelefon1.getText().toString())
                + "&telefon2=" + Uri.encode(txtTelefon2.getText().toString()) + "&gsm=" + Uri.encode(txtGsm.getText().toString())
                + "&adres1=" + Uri.encode(txtAdres.getText().toString()) + "&bolge=" + Uri.encode(arrayim[bolge.getSelectedItemPosition()]);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // The reply must be an array whose first object has musteriID;
                    // [{"musteriID":"8"}] gives "8 Nolu müşteri kaydedilmiştir.", and only then
                    // does the screen close.
                    Toast.makeText(YeniMusteriKaydi.this, response.getJSONObject(0).getString("musteriID")
                            + " Nolu müşteri kaydedilmiştir.", Toast.LENGTH_LONG).show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(YeniMusteriKaydi.this, "Müşteri kaydedilemedi.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
