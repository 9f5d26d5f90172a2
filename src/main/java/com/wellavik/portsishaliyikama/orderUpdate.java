/*
 * Edits an existing order identified by degiskenler.makbuz: the description and the pickup and
 * delivery dates are prefilled from degiskenler, the dates are converted to a year-month-day form,
 * and tapping either date field opens a picker that replaces it. Saving and cancelling both send
 * the same orderUpdate GET request, differing only in cancel=0 or cancel=1. Cancelling goes
 * through only when degiskenler.pw_iste is true and otherwise opens Pw_iste; both send paths reset
 * that flag once the request is queued.
 */
package com.wellavik.portsishaliyikama;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class orderUpdate extends AppCompatActivity {

    EditText txtAciklama,txtTarih,txtTeslimTarih;
    /**
     * Date strings sent in the request, kept apart from the text fields so the converted and
     * picked values are what goes to the server.
     */
    String alis,teslim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_update);

        txtAciklama = (EditText) findViewById(R.id.txtAciklamaDuzenle);
        txtTarih = (EditText) findViewById(R.id.txtAlisTarihi);
        txtTeslimTarih = (EditText) findViewById(R.id.txtTeslimTarihi);

        txtAciklama.setText(degiskenler.aciklama);
        txtTarih.setText(degiskenler.alisTarih);
        txtTeslimTarih.setText(degiskenler.teslimTarihi);
        alis = degiskenler.alisTarih;
        teslim = degiskenler.teslimTarihi;

        // Converts the stored day.month.year time form to year-month-day and drops the time; a
        // single-digit day such as 5 comes out zero-padded as 05.
        SimpleDateFormat inputFormat = new SimpleDateFormat("d.MM.yyyy HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // One try covers both dates: if alis fails to parse, teslim is never converted and both
        // keep their stored form; if only teslim fails, alis is converted and teslim stays raw.
        try {
            Date date = inputFormat.parse(alis);
            alis = outputFormat.format(date);
            date = inputFormat.parse(teslim);
            teslim = outputFormat.format(date);
            // Only the delivery date is written back to shared state; degiskenler.alisTarih keeps
            // its original form.
            degiskenler.teslimTarihi = teslim;
        }catch (ParseException p){
            p.printStackTrace();
        }

        txtTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the date already in the field.
                Calendar takvim = Calendar.getInstance();
                int yil = takvim.get(Calendar.YEAR);
                int ay = takvim.get(Calendar.MONTH);
                int gun = takvim.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(orderUpdate.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, hence +1, and neither part is
                        // zero-padded: month index 2 and day 7 give a string ending -3-7, unlike
                        // the padded yyyy-MM-dd form produced in onCreate.
                        txtTarih.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        alis = year + "-" + (month + 1) + "-" + dayOfMonth;
                    }
                }, yil, ay, gun);

                // Passing the dialog itself as the click listener keeps its built-in handling, so
                // the relabelled positive button still delivers onDateSet.
                dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,"Seç", dpd);
                dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,"İptal",dpd);
                dpd.show();
            }
        });

        txtTeslimTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar takvim = Calendar.getInstance();
                int yil = takvim.get(Calendar.YEAR);
                int ay = takvim.get(Calendar.MONTH);
                int gun = takvim.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(orderUpdate.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same unpadded year-month-day form as the pickup picker.
                        txtTeslimTarih.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        teslim = year + "-" + (month + 1) + "-" + dayOfMonth;
                    }
                }, yil, ay, gun);

                dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,"Seç", dpd);
                dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,"İptal",dpd);
                dpd.show();
            }
        });

    }

    public void siparisKaydet(View view){
        // The receipt number and both dates go in unencoded and only the description is passed
        // through Uri.encode; cancel=0 makes this a save.
        String yol = "https://carpet-cleaning.example/kurutemizleme.asmx/orderUpdate?hash="+degiskenler.hash+"&makbuz="+degiskenler.makbuz+"&date="+alis+"&deliver="+teslim
                +"&desc="+Uri.encode(txtAciklama.getText().toString())+"&cancel="+0;
        StringRequest request = new StringRequest(yol, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(orderUpdate.this,degiskenler.makbuz+" Nolu sipariş duzenlenmistir.", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(orderUpdate.this,degiskenler.makbuz+" Nolu sipariş kaydedilemedi.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
        // The flag is cleared as soon as the request is queued, before any reply.
        degiskenler.pw_iste=false;
    }

    public void siparisSil(View view){
        // Sends only when degiskenler.pw_iste is true; the request differs from the save in
        // cancel=1 alone.
        if (degiskenler.pw_iste){
            String yol = "https://carpet-cleaning.example/kurutemizleme.asmx/orderUpdate?hash="+degiskenler.hash+"&makbuz="+degiskenler.makbuz+"&date="+alis+"&deliver="+teslim
                    +"&desc="+Uri.encode(txtAciklama.getText().toString())+"&cancel="+1;
            StringRequest request = new StringRequest(yol, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Toast.makeText(orderUpdate.this,degiskenler.makbuz+" Nolu sipariş silinmistir.", Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(orderUpdate.this,degiskenler.makbuz+" Nolu sipariş silinemedi.", Toast.LENGTH_SHORT).show();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
            // Reset so the next cancel needs a fresh confirmation.
            degiskenler.pw_iste=false;
        }else {
            // Password confirmation is required before cancelling an order
            startActivity(new Intent(getApplicationContext(),Pw_iste.class));
        }

    }
}
