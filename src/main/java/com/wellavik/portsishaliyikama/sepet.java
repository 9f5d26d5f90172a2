/*
 * Records the items taken from a customer for cleaning, saves them line by line to a web service
 * and prints a receipt on a Bluetooth or network printer. Basket lines live as formatted strings
 * in listSepet: sepeteEkle writes them, and hesapYap, mThread and mThread3 parse them back by
 * splitting on their separators, so that text layout is the shared data format. Saving runs
 * mThread off the main thread, which queues one update request per line and builds the tagged
 * receipt text in yazdirilacak. Its Handler then runs on the main thread, queues an SMS request
 * and either prints, or first starts mThread3 to record a payment and rebuild the receipt with it.
 * Printer state is kept in static fields of yazici, filled by the connection methods through
 * initPrinter and read by printText.
 */
package com.wellavik.portsishaliyikama;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellavik.portsishaliyikama.network.PrinterServer;
import com.wellavik.portsishaliyikama.network.yazici;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.serialization.SoapObject;

/**
 * Besides the views, the fields hold the basket, the loaded product items, the receipt text shared
 * by the worker threads and the last GPS fix. Values such as hash, makbuz and the discount rate
 * come from degiskenler and musteriBilgileri.
 */
public class sepet extends Activity {

    /**
     * NAMESPACE and METHOD_NAME are used only to build the SoapObject created for each basket line
     * in mThread.run.
     */
    private static final String NAMESPACE = "http://androidservice.pos.example/";
    private static final String URL = "http://androidservice.pos.example/pos.asmx";
    private static final String SOAP_ACTION = "http://androidservice.pos.example/DrysiparisGuncelle";
    private static final String METHOD_NAME = "DrysiparisGuncelle";
    /**
     * Fields of the basket line currently being parsed. mThread and mThread3 overwrite them in
     * their loops, so afterwards they hold only the last parsed line.
     */
    String SepetIslem;
    String Sepeturun;
    String Sepetadetim;
    String Sepettutarim;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    String SepetM2;
    TextView txtM2;
    TextView lblM2;
    TextView lblMetreKare;
    mThread thread;
    mThread3 thread3;
    /**
     * Receipt text in the printer's tag markup ({br}, {b}, {w}, {h}, {reset}). Each worker thread
     * builds it from scratch, and printText rewrites it in place, so a reprint reuses the already
     * rewritten text.
     */
    String yazdirilacak;
    /**
     * Stays 0 until the reprint question has been shown. printText asks only while it is 0, so
     * choosing Yes prints again without asking a second time.
     */
    int soruldu=0;
    EditText txtTeslimtarih;
    /**
     * Last GPS coordinates. They stay 0.0 until a fix arrives, or for good when location
     * permission is missing, and they are sent with every line update.
     */
    double latitude;
    double longitude;
    RadioGroup odemeSekliRadyo;
    EditText txtTahsilatFiyat;
    /**
     * Flat discount in TL, taken from txtIskonto by the discount watcher and by hesapYap. It is
     * subtracted before the percentage in degiskenler.iskontoOrani is applied.
     */
    Double iskonto=Double.parseDouble("0");
    LocationManager locationManager;
    LocationListener locationListener;

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        soruldu=0;

        super.onCreate(savedInstanceState);
       setTitle("Teslim Alınan Ürünler");
        odemeSekliRadyo=(RadioGroup)findViewById(R.id.radioOdemeSekli);
        setContentView(R.layout.activity_sepet);
        txtTahsilatFiyat=(EditText)findViewById(R.id.txtTahsilatFiyat);
        txtTeslimtarih = (EditText) findViewById(R.id.txtTeslimTarih);
        txtFiyat = (TextView) findViewById(R.id.txtFiyat);
        lblM2 = (TextView) findViewById(R.id.lblM2);
        lblMetreKare = (TextView) findViewById(R.id.lblMetreKare);
        txtM2 = (TextView) findViewById(R.id.txtM2);
        cmbUrunler = (Spinner) findViewById(R.id.spinner);
        cmbIslemler = (Spinner) findViewById(R.id.spnIslem);
        txtAdet = (TextView) findViewById(R.id.txtAdet);
        txtAciklama = (TextView) findViewById(R.id.txtAciklama);
        txtTutar = (TextView) findViewById(R.id.txtTutar);
        txtIskonto = (TextView) findViewById(R.id.txtIskonto);
        txtKalan = (TextView) findViewById(R.id.txtKalan);
        lstSepet = (ListView) findViewById(R.id.lstSepet);
        btnKaydet = (Button) findViewById(R.id.button3);

        // Starts location updates first, so a fix may arrive before saving. Without either
        // location permission it returns and the coordinates stay 0.0.
        konumIste();
        arrayim2=new String[5];
        // Keeps only the text before the first space, so a stored value carrying a date and a time
        // shows just the date. The next line copies it back, so degiskenler.teslimTarihi holds the
        // same text as the field.
        txtTeslimtarih.setText(degiskenler.teslimTarihiAlin.split(" ")[0].trim());
        degiskenler.teslimTarihi=txtTeslimtarih.getText().toString();
        // The order of these names is relied on: the process spinner listener maps positions 0 to
        // 4 to them, and sepeteEkle turns the selected name into a short code.
        arrayim2[0]="Halı Yıkama";arrayim2[1]="Kuru Temizleme";arrayim2[2]="Ütüleme";arrayim2[3]="Terzi Tadilat";
        // yazici.yaziciBagli is static, so a connection made on an earlier visit is reused;
        // otherwise the saved printer address is connected in the background.
        if (!yazici.yaziciBagli){burdanBaglan();}

        arrayim2[4]="Yıkama";
        // The process spinner is filled from arrayim2, which must hold all five names before this
        // call.
        setlistAdapterIslem(adp);
        // Loads the products of the first process directly and shows the square-metre field,
        // because sepeteEkle prices that process per square metre.
        urunGetir("Halı Yıkama");
        txtM2.setVisibility(View.VISIBLE);
        lblMetreKare.setVisibility(View.VISIBLE);

        // Recomputes the net whenever the discount changes: net = (total − discount) − (total −
        // discount) × rate / 100. With a total of 100.0 TL, a discount of 10 and a rate of 5, this
        // gives 90 − 4.5 = 85.5 TL.
        txtIskonto.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field counts as a discount of 0, since parsing an empty string
                    // throws.
                    if (txtIskonto.getText().toString().length() == 0 || txtIskonto.getText().equals("0")) {
                        iskonto = Double.parseDouble("0");
                    } else {
                        iskonto = Double.parseDouble(txtIskonto.getText().toString());
                    }
                    Double tutar;
                    if (iskonto > 0) {
                        // The total field reads like "105.0 TL"; the part before the first space
                        // is the number.
                        tutar = Double.parseDouble(txtTutar.getText().toString().split(" ")[0]) - iskonto;
                    } else {
                        tutar = Double.parseDouble(txtTutar.getText().toString().split(" ")[0]);
                    }
                    Double iskontolu = tutar;
                    Double yuzde = iskontolu / 100 * degiskenler.iskontoOrani;

                    Double netTutar = iskontolu - yuzde;
                    // A discount larger than the total gives a negative net, so the discount is
                    // set to the whole total and written back. That setText runs this watcher
                    // again, which then yields a net of 0 and stops.
                    if (netTutar < 0) {
                        netTutar = Double.valueOf(0);
                        iskonto = Double.parseDouble(txtTutar.getText().toString().split(" ")[0]);
                        txtIskonto.setText(txtTutar.getText().toString().split(" ")[0]);
                    }

                    String yaz = netTutar + " TL";
                    txtKalan.setText(yaz);
                }catch (Exception x){
                    // the same calculation is repeated on failure; while the total or the discount
                    // is not a number it fails again and the net is left as it is
                    try {

                        if (txtIskonto.getText().toString().length() == 0 || txtIskonto.getText().equals("0")) {
                            iskonto = Double.parseDouble("0");
                        } else {
                            iskonto = Double.parseDouble(txtIskonto.getText().toString());
                        }
                        Double tutar;
                        if (iskonto > 0){
                            tutar = Double.parseDouble(txtTutar.getText().toString().split(" ")[0]) - iskonto;
                        } else {
                            tutar = Double.parseDouble(txtTutar.getText().toString().split(" ")[0]);
                        }

                        Double iskontolu=tutar;
                        Double yuzde=iskontolu/100*degiskenler.iskontoOrani;

                        Double netTutar=iskontolu-yuzde;
                        if (netTutar<0){netTutar=Double.valueOf(0);iskonto= Double.parseDouble(txtTutar.getText().toString().split(" ")[0]);
                            txtIskonto.setText(txtTutar.getText().toString().split(" ")[0]);}

                        String yaz=netTutar+" TL";
                        txtKalan.setText(yaz);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // Remembers the tapped row for urunCikar and marks it red after turning the other rows
        // black.
        lstSepet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                silinecekPosition = position;
                setItemNormal();
                setItemSelected(view);

            }
        });
        // Product items read "name - price TL", so splitting on "- " and dropping " TL" gives the
        // unit price; e.g. "X - 12.5 TL" puts 12.5 in txtFiyat. While arrayim is null during a
        // reload, or when an item has no price part, the exception is swallowed and the old price
        // stays.
        cmbUrunler.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                position = cmbUrunler.getSelectedItemPosition();
                String fiyat = "0.00";
                try {
                    fiyat = arrayim[position].split("- ")[1];
                    txtFiyat.setText(fiyat.replace(" TL", ""));
                } catch (Exception ex) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Positions 0 (Halı Yıkama) and 4 (Yıkama) show the square-metre field, and positions 1 to
        // 3 hide it. Each position matches exactly one branch, which reloads the product spinner
        // for that process.
        cmbIslemler.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                position = cmbIslemler.getSelectedItemPosition();
                if (position==0){ urunGetir("Halı Yıkama");txtM2.setVisibility(View.VISIBLE);lblMetreKare.setVisibility(View.VISIBLE);}
                if (position== 4){urunGetir("Yıkama");txtM2.setVisibility(View.VISIBLE);lblMetreKare.setVisibility(View.VISIBLE);}
                else if (position== 1){urunGetir("Kuru Temizleme");txtM2.setVisibility(View.GONE);lblMetreKare.setVisibility(View.GONE);}
                else if (position== 2){urunGetir("Ütüleme");txtM2.setVisibility(View.GONE);lblMetreKare.setVisibility(View.GONE);}
                if (position== 3){urunGetir("Terzi Tadilat");txtM2.setVisibility(View.GONE);lblMetreKare.setVisibility(View.GONE);}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Switches the save button label depending on whether an amount to collect is typed, and
        // clears any amount above the net shown in txtKalan. A comma in that net is turned into a
        // dot before parsing.
        txtTahsilatFiyat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Double toplam=Double.parseDouble(txtKalan.getText().toString().replace(" TL","").replace(",","."));
                if (txtTahsilatFiyat.getText().length()>0){
                    btnKaydet.setText("Kaydet ve Tahsil Et");
                    if (Double.parseDouble(txtTahsilatFiyat.getText().toString())>toplam){
                        // Clearing the text re-enters this listener with an empty field, which
                        // sets the label back to "Kaydet".
                        txtTahsilatFiyat.setText("");
                    }
                }else {
                    btnKaydet.setText("Kaydet");}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }




    /**
     * cmbUrunler lists the items of arrayim for the current process; cmbIslemler lists the five
     * process names of arrayim2.
     */
    Spinner cmbUrunler,cmbIslemler;
    TextView txtAdet;
    TextView txtAciklama;
    TextView txtTutar;
    TextView txtIskonto;
    TextView txtKalan;
    TextView txtFiyat;
    ListView lstSepet;
    ArrayAdapter adp;
    /**
     * Product items in the form "name - price TL", rebuilt by each urunGetir response; null while
     * a load is pending.
     */
    String []arrayim;
    /**
     * Array copy of listSepet that feeds the list adapter, rebuilt after each addition or removal.
     */
    String []arraySepet;
    String []arrayim2;
    ArrayAdapter adpSepet;
    Button btnKaydet;
    /**
     * Written by both spinner listeners, so sepeteEkle reads the product spinner position again
     * before using it.
     */
    int position;
    /**
     * Row chosen for removal; it starts at 0 and is not cleared after a removal.
     */
    int silinecekPosition;
    /**
     * The basket holds one string per line in the form "process - product - N adet - amount TL -
     * m2 M2", which hesapYap and both worker threads parse back.
     */
    List<String> listSepet=new ArrayList<String>();

    /**
     * Rows come from list_layout with their text in android.R.id.text1, which this lookup relies
     * on.
     */
    public void setItemSelected(View view){
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setTextColor(Color.RED);
    }
    /**
     * Only the row views currently attached to the list are reset, which means only the visible
     * rows.
     */
    public void setItemNormal(){
        int i=0;
        while (i<lstSepet.getChildCount()){
            TextView tv = (TextView) lstSepet.getChildAt(i).findViewById(android.R.id.text1);
            tv.setTextColor(Color.BLACK);
            i++;
        }
    }
    /**
     * Called from the urunGetir response once arrayim is filled; a fresh adapter replaces the old
     * one on each load.
     */
    public void setlistAdapter(ArrayAdapter adaptor){
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_view, arrayim);

        cmbUrunler.setAdapter(adapter);
    }
    public void setlistAdapterIslem(ArrayAdapter adaptor){
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_view, arrayim2);

        cmbIslemler.setAdapter(adapter);
    }



    /**
     * Drops any previous printer objects, reads the address saved under "fisyazici" and starts a
     * background connection. yazici.yaziciBagli is set false here and set true only by
     * initPrinter, after the connection and printer setup succeed.
     */
    void burdanBaglan() {
        try {
            String macAddress="BOS";
            yazici.yaziciBagli=false;
            closePrinterConnection();
            closePrinterServer();
            preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor=preferences.edit();


            macAddress =preferences.getString("fisyazici", "BOS");

            // The default "BOS" has 3 characters, so no connection is tried when nothing is saved.
            // A valid Bluetooth hardware address goes to Bluetooth; anything else is treated as
            // host or host:port.
            if (macAddress.toString().length() > 4 ) {
                if (BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                    establishBluetoothConnection(macAddress);
                } else {
                    establishNetworkConnection(macAddress);
                }
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Fetches the products of process gelecek as a JSON array of haliTurleri with urun and fiyat,
     * and turns them into spinner items. arrayim is cleared first, so a price from the previous
     * process can't be picked while the request is pending. On a failed request nothing happens
     * and arrayim stays null, so adding to the basket fails with a toast until a load succeeds.
     */
    public void urunGetir(String gelecek){
        arrayim=null;
        String url="https://hali.service.example/kurutemizleme.asmx/tumugetir?hash="+degiskenler.hash+"&gelecek="+gelecek;
        StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // An answer for a process no longer selected is dropped.
                if (!gelecek.equals(cmbIslemler.getSelectedItem().toString())) {
                    return;
                }
                Gson gson = new Gson();
                List<haliTurleri> urunler = gson.fromJson(response, new TypeToken<List<haliTurleri>>() {
                }.getType());

                int urunAdet = urunler.size();
                arrayim=new String[urunAdet];



                for (int i = 0; i < urunAdet; i++) {
                    String birimAdi = urunler.get(i).urun.toString();
                    // Comma decimals are turned into dots before parsing, so "12,50" becomes 12.5
                    // and the item reads "name - 12.5 TL".
                    Double fiyati=Double.parseDouble(urunler.get(i).fiyat.toString().replace(',','.'));
                    arrayim[i] = birimAdi + " - " + fiyati.toString()+" TL";

                }
                setlistAdapter(adp);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Builds one basket line from the spinners and fields. For Halı Yıkama and Yıkama the code is
     * YK and the amount is unit price × square metres, e.g. 12.5 × 6 = 75.0 whatever the count.
     * Otherwise the amount is unit price × count, e.g. 15 × 2 = 30.0 in "KT - X - 2 adet - 30.0 TL
     * - 0 M2". Terzi Tadilat keeps its full name as the code.
     */
    public void sepeteEkle(View view){
        String halimi="hayir";
        // An empty or below-1 count is written back as 1, and an empty square-metre field as 0.
        // This matters because the line is built by parsing the field texts, not the local adet.
        if (txtAdet.getText().toString().length()<1){txtAdet.setText(""+1);}
        int adet=Integer.parseInt(txtAdet.getText().toString());
        if (adet<1){txtAdet.setText(""+1);}
        if (txtM2.getText().toString().length()<1){txtM2.setText(""+0);}
        try {
            position = cmbUrunler.getSelectedItemPosition();
            String islem = cmbIslemler.getSelectedItem().toString();
            if (islem == "Kuru Temizleme") {
                islem = "KT";
            }
            else if (islem=="Ütüleme"){islem="ÜT";}
            else if (islem=="Yıkama") {islem="YK";halimi="evet";}
            else if (islem=="Halı Yıkama") {islem="YK";halimi="evet";}
            Double m2Boyutu=Double.parseDouble("0");
            if (txtM2.getText().toString().length()>0){m2Boyutu=Double.parseDouble(txtM2.getText().toString());}
            // The separators " - ", " adet - ", " TL" and " M2" are what hesapYap and the worker
            // threads split on; a product name containing " -" would shift their field indexes.
            if (halimi=="evet")
                listSepet.add((islem+" - "+arrayim[position].split(" -")[0]+" - "+txtAdet.getText()+" adet - " +(Double.parseDouble(txtFiyat.getText().toString())*Double.parseDouble(txtM2.getText().toString()))+" TL - " +txtM2.getText().toString()+" M2"));
            else
                listSepet.add((islem + " - " + arrayim[position].split(" -")[0] + " - " + txtAdet.getText() + " adet - " + (Double.parseDouble(txtFiyat.getText().toString()) * Double.parseDouble(txtAdet.getText().toString())) + " TL - " + txtM2.getText().toString() + " M2"));

            // The list view gets a new adapter over a fresh array copy each time, rather than a
            // notification to the old adapter.
            arraySepet = new String[listSepet.size()];

            listSepet.toArray(arraySepet);
            adpSepet = new ArrayAdapter<String>(this, R.layout.list_layout, android.R.id.text1, arraySepet);

            lstSepet.setAdapter(adpSepet);
            hesapYap();
            txtAdet.setText("");
            txtM2.setText("");
            // Clears the inputs and opens the product spinner, so the next item can be picked
            // right away.
            hideKeyboard();
            txtAdet.clearFocus();
            cmbUrunler.requestFocus();
            cmbUrunler.performClick();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Ürün eklenemedi.", Toast.LENGTH_SHORT).show();
        }


    }
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Sums the amount of every basket line and then applies the discount and the rate. Splitting
     * "KT - X - 2 adet - 30.0 TL - 0 M2" on " adet - " and then on " - " leaves "30.0 TL", giving
     * 30.0. Lines of 30.0 and 75.0 make 105.0; a discount of 5 leaves 100, and a rate of 10 gives
     * a net of 90.0 TL. A failure while summing leaves both totals as they were.
     */
    private void hesapYap() {
        try {
            Double toplam=Double.parseDouble("0");
            for (int i = 0; i < listSepet.size(); i++) {
                String []satir=listSepet.get(i).toString().split(" adet - ");
                String row=satir[1].split(" - ")[0].replace(" TL","");
                Double tutar=Double.parseDouble(row);
                toplam=toplam+tutar;

            }
            txtTutar.setText(toplam.toString()+" TL");
            // A non-numeric or empty discount counts as 0 here.
            try {
                iskonto=Double.parseDouble(txtIskonto.getText().toString());
            } catch (Exception x) {
                iskonto=Double.parseDouble("0");
            }
            Double iskontolu=toplam-iskonto;
            Double yuzde=iskontolu/100*degiskenler.iskontoOrani;
            Double netTutar=iskontolu-yuzde;
            String yaz=netTutar+" TL";
            txtKalan.setText(yaz);

        } catch (Exception x) {

        }
    }
    /**
     * The worker threads parse the discount text, so an empty field is set to 0 first. The
     * progress dialog can't be cancelled and is dismissed by whichever handler finishes the flow.
     */
    public void sepetiKaydet(View view){
        if (txtIskonto.getText().toString().length()<1){txtIskonto.setText("0");}
        pDialog = ProgressDialog.show(this, "Kaydediliyor", "Lütfen Bekleyiniz.", true, false);

        // Emptied before the thread starts, so the header it writes is not wiped.
        yazdirilacak="";
        thread = new mThread();
        thread.start();

    }
    /**
     * Saves the basket off the main thread. Its Handler is created while the thread object is
     * built in sepetiKaydet on the main thread, so handleMessage runs there and may touch views.
     */
    private class mThread extends Thread {
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                thread.interrupt();
                // Runs after all line requests are queued. It asks for the SMS, then either hands
                // over to mThread3 for the payment, leaving the progress dialog open, or closes
                // the dialog and prints.
                smsGonder();
                if (txtTahsilatFiyat.getText().length()>0){
                    yazdirilacak="";
                    thread3=new mThread3();
                    thread3.start();
                }
                else {
                pDialog.dismiss();
                if (yazici.yaziciBagli) {
                    printText();
                } else {
                    Toast.makeText(getApplicationContext(), "İşlem Başarılı. Fakat Yazıcı bağlı olmadığı için fiş yazdırılamadı.", Toast.LENGTH_SHORT).show();
                }}
            }

        };

        @Override
        public void run() {
            // sayac numbers the per-line server columns from 1, as urun1, kategori1, urunAdet1 and
            // so on.
            int sayac=1;
            int toplamAdet=0;
            Double toplamM2=Double.valueOf(0);
            String dburl2= "https://hali.service.example/kurutemizleme.asmx/DrysiparisGuncelle";
            SimpleDateFormat myFormat = new SimpleDateFormat("dd.MM.yyyy");
            String bugun = myFormat.format(new Date());

            // Receipt header: the degiskenler.src prefix, the receipt number, customer data from
            // musteriBilgileri, today's date as dd.MM.yyyy and the note, followed by the column
            // titles.
            yazdirilacak=degiskenler.src+"{br}{reset}{b}Makbuz      : "+degiskenler.makbuz+"{br}{br}{reset}{b}Müşteri No  : "+musteriBilgileri.getMusteriID()+"{br}{reset}{b}Cari Adı    :"+musteriBilgileri.getAdi()+"{br}{reset}{b}Telefon     :"+musteriBilgileri.getTelefon1()+"{br}{reset}{b}Telefon 2   :"+musteriBilgileri.getTelefon2()+"{br}{reset}{b}Gsm         :"+musteriBilgileri.getGsm()+"{br}{reset}{b}Adres       :"+musteriBilgileri.getAdres1()+"/"+musteriBilgileri.getBolge()+"{br}{reset}{b}Alış Tarih  :" +bugun+"{br}{reset}{b}Açıklama  :"+txtAciklama.getText().toString()+" {br}{reset}{br}{reset}{w}{h}TESLİM ALINANLAR{/w}{br}{br}{reset}{b}ÜRÜN      M2-ADET B.FİYAT TUTAR{br}{reset}--------------------------------";
            for (int i = 0; i < listSepet.size(); i++) {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // Splitting "KT - X - 2 adet - 30.0 TL - 0 M2" on " -" gives "KT", " X", " 2
                // adet", " 30.0 TL" and " 0 M2". The amount is cut from " adet" to the first " TL"
                // and then stripped, giving "30.0".
                SepetIslem=listSepet.get(i).toString().split(" -")[0];
                Sepeturun=listSepet.get(i).toString().split(" -")[1].trim();
                Sepetadetim=listSepet.get(i).toString().split(" -")[2].replace(" adet","").trim();
                Sepettutarim=listSepet.get(i).toString().substring(listSepet.get(i).toString().indexOf(" adet"),listSepet.get(i).toString().indexOf(" TL")).replace(" adet - ","").trim();
                SepetM2=listSepet.get(i).toString().split(" -")[4].replace(" M2","").trim();
                toplamAdet=Integer.parseInt(Sepetadetim)+toplamAdet;
                toplamM2+=Double.parseDouble(SepetM2);

                // The unit price on the receipt is amount / count, so a square-metre line of 75.0
                // with a count of 2 prints 37.5, not the price per square metre.
                Double rakam=Double.parseDouble(Sepettutarim)/Double.parseDouble(Sepetadetim);
                // pad the columns of the receipt line
                if  (Sepeturun.length()>=11){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun.substring(0,11)+" ";}
                else if (Sepeturun.length()==10){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"  ";}
                else if (Sepeturun.length()==9){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"   ";}
                else if (Sepeturun.length()==8){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"    ";}
                else if (Sepeturun.length()==7){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"     ";}
                else if (Sepeturun.length()==6){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"      ";}
                else if (Sepeturun.length()==5){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"       ";}
                else if (Sepeturun.length()==4){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"        ";}


                // Square metres and count go into an 8-character column; e.g. "0-2ad" (5
                // characters) gets 3 spaces, while texts longer than 7 get no padding.
                String yazdirM2=SepetM2+"-"+Sepetadetim+"ad";
                if (yazdirM2.length()==7){  yazdirilacak = yazdirilacak + yazdirM2 + " ";}
                else if (yazdirM2.length()==6){  yazdirilacak = yazdirilacak + yazdirM2 + "  ";}
                else if (yazdirM2.length()==5){  yazdirilacak = yazdirilacak + yazdirM2 + "   ";}
                // The unit price is padded to 7 characters; e.g. 37.5 (4 characters) gets 3
                // spaces, and other lengths get no padding.
                if (rakam.toString().length()==5)yazdirilacak=yazdirilacak +rakam +"  ";
                else if (rakam.toString().length()==4)yazdirilacak=yazdirilacak +rakam +"   ";
                else if (rakam.toString().length()==3)yazdirilacak=yazdirilacak +rakam +"    ";

                yazdirilacak=yazdirilacak+Sepettutarim;

                try {
                    // wait needs the monitor of this thread object, hence the synchronized block.
                    // It pauses about 1.5 seconds before each line's request, and an interrupt
                    // only ends the pause early.
                    synchronized (this) {
                        wait(1500);


                        // Each request carries one line in the numbered columns plus the header
                        // values again. Totals, discount and size are sent with commas, and m2 is
                        // the running total of square metres up to and including this line.
                        // Responses and errors are not read.
                        String url2=dburl2+"?makbuz="+degiskenler.makbuz+"&kolon=urun"+(sayac)+"&deger="+Uri.encode(Sepeturun)+"&kolon2=kategori"+(sayac)+"&deger2="+Uri.encode(SepetIslem)+"&kolon3=urunAdet"+(sayac)+"&deger3="+Sepetadetim.toString()+"&kolon4=fiyat"+(sayac)+"&deger4="+Sepettutarim.toString()+"&tutar="+txtTutar.getText().toString().replace(" TL","").replace(".",",").trim()+"&adet="+sayac+"&hash="+degiskenler.hash+"&location="+latitude+","+longitude+"&iskonto="+txtIskonto.getText().toString().replace(" TL","").replace(".",",").trim()+"&kolon5=enboy"+(sayac)+"&deger5="+SepetM2.replace(".",",")+"&m2="+String.valueOf(toplamM2)+"&netTutar="+txtKalan.getText().toString().replace(" TL","").replace(".",",").trim();
                        AppController.getInstance().addToRequestQueue(new StringRequest(url2, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }));

                    }
                } catch (InterruptedException e) {

                }
                sayac++;

            }

            // The discount lines appear only for a discount above 0. In that branch both total and
            // net get a trailing "0", in the other branch only the total does, so a value such as
            // 105.0 prints as 105.00.
            if (Double.parseDouble(txtIskonto.getText().toString())>0){
                yazdirilacak=yazdirilacak +"{br}{br}{reset}--------------------------------{reset}{br}{b}{h}Toplam "+toplamAdet+" Adet "+txtTutar.getText().toString().replace(" TL","")+"0 TL"+"{br}İskonto   : "+txtIskonto.getText().toString()+" TL{br}İSKONTO ORANI : %"+degiskenler.iskontoOrani+"{br}Net Tutar : "+txtKalan.getText().toString().replace(" TL","")+"0 TL"+"{/w}{br}";
            }
            else {
                yazdirilacak=yazdirilacak +"{br}{br}{reset}--------------------------------{reset}{br}{b}{h}Toplam "+toplamAdet+" Adet "+txtTutar.getText().toString().replace(" TL","")+"0 TL"+"{br}İSKONTO ORANI : %"+degiskenler.iskontoOrani+"{br}Net Tutar : "+txtKalan.getText().toString()+"{/w}{br}";
            }
            yazdirilacak=yazdirilacak +"{br}{reset}{b}Teşekkür Ederiz!{br}Urunleriz hazır olduğunda bilgi verilecektir{br}Sadece Bilgi Fişidir. {br}  Ornek Firma Ltd.{br}     www.firma.example{br}{br}";
            // Hands control back to the main-thread handler once the receipt text is complete.
            handler.sendEmptyMessage(0);
        }

    }
    /**
     * Payment path, started from mThread's handler. It rebuilds the same receipt lines without
     * sending line updates, queues the collection request and adds the collected amount to the
     * footer.
     */
    private class mThread3 extends Thread {
        /**
         * Created on the main thread inside mThread's handler, so handleMessage runs there, closes
         * the saving dialog and prints.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                thread.interrupt();
                pDialog.dismiss();


                if (yazici.yaziciBagli) {
                    printText();
                } else {
                    Toast.makeText(getApplicationContext(), "İşlem Başarılı. Fakat Yazıcı bağlı olmadığı için fiş yazdırılamadı.", Toast.LENGTH_SHORT).show();
                }
            }

        };

        @Override
        public void run() {
            int toplamAdet=0;
            Double toplamM2=Double.valueOf(0);

            String odemeTuru="";
           odemeSekliRadyo=(RadioGroup)findViewById(R.id.radioOdemeSekli);
           int selectedId = odemeSekliRadyo.getCheckedRadioButtonId();
            // No checked button gives -1 and counts as cash; a checked id matching none of the
            // three leaves the type empty.
            if (selectedId == -1){
                odemeTuru="NAKİT";
            }
            else {
                            if (selectedId== R.id.rdNakit){odemeTuru="NAKİT";}
                            if (selectedId== R.id.rdHavaleSip){odemeTuru="HAVALE";}
                            if (selectedId== R.id.rdKrediKarti){odemeTuru="KREDİ KARTI";}



            }
            SimpleDateFormat myFormat = new SimpleDateFormat("dd.MM.yyyy");
            String bugun = myFormat.format(new Date());

            yazdirilacak=degiskenler.src+"{br}{reset}{b}Makbuz      : "+degiskenler.makbuz+"{br}{br}{reset}{b}Müşteri No  : "+musteriBilgileri.getMusteriID()+"{br}{reset}{b}Cari Adı    :"+musteriBilgileri.getAdi()+"{br}{reset}{b}Telefon     :"+musteriBilgileri.getTelefon1()+"{br}{reset}{b}Telefon 2   :"+musteriBilgileri.getTelefon2()+"{br}{reset}{b}Gsm         :"+musteriBilgileri.getGsm()+"{br}{reset}{b}Adres       :"+musteriBilgileri.getAdres1()+"/"+musteriBilgileri.getBolge()+"{br}{reset}{b}Alış Tarih  :" +bugun+"{br}{reset}{b}Açıklama  :"+txtAciklama.getText().toString()+" {br}{reset}{br}{reset}{w}{h}TESLİM ALINANLAR{/w}{br}{br}{reset}{b}ÜRÜN      M2-ADET B.FİYAT TUTAR{br}{reset}--------------------------------";
            for (int i = 0; i < listSepet.size(); i++) {
                SepetIslem=listSepet.get(i).toString().split(" -")[0];
                Sepeturun=listSepet.get(i).toString().split(" -")[1].trim();
                Sepetadetim=listSepet.get(i).toString().split(" -")[2].replace(" adet","").trim();
                Sepettutarim=listSepet.get(i).toString().substring(listSepet.get(i).toString().indexOf(" adet"),listSepet.get(i).toString().indexOf(" TL")).replace(" adet - ","").trim();
                SepetM2=listSepet.get(i).toString().split(" -")[4].replace(" M2","").trim();
                toplamAdet+=Integer.parseInt(Sepetadetim);
                toplamM2+=Double.parseDouble(SepetM2);
                Double rakam=Double.parseDouble(Sepettutarim)/Double.parseDouble(Sepetadetim);
                // pad the columns of the receipt line
                if  (Sepeturun.length()>=11){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun.substring(0,11)+" ";}
                else if (Sepeturun.length()==10){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"  ";}
                else if (Sepeturun.length()==9){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"   ";}
                else if (Sepeturun.length()==8){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"    ";}
                else if (Sepeturun.length()==7){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"     ";}
                else if (Sepeturun.length()==6){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"      ";}
                else if (Sepeturun.length()==5){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"       ";}
                else if (Sepeturun.length()==4){yazdirilacak=yazdirilacak +"{br}{reset}{b}"+Sepeturun +"        ";}


                String yazdirM2=SepetM2+"-"+Sepetadetim+"ad";
                if (yazdirM2.length()==7){  yazdirilacak = yazdirilacak + yazdirM2 + " ";}
                else if (yazdirM2.length()==6){  yazdirilacak = yazdirilacak + yazdirM2 + "  ";}
                else if (yazdirM2.length()==5){  yazdirilacak = yazdirilacak + yazdirM2 + "   ";}
                if (rakam.toString().length()==5)yazdirilacak=yazdirilacak +rakam +"  ";
                else if (rakam.toString().length()==4)yazdirilacak=yazdirilacak +rakam +"   ";
                else if (rakam.toString().length()==3)yazdirilacak=yazdirilacak +rakam +"    ";

                yazdirilacak=yazdirilacak+Sepettutarim;
            }

            // Sends the amount as typed, the receipt number and the payment type; the response
            // items are read, but nothing is kept.
            final String url ="https://hali.service.example/kurutemizleme.asmx/DrytahsilatYap?hash="+degiskenler.hash+"&tutar="+txtTahsilatFiyat.getText().toString().trim()+"&makbuz="+degiskenler.makbuz+"&odemeTuru="+odemeTuru;
            JsonArrayRequest request = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    response.getJSONObject(i);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            AppController.getInstance().addToRequestQueue(request);

            // Same footer as in mThread, but the totals are printed as shown in the fields and
            // followed by the collected amount.
            if (Double.parseDouble(txtIskonto.getText().toString())>0){
                yazdirilacak=yazdirilacak +"{br}{br}{reset}--------------------------------{reset}{br}{b}{h}Toplam "+toplamAdet+" Adet "+txtTutar.getText()+" {br}İskonto   : "+txtIskonto.getText().toString()+" TL{br}İSKONTO ORANI : %"+degiskenler.iskontoOrani+"{br}Net Tutar : "+txtKalan.getText().toString()+"{/w}{br}{reset}{b}Tahsil Edilen "+txtTahsilatFiyat.getText().toString()+" TL{br}{br}";
            }
            else {
                yazdirilacak=yazdirilacak +"{br}{br}{reset}--------------------------------{reset}{br}{b}{h}Toplam "+toplamAdet+" Adet "+txtTutar.getText().toString()+"{br}İSKONTO ORANI : %"+degiskenler.iskontoOrani+"{br}Net Tutar : "+txtKalan.getText().toString()+"{/w}{br}{reset}{b}Tahsil Edilen "+txtTahsilatFiyat.getText().toString()+" TL{br} ";

            }
            yazdirilacak=yazdirilacak +"{br}{reset}{b}Teşekkür Ederiz{br}Tahsilat alınmıştır!{br}Urunleriz hazır olduğunda bilgi verilecektir{br}Sadece Bilgi Fişidir.{br}  Ornek Firma Ltd.{br}     www.firma.example{br}{br}";
            handler.sendEmptyMessage(0);
        }

    }
    /**
     * Asks the service to send the customer an SMS for this receipt; the request is queued and its
     * result is not read.
     */
    void smsGonder(){
        String url ="https://hali.service.example/newService.asmx/DryMusteriSMSGonder?hash="+degiskenler.hash+"&musteriID="+musteriBilgileri.getMusteriID()+"&makbuz="+degiskenler.makbuz+"&tur=2";
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
    /**
     * Opens a date picker starting at today. A chosen date is stored, sent to the service right
     * away and confirmed by a toast without waiting for the answer.
     */
    public void tarihSecOnClick(View view)
    {
        Calendar takvim = Calendar.getInstance();
        int yil = takvim.get(Calendar.YEAR);
        int ay = takvim.get(Calendar.MONTH);
        int gun = takvim.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dpd = new DatePickerDialog(sepet.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Display Selected date in TextView
                txtTeslimtarih.setText(year+"-"+(monthOfYear+1)+"-"+(dayOfMonth));
                // The picker counts months from 0, so 1 is added, and no values are zero-padded:
                // day 7 in month index 2 is written as year-3-7.
                degiskenler.teslimTarihi=txtTeslimtarih.getText().toString();


                // The toast shows the same date as day.month.year.
                String teslimTarihiFis=(dayOfMonth) +"."+(monthOfYear+1)+"."+year;
                String url ="https://hali.service.example/kurutemizleme.asmx/teslimTarihUpdate?hash="+degiskenler.hash+"&tarih="+txtTeslimtarih.getText().toString()+"&makbuz="+degiskenler.makbuz;
                JsonArrayRequest request = new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                for (int i = 0; i < response.length(); i++) {
                                    try {

                                        response.getJSONObject(i);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                AppController.getInstance().addToRequestQueue(request);
                Toast toast=Toast.makeText(getApplicationContext(), " Teslim Tarihi "+teslimTarihiFis+" olarak Değiştirildi...", Toast.LENGTH_LONG);
                toast.show();
            }
        }, yil, ay, gun);

        // The dialog itself is the click listener for both buttons, so these calls only rename
        // them, and the positive button still reports the date through onDateSet.
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, "Seç", dpd);
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", dpd);
        dpd.show();
    }
    /**
     * Removes the row last tapped and redraws the list and totals. Since silinecekPosition starts
     * at 0 and is kept after a removal, pressing again removes whatever row now has that index; an
     * index past the end throws, and the exception is swallowed.
     */
    public void urunCikar(View view){
        try {
            listSepet.remove(silinecekPosition);

            arraySepet = new String[listSepet.size()];

            listSepet.toArray(arraySepet);
            adpSepet = new ArrayAdapter<String>(this, R.layout.list_layout, android.R.id.text1, arraySepet);

            lstSepet.setAdapter(adpSepet);
            hesapYap();
            txtAdet.setText("");
            hideKeyboard();
            txtAdet.clearFocus();
        }catch (Exception x) {

        }

    }
    //gps işi
    public void konumIste() {
        // The listener copies every GPS fix into latitude and longitude. Updates are requested
        // with 0 ms and 0 m limits, so each fix is delivered, and the last known fix is used at
        // once when there is one.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                updateLocationInfo(location);

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };

        // Location is skipped when neither fine nor coarse permission is granted;
        // checkSelfPermission only checks and does not ask the user.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        locationManager.requestLocationUpdates("gps", 0, 0, locationListener);
        Location lastKnownLocation = locationManager.getLastKnownLocation("gps");
        if (lastKnownLocation != null) {
            updateLocationInfo(lastKnownLocation);
        }
    }
    /**
     * A failure here leaves the previous coordinates.
     */
    void updateLocationInfo(Location lastKnownLocation) {
        try {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
        } catch (Exception ex) {

        }
    }
    //my Printer için yazıcı kodları aşağısı başlıyor

    private void printText() {
        doJob(new Runnable() {
            @Override
            public void run() {


                StringBuilder sb = new StringBuilder();

                SimpleDateFormat myFormat = new SimpleDateFormat("dd.MM.yyyy");
                String bugun = myFormat.format(new Date());

                if (yazdirilacak.contains("ç")){yazdirilacak = yazdirilacak.replace("ç", "c"); }
                if (yazdirilacak.contains("ı")){yazdirilacak = yazdirilacak.replace("ı", "i"); }
                if (yazdirilacak.contains("ğ")){yazdirilacak = yazdirilacak.replace("ğ", "g"); }
                if (yazdirilacak.contains("ö")){yazdirilacak = yazdirilacak.replace("ö", "o"); }
                if (yazdirilacak.contains("ş")){yazdirilacak = yazdirilacak.replace("ş", "s"); }
                if (yazdirilacak.contains("ü")){yazdirilacak = yazdirilacak.replace("ü", "u"); }
                if (yazdirilacak.contains("Ç")){yazdirilacak = yazdirilacak.replace("Ç", "C"); }
                if (yazdirilacak.contains("İ")){yazdirilacak = yazdirilacak.replace("İ", "I"); }
                if (yazdirilacak.contains("Ğ")){yazdirilacak = yazdirilacak.replace("Ğ", "G"); }
                if (yazdirilacak.contains("Ö")){yazdirilacak = yazdirilacak.replace("Ö", "O"); }
                if (yazdirilacak.contains("Ş")){yazdirilacak = yazdirilacak.replace("Ş", "S"); }
                if (yazdirilacak.contains("Ü")){yazdirilacak = yazdirilacak.replace("Ü", "U"); }

                if (yazdirilacak.contains("teslimmTarihii")){yazdirilacak = yazdirilacak.replace("teslimmTarihii",degiskenler.teslimTarihi); }
                if (yazdirilacak.contains("alisTarihii")){yazdirilacak = yazdirilacak.replace("alisTarihii",bugun); }

                sb.append(yazdirilacak);
                try {
                    Log.d("Yazıcı : ", "Print Text");
                    // The text is sent as tagged text, after which the paper is advanced with
                    // feedPaper(110) and the output is flushed; an IOException is passed to
                    // error() with yazici.mRestart.
                    yazici.mPrinter.printTaggedText(sb.toString());
                    yazici.mPrinter.feedPaper(110);
                    yazici.mPrinter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    error(getString(R.string.msg_failed_to_print_text) + ". "
                            + e.getMessage(), yazici.mRestart);
                }
            }
        }, R.string.msg_printing_text);

        // The question appears while printing is still running on the other thread. Yes calls
        // printText again, which skips this block because soruldu is now 1.
        if (soruldu==0){
            new AlertDialog.Builder(this).setMessage("Tekrar fiş çıkartmak istiyor musunuz ?").setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).show();
            soruldu=1;
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    printText();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Runs job on a new thread started from the main thread, so this method returns before job
     * finishes; callers can't expect a connection or a print to be done when it returns.
     */
    private void doJob(final Runnable job, final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog pd = new ProgressDialog(sepet.this);
                pd.setTitle(getString(R.string.title_please_wait));
                pd.setMessage(getString(resId));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        job.run();
                    }
                });
                t.start();
            }
        });
    }

    /**
     * Connects to a network printer given as host or host:port. The port is 9100 unless a valid
     * number follows the colon, e.g. "host:9101" uses 9101. Any failure is passed to error() and
     * ends the job, so yaziciBagli stays false.
     */
    private void establishNetworkConnection(final String address) {
        closePrinterServer();

        doJob(new Runnable() {
            @Override
            public void run() {
                Socket s = null;
                try {
                int port = 9100;
                    String[] url = address.split(":");
                    try {
                        if (url.length > 1) port = Integer.parseInt(url[1]);
                    } catch (NumberFormatException ignored) {

                    }

                    // setTcpNoDelay turns off batching of small writes, so short print commands
                    // are sent at once.
                    s = new Socket(url[0], port);
                    s.setKeepAlive(true);
                    s.setTcpNoDelay(true);
                } catch (UnknownHostException e) {
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                } catch (IOException e) {
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                }

                InputStream in = null;
                OutputStream out = null;
                try {
                    Log.d("Yazıcı : ", "Connect to " + address);
                    // The socket is kept in the static yazici fields, so it outlives this screen.
                    yazici.mPrinterSocket = s;
                    in = yazici.mPrinterSocket.getInputStream();
                    out = yazici.mPrinterSocket.getOutputStream();
                } catch (IOException e) {
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                }

                try {
                    initPrinter(in, out);
                } catch (IOException e) {
                    error(getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), yazici.mRestart);
                }
            }
        }, R.string.msg_connecting);
    }

    /**
     * Releases the printer and protocol adapter left from an earlier connection. The static
     * references themselves are kept, and the caller clears yaziciBagli.
     */
    private synchronized void closePrinterConnection() {
        if (yazici.mPrinter != null)
            yazici.mPrinter.release();

        if (yazici.mProtocolAdapter != null)
            yazici.mProtocolAdapter.release();
    }
    /**
     * When the result for request code 0x06 arrives, the receipt is printed if a printer is
     * connected; otherwise a toast says it could not be printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0x06) {
            if (yazici.yaziciBagli) {
                printText();
            }
            else {
                Toast.makeText(getApplicationContext(), "İşlem Başarılı. Fakat Yazıcı bağlı olmadığı için fiş yazdırılamadı.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Connects over an RFCOMM socket to the device at address, on the background thread from
     * doJob. On failure the socket is closed and error() is called, so yaziciBagli stays false.
     */
    private void establishBluetoothConnection(final String address) {
        closePrinterServer();

        doJob(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(address);
                final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                adapter.cancelDiscovery();

                InputStream in = null;
                OutputStream out = null;

                try {
                    Log.d("Yazıcı : ", "Connect to " + device.getName());
                    yazici.mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                    yazici.mBluetoothSocket.connect();
                    in = yazici.mBluetoothSocket.getInputStream();
                    out = yazici.mBluetoothSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        yazici.mBluetoothSocket.close();
                    } catch (Exception ignored) {
                    }
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                }

                try {
                    initPrinter(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    error(getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), yazici.mRestart);
                }
            }
        }, R.string.msg_connecting);
    }

    private void error(final String text, final boolean resetConnection) {
        if (resetConnection) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Posts to the main thread, so printer events from the polling thread can show toasts; nothing
     * is shown once the activity is finishing.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()){
                    Toast toast=Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    toast.show();
                }


            }
        });
    }

    /**
     * Wraps the printer streams in a ProtocolAdapter. In protocol mode the printer talks on
     * channel 1, and a polling thread pulls its status events every 50 ms into mChannelListener
     * until an IOException ends the loop; otherwise the raw streams are used. yaziciBagli is set
     * true on the main thread only after this succeeds.
     */
    protected void initPrinter(InputStream in, OutputStream out) throws IOException {
        yazici.mProtocolAdapter = new ProtocolAdapter(in, out);

        if (yazici.mProtocolAdapter.isProtocolEnabled()) {
            final ProtocolAdapter.Channel channel = yazici.mProtocolAdapter.getChannel(1);
            channel.setListener(mChannelListener);

            // Start listening events
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            channel.pullEvent();
                        } catch (IOException e) {
                            e.printStackTrace();
                            error(e.getMessage(), yazici.mRestart);
                            break;
                        }
                    }
                }
            }).start();

            yazici.mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
            yazici.mPrinter = new Printer(yazici.mProtocolAdapter.getRawInputStream(), yazici.mProtocolAdapter.getRawOutputStream());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yazici.yaziciBagli=true;
                Toast toast=Toast.makeText(getApplicationContext(), "Yazıcıya Bağlanıldı", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Turns printer status events into toasts for paper ready or missing, overheating and low
     * battery; card and barcode events are ignored.
     */
    private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {
        @Override
        public void onReadCard() {
        }
        @Override
        public void onReadEncryptedCard() {
        }

        @Override
        public void onReadBarcode() {
        }

        @Override
        public void onPaperReady(boolean state) {
            if (state) {
                toast(getString(R.string.msg_paper_ready));
            } else {
                toast(getString(R.string.msg_no_paper));
            }
        }

        @Override
        public void onOverHeated(boolean state) {
            if (state) toast(getString(R.string.msg_overheated));
        }

        @Override
        public void onLowBattery(boolean state) {
            if (state) toast(getString(R.string.msg_low_battery));
        }
    };
    @Override
    protected void onDestroy() {
        // The location listener lives only as long as this screen.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }
    /**
     * Takes the static server reference and clears it before closing, so a second call finds null
     * and does not close the server again. Like closePrinterConnection, it is synchronized on this
     * activity.
     */
    private synchronized void closePrinterServer() {
        PrinterServer ps = yazici.mPrinterServer;
        yazici.mPrinterServer = null;
        if (ps != null) {
            Log.d("Yazıcı : ", "Close Network server");
            try {
                ps.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
