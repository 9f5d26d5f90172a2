/*
 * Shows a per-product sales report as a pie chart plus a colored list, for a date range kept in
 * the shared degiskenler fields. onCreate sets the range to today and calls getReport, which sends
 * an asynchronous Volley request built from degiskenler.databasekode and the two rpr_tarih fields.
 * Its success callback turns each JSON row into an lstProductReport and hands the whole list to
 * loadData. loadData keeps rows with a positive total, builds chart slices and list rows that
 * share one random color each, and writes the sum into the chart's center through setupPieChart.
 * filtrele opens a dialog that rewrites the shared dates and calls getReport again on confirm.
 */
package com.wellavik.portsishaliyikama;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class product_report extends AppCompatActivity {
    PieChart chart;
    AlertDialog.Builder builder = null;
    /**
     * Set by filtrele before the dialog is shown, so the dismiss calls in that dialog's button
     * listeners always find it non-null.
     */
    AlertDialog ad = null;
    BottomSheetDialog bottomSheetDialog = null;
    adpReport adapter;
    /**
     * Rows behind the list adapter; loadData clears and refills it on each report, so repeated
     * fetches do not pile up rows.
     */
    ArrayList<lstReports> veriler = new ArrayList<>();
    private ListView listemiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_report);
        chart = findViewById(R.id.chart);
        listemiz = findViewById(R.id.lstProductValue);

        // The default range is today only: both ends get the same yyyy-MM-dd string, which
        // getReport sends as tarih1 and tarih2.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        degiskenler.rpr_tarih_iki = currentDate;
        degiskenler.rpr_tarih_bir = currentDate;

        getReport();
    }

    public void kasa_back(View v) {
        finish();
    }

    /**
     * With percent values on, slices show their share of the whole rather than amounts, while the
     * center text carries the absolute sum. The total arrives as Double.toString output, so a sum
     * of 20 shows as "20.0". The legend is off; the list below the chart shows each slice's name
     * and color instead.
     */
    void setupPieChart(String total) {
        chart.setNestedScrollingEnabled(true);
        chart.setDrawHoleEnabled(true);
        chart.setUsePercentValues(true);
        chart.setEntryLabelTextSize(17);
        chart.setEntryLabelColor(Color.BLACK);
        chart.setCenterText("Toplam \n" + total + " ₺");
        chart.setCenterTextSize(24);
        chart.getDescription().setEnabled(false);
        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Alpha is fixed at 255, so every color is fully opaque, and each RGB channel is drawn
     * independently from 0 to 255.
     */
    public int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * The request runs asynchronously, so lst is filled only inside the success callback, and
     * loadData runs once after every row has been read. A row that is not an object or lacks a
     * field throws JSONException and is skipped alone, so the other rows still load. On any Volley
     * error only a toast appears, and the chart and list keep their previous content.
     */
    void getReport() {
        final ArrayList<lstProductReport> lst = new ArrayList<>();
        // The company code and both dates are read when the URL is built, so dates changed later
        // in filtrele need another getReport call to take effect.
        String url = "https://service.example/newService.asmx/get_product_rapor?firma=" + degiskenler.databasekode + "&tarih1=" + degiskenler.rpr_tarih_bir + "&tarih2=" + degiskenler.rpr_tarih_iki;
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                lst.add(new lstProductReport(obj.getString("productName").toString(), obj.getString("productPrice").toString(), obj.getString("productM2").toString(), obj.getString("productCount").toString(), obj.getString("totalPrice").toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        loadData(lst);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(product_report.this, "Rapor alınamadı.", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers callbacks on the main thread, which is why onResponse can call loadData
        // and update views directly.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Works in two passes. The first filters and sums; the second builds chart entries and list
     * rows in the same order with one shared color each, so slice i and list row i match. Totals
     * may use a comma as the decimal separator, which is swapped for a dot before parsing. Every
     * total must parse as a number after that swap, or parseDouble throws. Example: totals
     * "12,50", "0" and "7,5" keep two rows with toplam 20.0; the slices show 62.5% and 37.5%, and
     * the list shows "12.50 ₺" and "7.5 ₺".
     */
    void loadData(final ArrayList<lstProductReport> reports) {
        final ArrayList<lstProductReport> report = new ArrayList<>();
        final ArrayList<PieEntry> entries = new ArrayList<>();
        final ArrayList<Integer> colors = new ArrayList<>();
        veriler.clear();
        Double toplam = 0.0;
        // Only products with a positive total go into the chart and the list
        for (int s=0;s<reports.size();s++){
            if (Double.parseDouble(reports.get(s).getTotalPrice().replace(",","."))>0){
                toplam = toplam+Double.parseDouble(reports.get(s).getTotalPrice().replace(",","."));
                report.add(reports.get(s));
            }
        }
        for (int s=0;s<report.size();s++){
            int color = getRandomColor();
            colors.add(color);
            // The label is empty, so no product names are drawn on the slices; the names appear
            // only in the list.
            entries.add(new PieEntry(Float.parseFloat(report.get(s).getTotalPrice().replace(",", ".")), ""));
            veriler.add(new lstReports(report.get(s).getProductName(), report.get(s).getTotalPrice().replace(",", ".") + " ₺", color));
        }
        // If no row has a positive total, the data set has no entries and the center text shows a
        // total of 0.0.
        PieDataSet dataSet = new PieDataSet(entries, "Categort");
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        data.setValueFormatter(new PercentFormatter(chart));
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.BLACK);
        chart.setData(data);
        chart.invalidate();
        chart.animateX(1400, Easing.EaseInQuad);
        setupPieChart(toplam.toString());

        // A new adapter is built over veriler on every load; the list itself was cleared and
        // refilled above.
        adapter = new adpReport(getApplicationContext(), veriler);
        listemiz.setAdapter(adapter);
    }


    /**
     * Opening the dialog resets both shared dates and both text fields to today, so a range chosen
     * earlier is replaced unless the user picks again. Each preset and picker writes
     * degiskenler.rpr_tarih_bir or rpr_tarih_iki at once, but nothing is fetched until
     * btnAlertCancel is tapped. That button calls getReport and closes the dialog, while
     * fg_kasa_cancel only closes it.
     */
    public void filtrele(View v) {
        builder = new AlertDialog.Builder(product_report.this);
        View views = LayoutInflater.from(product_report.this).inflate(R.layout.fragment_kasa_filtre, null);
        final TextView fg_kasa_cancel = views.findViewById(R.id.fg_kasa_cancel);
        final TextView txttarihbir = views.findViewById(R.id.txttarihbir);
        final TextView txtikiTarih = views.findViewById(R.id.txtikiTarih);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        txttarihbir.setText(currentDate);
        txtikiTarih.setText(currentDate);
        degiskenler.rpr_tarih_iki = currentDate;
        degiskenler.rpr_tarih_bir = currentDate;
        final Button btnAlertCancel = views.findViewById(R.id.btnAlertCancel);

        final LinearLayout fg_dun = views.findViewById(R.id.fg_dun);
        final LinearLayout fg_bugun = views.findViewById(R.id.fg_bugun);
        final LinearLayout fg_haftalik = views.findViewById(R.id.fg_haftalik);
        final LinearLayout fg_aylik = views.findViewById(R.id.fg_aylik);


        txttarihbir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar takvim = Calendar.getInstance();
                int yil = takvim.get(Calendar.YEAR);
                int ay = takvim.get(Calendar.MONTH);
                int gun = takvim.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(views.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar months are zero-based, hence +1. Parts are not zero-padded, so
                        // month index 2 and day 5 give "-3-5", not the "-03-05" that the
                        // yyyy-MM-dd presets produce.
                        txttarihbir.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        degiskenler.rpr_tarih_bir = year + "-" + (month + 1) + "-" + dayOfMonth;
                    }
                }, yil, ay, gun);
                // The dialog is passed as its own click listener, so only the button labels change
                // and the standard set and cancel handling stays.
                dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "Seç", dpd);
                dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "İptal", dpd);
                dpd.show();
            }
        });

        txtikiTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar takvim = Calendar.getInstance();
                int yil = takvim.get(Calendar.YEAR);
                int ay = takvim.get(Calendar.MONTH);
                int gun = takvim.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(views.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same unpadded format as the start picker, written to the end of the
                        // range.
                        txtikiTarih.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        degiskenler.rpr_tarih_iki = year + "-" + (month + 1) + "-" + dayOfMonth;
                    }
                }, yil, ay, gun);
                dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "Seç", dpd);
                dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "İptal", dpd);
                dpd.show();
            }
        });

        fg_dun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset marks itself selected and the other three unselected, so only one
                // preset looks chosen at a time.
                fg_dun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_select));
                fg_bugun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_haftalik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_aylik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Adding -1 to DAY_OF_WEEK steps back one whole day, so this preset spans
                // yesterday through today.
                calendar.add(Calendar.DAY_OF_WEEK, -1);
                String beforeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                txttarihbir.setText(beforeDate);
                txtikiTarih.setText(currentDate);
                degiskenler.rpr_tarih_iki = currentDate;
                degiskenler.rpr_tarih_bir = beforeDate;
            }
        });
        fg_bugun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fg_bugun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_select));
                fg_haftalik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_dun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_aylik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                txttarihbir.setText(currentDate);
                txtikiTarih.setText(currentDate);
                degiskenler.rpr_tarih_iki = currentDate;
                degiskenler.rpr_tarih_bir = currentDate;
            }
        });
        fg_haftalik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fg_haftalik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_select));
                fg_bugun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_dun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_aylik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The start is five days before today; the end stays today.
                calendar.add(Calendar.DAY_OF_WEEK, -5);
                String beforeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                txttarihbir.setText(beforeDate);
                txtikiTarih.setText(currentDate);
                degiskenler.rpr_tarih_iki = currentDate;
                degiskenler.rpr_tarih_bir = beforeDate;
            }
        });
        fg_aylik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fg_aylik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_select));
                fg_bugun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_haftalik.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                fg_dun.setBackground(v.getResources().getDrawable(R.drawable.bg_input_filter));
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The start moves back a fixed 30 days, whatever the lengths of the months
                // involved.
                calendar.add(Calendar.DAY_OF_MONTH, -30);
                String beforeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                txttarihbir.setText(beforeDate);
                txtikiTarih.setText(currentDate);
                degiskenler.rpr_tarih_iki = currentDate;
                degiskenler.rpr_tarih_bir = beforeDate;
            }
        });
        fg_kasa_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without fetching; dates already written by presets or pickers stay in
                // degiskenler and are used by the next getReport.
                ad.dismiss();
            }
        });

        btnAlertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches with the dates now in degiskenler, then closes; the response arrives
                // later and redraws both the chart and the list.
                getReport();
                ad.dismiss();
            }
        });

        builder.setView(views);
        ad = builder.create();
        // A transparent window background lets only the inflated layout's own background show.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ad.show();
    }
}
