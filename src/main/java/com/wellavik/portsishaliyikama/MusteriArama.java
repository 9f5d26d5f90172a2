/*
 * Searches customers on the server either by name or by phone number, shows the hits in a list,
 * and opens the musteri screen for the one tapped. btnMusteriAraOnClick validates the two fields
 * and queues one search request. Its response fills arrayim with "ID-name" rows, which
 * setlistAdapter puts into the list. The item click handler takes the ID back out of the tapped
 * row and stores it in degiskenler.musteriID for the next screen.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MusteriArama extends Activity {

    TextView txtAd, txtTelefon;
    /**
     * Rows of the current result list, each "musteriID-adi"; the click handler depends on the ID
     * coming before the first dash.
     */
    String[] arrayim;
    ArrayAdapter adp;
    private ListView listem;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musteri_arama);
        txtAd = (TextView)findViewById(R.id.txtCariAd);
        txtTelefon = (TextView)findViewById(R.id.txtTelefon);
        listem = (ListView) findViewById(R.id.listView1);

        listem.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id)
            {
                try {
                    // Splitting on "-" and taking the first part recovers the ID even if the name
                    // contains dashes: "42-Ali Can-Yılmaz" gives "42". Any exception here is
                    // swallowed, so a malformed row just opens nothing.
                    degiskenler.musteriID = arrayim[i].split("-")[0];
                    startActivity(new Intent(getApplicationContext(), musteri.class));
                }
                catch (Exception e)
                {

                }
            }
        });


    }

    /**
     * The branches are checked in order, so exactly one runs. An empty form, a name under 3
     * letters with no phone, both fields filled, or a phone under 7 digits only show a toast. A
     * name of 3 or more letters alone searches by cariAd, and a phone of 7 or more digits alone
     * searches by telefon. For example, name "Al" with phone "5551234" reaches the both-filled
     * branch, not the short-name one.
     */
    public void btnMusteriAraOnClick(View v){

        // The dialog cannot be cancelled by the user and is dismissed at the end of this method,
        // right after the request is queued, so it does not stay up for the network round trip.
        pDialog = ProgressDialog.show(this, "Müşteriler Aranıyor", "Lütfen Bekleyiniz.", true, false);

        if(txtAd.getText().toString().length() == 0 && txtTelefon.getText().toString().length() == 0){
            Toast.makeText(getApplicationContext(), "Arama yapabilmek için Ad Soyad veya Telefon No girmeniz gerekmektedir.", Toast.LENGTH_SHORT).show();
        }
        else if(txtAd.getText().toString().length() < 3 && txtTelefon.getText().toString().length() == 0){
            Toast.makeText(getApplicationContext(), "Ad soyad ile arama yapabilmek için minimum 3 harf girmeniz gerekmektedir.", Toast.LENGTH_SHORT).show();
        }else if(txtAd.getText().toString().length() > 0 && txtTelefon.getText().toString().length() > 0){
            Toast.makeText(getApplicationContext(), "Arama yapabilmek yalnızca bir alanı doldurmanız gerekmektedir.", Toast.LENGTH_SHORT).show();
        }else if(txtAd.getText().toString().length() == 0 && txtTelefon.getText().toString().length() < 7){
            Toast.makeText(getApplicationContext(), "Telefon No ile arama yapabilmek minimum 7 rakam girmeniz gerekmektedir.", Toast.LENGTH_SHORT).show();
        }else if(txtAd.getText().toString().length() > 2 && txtTelefon.getText().toString().length() == 0) {

            // The name is percent-encoded with Uri.encode; the hash comes from the login.
            String url = "https://api.example/kurutemizleme.asmx/musteriAra?hash="+degiskenler.hash+"&cariAd="+Uri.encode(txtAd.getText().toString());
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<musteriGelenVeri>>() {
                    }.getType();
                    // Gson maps the JSON array onto musteriGelenVeri objects; adi and musteriID
                    // must both be present in every element, since toString is called on each.
                    List<musteriGelenVeri> musteriler = gson.fromJson(response, listType);
                    int size = musteriler.size();
                    arrayim = new String[size];

                    for (int i = 0; i < size; i++) {
                        String adi = musteriler.get(i).adi.toString();
                        String musteriID = musteriler.get(i).musteriID.toString();
                        arrayim[i] = musteriID + "-" + adi;
                    }
                    // Replaces the list contents with the rows just built.
                    setlistAdapter(adp);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Arama yapılamadı.", Toast.LENGTH_SHORT).show();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
        else if(txtAd.getText().toString().length() == 0 && txtTelefon.getText().toString().length() > 6){
            // Same request as the name search, but the number goes in the telefon parameter; the
            // response is handled identically.
            String url = "https://api.example/kurutemizleme.asmx/musteriAra?hash="+degiskenler.hash+"&telefon="+Uri.encode(txtTelefon.getText().toString());
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<musteriGelenVeri>>() {
                    }.getType();
                    List<musteriGelenVeri> musteriler = gson.fromJson(response, listType);
                    int size = musteriler.size();
                    arrayim = new String[size];

                    for (int i = 0; i < size; i++) {
                        String adi = musteriler.get(i).adi.toString();
                        String musteriID = musteriler.get(i).musteriID.toString();
                        arrayim[i] = musteriID + "-" + adi;
                    }
                    setlistAdapter(adp);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Arama yapılamadı.", Toast.LENGTH_SHORT).show();
                }

            });
            AppController.getInstance().addToRequestQueue(request);
        }

        // Runs after every branch, including the validation toasts, so the keyboard closes
        // whenever the button is pressed.
        hideKeyboard();
        pDialog.dismiss();

    }

    public void setlistAdapter(ArrayAdapter adaptor)
    {
        // A fresh adapter over arrayim is built on each call and swapped into the ListView, so
        // earlier results are replaced rather than appended.
        ArrayAdapter adapter = new ArrayAdapter<String>(MusteriArama.this, android.R.layout.simple_list_item_1, android.R.id.text1, arrayim);
        // updates list view
        listem.setAdapter(adapter);
    }

    /**
     * Only a focused view supplies a window token to close the keyboard from; with no focus
     * nothing happens.
     */
    private void hideKeyboard(){
        View currentView = this.getCurrentFocus();
        if(currentView != null){
            InputMethodManager iMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            iMgr.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
