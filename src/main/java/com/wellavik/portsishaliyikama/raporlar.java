/*
 * Shows summary figures for a date range held in degiskenler.tarihbir and tarihiki. onCreate sets
 * both dates to today, binds the text views and fetches once. The two date pickers only change
 * those shared dates and their labels. raporlarıcek builds a Volley request from degiskenler.hash
 * and the two dates, and its callback writes fields of the response into nine text views with
 * ADET, TL or m2 suffixes.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class raporlar extends Activity {
    TextView txttarihbir, txttarihiki;
    TextView txtSiparisAdedi, txtHaliM2, txtSiparisTutar, txtIskonto, txtNetTutar, txtTahsilat, txtPerdeM2, txtKt, txtCc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raporlar);
        Date cDate = new Date();
        // SimpleDateFormat without a locale uses the default one; the yyyy-MM-dd result seeds both
        // ends of the range, so the first fetch covers today only.
        String fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
        degiskenler.tarihbir = fDate.toString();
        degiskenler.tarihiki = fDate.toString();
        txttarihbir = findViewById(R.id.txttarihbir);
        txtSiparisAdedi = findViewById(R.id.txtSiparisAdedi);
        txtHaliM2 = findViewById(R.id.txtHaliM2);
        txtSiparisTutar = findViewById(R.id.txtSiparisTutar);
        txtIskonto = findViewById(R.id.txtIskonto);
        txtNetTutar = findViewById(R.id.txtNetTutar);
        txtTahsilat = findViewById(R.id.txtTahsilat);
        txtPerdeM2 = findViewById(R.id.txtPerdeM2);
        txtKt = findViewById(R.id.txtKt);
        txtCc = findViewById(R.id.txtCc);
        // raporlarıcek never reads its View argument, so a new View only fills the parameter. The
        // request is asynchronous and its callback cannot run before onCreate returns, so the
        // listeners below are in place first.
        raporlarıcek(new View(getApplicationContext()));
        txttarihbir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar takvim = Calendar.getInstance();
                int yil = takvim.get(Calendar.YEAR);
                int ay = takvim.get(Calendar.MONTH);
                int gun = takvim.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(raporlar.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        txttarihbir.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        // Stores an unpadded date, with the month shifted by +1 because months are
                        // zero-based. Nothing is fetched here; the new start takes effect on the
                        // next raporlarıcek call.
                        degiskenler.tarihbir = year + "-" + (month + 1) + "-" + dayOfMonth;
                        Toast.makeText(getApplicationContext(), "Tarih Değiştirildi...", Toast.LENGTH_LONG).show();
                    }
                }, yil, ay, gun);
                dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "Seç", dpd);
                dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "İptal", dpd);
                dpd.show();
            }
        });
        txttarihiki = findViewById(R.id.txtikiTarih);
        txttarihiki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar takvim = Calendar.getInstance();
                int yil = takvim.get(Calendar.YEAR);
                int ay = takvim.get(Calendar.MONTH);
                int gun = takvim.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(raporlar.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        txttarihiki.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        // Same as the start picker, but for the end of the range; again no fetch
                        // happens.
                        degiskenler.tarihiki = year + "-" + (month + 1) + "-" + dayOfMonth;
                        Toast.makeText(getApplicationContext(), "Tarih Değiştirildi...", Toast.LENGTH_LONG).show();
                    }
                }, yil, ay, gun);
                dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "Seç", dpd);
                dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "İptal", dpd);
                dpd.show();
            }
        });
    }

    /**
     * Each array element overwrites the same nine views, so if several rows arrive only the last
     * one stays visible. An element that fails to parse is skipped and leaves whatever an earlier
     * row wrote. An empty array changes nothing. On error a toast appears and the previous values
     * remain.
     */
    public void raporlarıcek(View view) {
        String url = "https://service.example/newService.asmx/DryRaporlar?hash=" + degiskenler.hash + "&tarihbir=" + degiskenler.tarihbir + "&tarihiki=" + degiskenler.tarihiki;
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // Only a ",00" suffix is dropped: "12,00" shows as "12" while
                                // "12,50" is left as is.
                                txtSiparisAdedi.setText("   " + obj.getString("parcaAdet").toString().replace(",00", "") + " ADET");
                                // Values appear as the server formats them, with comma decimals
                                // kept, three leading spaces and a unit suffix.
                                txtSiparisTutar.setText("   " + obj.getString("genelToplam").replace(",00", "") + " TL");
                                txtIskonto.setText("   " + obj.getString("iskonto").replace(",00", "") + " TL");
                                txtNetTutar.setText("   " + obj.getString("netTutar").replace(",00", "") + " TL");
                                txtTahsilat.setText("   " + obj.getString("tahsilat").replace(",00", "") + " TL");
                                txtHaliM2.setText("   " + obj.getString("hali").replace(",00", "") + " m2");
                                txtPerdeM2.setText("   " + obj.getString("cash").replace(",00", "") + " TL");
                                txtKt.setText("   " + obj.getString("havale").replace(",00", "") + " TL");
                                txtCc.setText("   " + obj.getString("credic").replace(",00", "") + " TL");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(raporlar.this, "Rapor alınamadı.", Toast.LENGTH_SHORT).show();
            }
        });
        // Gives the first attempt a 30-second timeout and allows one retry before the error
        // listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }
}
