/*
 * Shows one order's customer record, discount rate, order history and basket, and prints a receipt
 * to a Datecs printer. A worker thread started in onCreate queues a Volley request for the
 * customer by degiskenler.makbuz. Its result is stored through musteriBilgileri's static setters,
 * then a main-thread Handler calls setTexts, which fills the screen and chains the discount
 * request. Printing goes through the shared yazici holder: btnYazdirOnClick prints when
 * yazici.yaziciBagli is set, and otherwise opens DeviceListActivity while a PrinterServer waits
 * for an incoming printer connection. Every connect path ends in initPrinter, which builds
 * yazici.mPrinter and only then sets yaziciBagli. printText, the connection methods and doJob
 * share the yazici fields, and the close methods are synchronized on this activity.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.wellavik.portsishaliyikama.network.PrinterServer;
import com.wellavik.portsishaliyikama.network.PrinterServerListener;
import com.wellavik.portsishaliyikama.network.yazici;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bilgiler extends Activity {
    musteriBilgileri object = null;
    TabHost tHost;
    mThread thread = null;
    Button musteriDuzenle,teslimEt,btnPrint,btnSmsGonder,btnwpGonder;
    /**
     * Rows of the history tab, refilled by each gecmisSiparisGetir response and handed to a new
     * adapter by setlistAdapter.
     */
    ArrayList<gecmisSipDTO> siparislers = new ArrayList<gecmisSipDTO>();
    CustomListView lstHistory;
    adpHistoryOrder adp;
    Button sepet;
    TextView gecsiparisNotu,gecsiparisTutarı,gecAlisTarihi,gecDurumu,gecMakbuzNo,gecUrunler;
    TextView txtIskontoOrani;
    LinearLayout var,yok;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Button yazdir,btnYazdir;
    /**
     * Basket lines built by sepetGetir as "kategori - urun - N adet - price TL - enboy M2".
     * printText splits them on " -", so the field order and separators must stay in step between
     * the two methods.
     */
    List<String> listSepet = new ArrayList<String>();
    String SepetIslem,Sepeturun,Sepetadetim,Sepettutarim,SepetM2;
    /**
     * Holds the receipt text just before it is sent to the printer.
     */
    StringBuffer sb = new StringBuffer();
    /**
     * The whole tagged receipt, built on the doJob worker thread by printText and then run through
     * the letter replacements.
     */
    String yazdirilacak =  "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilgiler);
         tHost =(TabHost)findViewById(R.id.tabHostBilgi);
        tHost.setup();
        var = (LinearLayout)findViewById(R.id.bilgiVar);
        yok = (LinearLayout)findViewById(R.id.bilgiYok);
        btnYazdir = (Button)findViewById(R.id.btnYazdir);
        // Tab 0 shows the customer details and tab 1 the order history. The tab listener below
        // depends on these indices.
        TabHost.TabSpec spec=tHost.newTabSpec("tab1");
        spec.setContent(R.id.tab1);
        spec.setIndicator("BİLGİLER", null);
        tHost.addTab(spec);

        spec=tHost.newTabSpec("tab2");
        spec.setContent(R.id.tab2);
        spec.setIndicator("GEÇMİŞ SİPARİŞLER", null);
        tHost.addTab(spec);
        tHost.setup();
        // The Handler inside mThread is created while this constructor runs on the main thread, so
        // setTexts runs on the main thread. That message cannot be handled until onCreate returns,
        // so the views assigned below are already set when setTexts uses them.
        thread = new mThread();
        thread.start();
        txtIskontoOrani = (TextView)findViewById(R.id.txtIskontoOrani);
        lstHistory = (CustomListView)findViewById(R.id.lstHistory);
        teslimEt = (Button)findViewById(R.id.btnTeslimEt);
        gecUrunler = (TextView)findViewById(R.id.gecUrunler);
        btnPrint = (Button)findViewById(R.id.btnTekrarYazdır);
        btnSmsGonder = (Button)findViewById(R.id.btnSmsGonder);
        btnwpGonder = (Button)findViewById(R.id.buttonWhatsapppMusteri);
        sepet = (Button)findViewById(R.id.btnSepeteEkle);
        // The reprint button stays hidden unless the summary branch below shows it.
        btnPrint.setVisibility(View.GONE);
        musteriDuzenle = (Button)findViewById(R.id.btnMusteriDuzenle2);
        musteriDuzenle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),musteriDuzenle.class));
            }
        });
        gecsiparisNotu = (TextView)findViewById(R.id.gecsiparisNotu);
        gecsiparisTutarı = (TextView)findViewById(R.id.gecsiparisTutarı);
        gecAlisTarihi = (TextView)findViewById(R.id.gecAlisTarihi);
        gecDurumu = (TextView)findViewById(R.id.gecDurumu);

        gecMakbuzNo = (TextView)findViewById(R.id.gecMakbuzNo);
        // Each switch to the history tab sends a new request; the tab is not cached.
        tHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (tHost.getCurrentTab()==1){
                    gecmisSiparisGetir();
                }
            }
        });
        // Chooses the screen mode from degiskenler.islemTuru. "TESLİM EDİLECEK" shows the deliver
        // button and relabels btnYazdir to pull the order from service. "OZET" loads the basket
        // for the printed summary. Any other value shows the add-to-basket button.
        if (degiskenler.islemTuru.toString()=="TESLİM EDİLECEK") {
            teslimEt.setVisibility(View.VISIBLE);
            sepet.setVisibility(View.GONE);
            btnPrint.setVisibility(View.GONE);
            btnSmsGonder.setVisibility(View.GONE);
            btnYazdir.setText("SERVİSTEN ÇEK");

        }
        else if(degiskenler.islemTuru.toString()=="OZET"){
            sepetGetir();
            btnPrint.setVisibility(View.VISIBLE);
            sepet.setVisibility(View.GONE);
            teslimEt.setVisibility(View.GONE);
        }
        else{
            teslimEt.setVisibility(View.GONE);
            sepet.setVisibility(View.VISIBLE);
        }

        yazdir = (Button)findViewById(R.id.btnYazdir);

        // With mRestart true, every print or connect failure passed to error() reopens the printer
        // picker.
        yazici.mRestart = true;
    }

    /**
     * In delivery mode this button pulls the order from service and never prints. Otherwise it
     * prints once initPrinter has set yaziciBagli, and opens the connection flow when no printer
     * is connected.
     */
    public void btnYazdirOnClick(View v){
        if (degiskenler.islemTuru.equals("TESLİM EDİLECEK")){
            servistenCek();
        }
        else if(yazici.yaziciBagli){
            printText();
        }
        else
        {
           waitForConnection();

        }

    }

    void servistenCek(){
        // The request is sent only when degiskenler.pw_iste is already true. Otherwise the Pw_iste
        // screen opens and nothing is sent; the user must tap again afterwards.
        if (degiskenler.pw_iste){
            String yol = "https://api.service.example/kurutemizleme.asmx/servistenCek?" +
                    "hash="+degiskenler.hash+"&makbuz="+degiskenler.makbuz;

            // The success toast is shown for any reply; the response body is not checked.
            StringRequest getReq = new StringRequest(yol, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Toast.makeText(bilgiler.this,degiskenler.makbuz+" Nolu sipariş teslimat listesinden çıkarılmıştır.",Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(bilgiler.this,degiskenler.makbuz+" Nolu sipariş teslimat listesinden çıkarılamadı.",Toast.LENGTH_SHORT).show();
                }
            });
            AppController.getInstance().addToRequestQueue(getReq);
            // The flag is cleared as soon as the request is queued, before any reply arrives, so
            // each later pull asks for the password again.
            degiskenler.pw_iste = false;
        }
        else
        {
            // Uses the application context because the intent starts from outside this activity's
            // own task handling.
            startActivity(new Intent(getApplicationContext(),Pw_iste.class));

        }

    }
    /**
     * The request is filtered by customer and makbuz, and the customer ID is read from
     * musteriBilgileri's static fields. Those fields are set only after the loader thread's
     * response arrives, so opening the tab before that uses whatever values they already hold.
     */
    void gecmisSiparisGetir(){
        String istekYolu = "https://api.service.example/kurutemizleme.asmx/gecmisSiparisGetir?" +
                "hash="+degiskenler.hash+"&musteriID="+musteriBilgileri.getMusteriID()+"&makbuz="+degiskenler.makbuz;

        JsonArrayRequest request = new JsonArrayRequest(istekYolu,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                          siparislers.clear();
                          for (int i = 0; i < response.length(); i++) {
                              try {
                                JSONObject obj = response.getJSONObject(i);
                                  // Only rows whose "bilgi" is "var" become list items. A missing
                                  // key throws JSONException, which skips that row only.
                                  if(obj.getString("bilgi").equals("var")) {
                                      gecmisSipDTO data = new gecmisSipDTO();
                                      data.setAciklama(obj.getString("aciklama"));
                                      data.setBilgi(obj.getString("bilgi"));
                                      data.setMakbuz(obj.getString("makbuz"));
                                      data.setAlisTarih(obj.getString("alisTarih"));
                                      data.setTutar(obj.getString("tutar"));
                                      data.setUrunler(obj.getString("urunler"));
                                      data.setTeslimEdildi(obj.getString("teslimEdildi"));
                                      // siparislers is cleared at the start of each response, so
                                      // reopening the tab shows the rows once.
                                      siparislers.add(data);
                                  }
                                  else
                                  {
                                      // Any row with another "bilgi" value hides the yok layout
                                      // and shows the var layout.
                                      yok.setVisibility(View.GONE);
                                      var.setVisibility(View.VISIBLE);
                                  }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is rebuilt after every response, even when no row was added.
                        setlistAdapter();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Creates a new adapter over siparislers on every call and binds it to lstHistory.
     */
    public void setlistAdapter(){
        adp = new adpHistoryOrder(bilgiler.this,siparislers,new adpHistoryOrder.Listener(){

            @Override
            public void onGrab(int indexFrom, RelativeLayout relative) {
                // Passes grab events from a row through to the custom list view, which handles the
                // drag.
                lstHistory.onGrab(indexFrom,relative);
            }
        });
        lstHistory.setAdapter(adp);

        lstHistory.setListener(new CustomListView.Listener() {
            @Override
            public void swapElements(int indexOne, int indexTwo) {

            }
        });
    }

    public void musteriUpdate(View v){
    }
    public void btnSepetOnClick(View v){
        startActivity(new Intent(getApplicationContext(),sepet.class));
    }
    public void btnTahsilatYap(View v){
        startActivity(new Intent(getApplicationContext(),tahsilat.class));
    }
    /**
     * The response is a JSON array; each element overwrites the rate, so the last element wins. An
     * empty array leaves the label and degiskenler.iskontoOrani unchanged.
     */
    void iskontoOraniCek(){
        String istekYolu = "https://api.service.example/kurutemizleme.asmx/iskontoOrani?"+
                "hash="+degiskenler.hash+"&musteriID="+musteriBilgileri.getMusteriID();

        JsonArrayRequest request = new JsonArrayRequest(istekYolu,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // A non-integer "oran" throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                degiskenler.iskontoOrani = Integer.parseInt(obj.getString("oran"));
                                txtIskontoOrani.setText("İSKONTO ORANI : %"+degiskenler.iskontoOrani);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        AppController.getInstance().addToRequestQueue(request);

    }
    /**
     * Runs on the main thread from mThread's Handler after the customer request succeeds or fails.
     */
    private void setTexts() {
        TextView tv1=(TextView)findViewById(R.id.text1);
        TextView tv2=(TextView)findViewById(R.id.text2);
        TextView tv3=(TextView)findViewById(R.id.text3);
        TextView tv4=(TextView)findViewById(R.id.text4);
        TextView tv5=(TextView)findViewById(R.id.text5);
        TextView tv6=(TextView)findViewById(R.id.text6);
        TextView tv7=(TextView)findViewById(R.id.text7);
        TextView tv8=(TextView)findViewById(R.id.text8);
        // Copies the customer fields into degiskenler so other screens, such as the edit and
        // payment screens started here, can read them.
        degiskenler.musteriID = musteriBilgileri.getMusteriID();
        degiskenler.musteriAdi = musteriBilgileri.getAdi();
        degiskenler.musteritel1 = musteriBilgileri.getTelefon1();
        degiskenler.musteritel2 = musteriBilgileri.getTelefon2();
        degiskenler.gsm = musteriBilgileri.getGsm();
        degiskenler.adres = musteriBilgileri.getAdres1();
        degiskenler.bolge = musteriBilgileri.getBolge();
        // The discount request needs the customer ID, so it is chained here, after the customer
        // data has arrived.
        iskontoOraniCek();
        tv1.setText("Müşteri No: "+musteriBilgileri.getMusteriID());
        tv2.setText("Cari Adı  : "+musteriBilgileri.getAdi());
        tv3.setText("Telefon   : "+musteriBilgileri.getTelefon1());
        tv4.setText("Telefon 2 : "+musteriBilgileri.getTelefon2());
        tv5.setText("Gsm       : "+musteriBilgileri.getGsm());
        tv6.setText("Adres     : "+musteriBilgileri.getAdres1());
        tv7.setText("Bolge     : "+musteriBilgileri.getBolge());
        tv8.setText("Bakiye    : "+musteriBilgileri.getBakiye());
        this.setTitle(musteriBilgileri.getAdi()+" Bilgileri");
    }

    /**
     * Opens a map app that searches for the stored location text, using the geo URI query form
     * with a 0,0 center.
     */
    public void btnHaritaOnClick(View v){
        String yol1 =musteriBilgileri.getLocation().toString();
        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q="+yol1));
                startActivity(i);
    }
    public void btnWp(View v){
        // Each of the three numbers is tried in turn, so up to three WhatsApp intents can start.
        // An 11-character value such as 0 plus ten digits gets "+9" and so becomes "+90…". A
        // 10-character value gets "+90" directly. Any other length is skipped.
        if (musteriBilgileri.getTelefon1().toString().length() > 0) {
            if (musteriBilgileri.getTelefon1().toString().length() == 11) {
                Uri uri = Uri.parse("whatsapp://send?text=&phone=+9" + musteriBilgileri.getTelefon1().toString());
                Intent it = new Intent(
                        Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
            else if (musteriBilgileri.getTelefon1().toString().length() == 10) {
                Uri uri = Uri.parse("whatsapp://send?text=&phone=+90" + musteriBilgileri.getTelefon1().toString());
                Intent it = new Intent(
                        Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }

        if (musteriBilgileri.getTelefon2().toString().length() > 0) {
            if (musteriBilgileri.getTelefon2().toString().length() == 11) {
                Uri uri = Uri.parse("whatsapp://send?text=&phone=+9" + musteriBilgileri.getTelefon2().toString());
                Intent it = new Intent(
                        Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
            else if (musteriBilgileri.getTelefon2().toString().length() == 10) {
                Uri uri = Uri.parse("whatsapp://send?text=&phone=+90" + musteriBilgileri.getTelefon2().toString());
                Intent it = new Intent(
                        Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }
        if (musteriBilgileri.getGsm().toString().length() > 0) {
            if (musteriBilgileri.getGsm().toString().length() == 11) {
                Uri uri = Uri.parse("whatsapp://send?text=&phone=+9" + musteriBilgileri.getGsm().toString());
                Intent it = new Intent(
                        Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
            else if (musteriBilgileri.getGsm().toString().length() == 10) {
                Uri uri = Uri.parse("whatsapp://send?text=&phone=+90" + musteriBilgileri.getGsm().toString());
                Intent it = new Intent(
                        Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }
    }

    /**
     * Works only in "OZET" mode and asks the server to send an SMS of type 2 for this order. The
     * reply's elements are read, but nothing is shown.
     */
    public void btnSms(View v){
        if (degiskenler.islemTuru == "OZET") {

            String istekYolu = "https://api.service.example/newService.asmx/DryMusteriSMSGonder?" +
                    "hash=" + degiskenler.hash + "&musteriID=" + musteriBilgileri.getMusteriID() + "&makbuz=" + degiskenler.makbuz + "&tur=2";
            JsonArrayRequest request = new JsonArrayRequest(istekYolu,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * The list is emptied at once but refilled only when the response arrives. A print started
     * before then prints a summary with no item rows.
     */
    void sepetGetir(){
        listSepet.clear();

        String url = "https://api.service.example/kurutemizleme.asmx/drySepetGetir?" +
                "hash="+degiskenler.hash+"&makbuz="+degiskenler.makbuz;

        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // When "enboy" is "0", the line total is unit price times
                                // quantity. For example, fiyat "15,0" and urunAdet "2" give 15.0 *
                                // 2 = 30.0, written as "30.0 TL". The comma decimal is turned into
                                // a dot so Double.parseDouble accepts it.
                                if (obj.getString("enboy").toString().equals("0")){
                                    listSepet.add(obj.getString("kategori")+" - "+obj.getString("urun")+" - "+obj.getString("urunAdet")+" adet - "+Double.parseDouble(obj.getString("fiyat").toString().replace(",","."))*Double.parseDouble(obj.getString("urunAdet").toString())+" TL - "+obj.getString("enboy").toString().replace(",",".")+" M2");
                                }
                                else
                                {
                                    // For items with a nonzero "enboy", "fiyat" is used as the
                                    // line total as it stands, without multiplying by the
                                    // quantity.
                                    listSepet.add(obj.getString("kategori")+" - "+obj.getString("urun")+" - "+obj.getString("urunAdet")+" adet - "+Double.parseDouble(obj.getString("fiyat").toString().replace(",","."))+" TL - "+obj.getString("enboy").toString().replace(",",".")+" M2");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        AppController.getInstance().addToRequestQueue(request);

    }




    /**
     * Its run only queues the request and returns; the Volley callbacks then post to the Handler.
     */
    private class mThread extends Thread {
        /**
         * Built during construction on the main thread, so handleMessage and setTexts run there.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                thread.interrupt();
                setTexts();
            }
        };

        public void run() {
            // A new musteriBilgileri is stored in degiskenler.object. The setters below are called
            // on the class, not on this instance.
            degiskenler.object = new musteriBilgileri();
            String url = "https://api.service.example/kurutemizleme.asmx/getCustomerForOrderID?makbuz=" + degiskenler.makbuz+"&hash="+degiskenler.hash;
            final JsonObjectRequest request = new JsonObjectRequest(url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing key throws JSONException, which skips the remaining setters
                        // while the earlier ones keep their new values.
                        musteriBilgileri.setMusteriID(response.getString("musteriID"));
                        musteriBilgileri.setAdi(response.getString("adi"));
                        musteriBilgileri.setTelefon1(response.getString("telefon1"));
                        musteriBilgileri.setTelefon2(response.getString("telefon2"));
                        musteriBilgileri.setGsm(response.getString("gsm"));
                        musteriBilgileri.setAdres1(response.getString("adres1"));
                        musteriBilgileri.setBolge(response.getString("bolge"));
                        musteriBilgileri.setBakiye(response.getString("bakiye"));
                        musteriBilgileri.setBakiye(response.getString("bakiye"));
                        musteriBilgileri.setLocation(response.getString("location"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // setTexts runs whether parsing succeeded or not.
                    handler.sendEmptyMessage(0);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a failed request the screen is still filled, from whatever
                    // musteriBilgileri already holds.
                    handler.sendEmptyMessage(0);

                }
            });
// Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Does nothing when finishActivity is false. When it is true, it posts the toast to the main
     * thread and then restarts the connection flow from the calling thread.
     */
    private void error(final String msg, final boolean finishActivity) {
        if (finishActivity) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
            waitForConnection();
        }
    }

    /**
     * Can be called from printer threads; the toast is posted to the main thread and dropped while
     * the activity is finishing.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Receives printer status events from the channel that initPrinter opens. Paper, overheating
     * and low-battery events become toasts; barcode and card events are ignored.
     */
    private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {

        @Override
        public void onReadBarcode() {

        }

        @Override
        public void onReadCard() {

        }

        @Override
        public void onReadEncryptedCard() {

        }

        @Override
        public void onPaperReady(boolean ready) {
            if (ready) {
                toast(getString(R.string.msg_paper_ready));
            } else {
                toast(getString(R.string.msg_no_paper));
            }
        }

        @Override
        public void onOverHeated(boolean overheated) {
            if (overheated) {
                toast(getString(R.string.msg_overheated));
            }
        }

        @Override
        public void onLowBattery(boolean low) {
            if (low) {
                toast(getString(R.string.msg_low_battery));
            }
        }
    };

    /**
     * Builds the receipt and sends it inside doJob, so it runs on a background thread behind a
     * progress dialog. It assumes yazici.mPrinter was set by initPrinter.
     */
    private void printText(){


        doJob(new Runnable()
        {
            public void run()
            {
                // "OZET" prints the itemised basket from listSepet. Every other mode prints the
                // customer block from the on-screen text views with a timestamp.
                if(degiskenler.islemTuru == "OZET") {
                    int toplamAdet = 0;
                    double toplamM2 = 0;
                    double toplamFiyat = 0;
                    int adet = 0;
                    // The receipt uses Datecs tagged text: {br} breaks the line, and {reset}, {b},
                    // {w} and {h} change the font. The dashed rule and the column header are
                    // written for 32-character lines.
                    yazdirilacak = degiskenler.src +
                            "{br}{reset}{b}Makbuz      : " + degiskenler.makbuz +
                            "{br}{reset}{b}Müşteri No  : " + musteriBilgileri.getMusteriID() +
                            "{br}{reset}{b}Cari Adı    :" + musteriBilgileri.getAdi() +
                            "{br}{reset}{b}Telefon     :" + musteriBilgileri.getTelefon1() +
                            "{br}{reset}{b}Telefon 2   :" + musteriBilgileri.getTelefon2() +
                            "{br}{reset}{b}Gsm         :" + musteriBilgileri.getGsm() +
                            "{br}{reset}{b}Adres       :" + musteriBilgileri.getAdres1()+"/"+musteriBilgileri.getBolge() +
                            "{br}{br}{reset}{b}" +
                            "{br}{br}{reset}{w}{h}TESLİM ALINAN{/w}{br}" +
                            "{br}{reset}{b}ÜRÜN       ADET  B.FİYAT  TUTAR{br}{reset}--------------------------------";

                    // Each basket line is split on " -" into category, product, quantity, total
                    // and area. A category or product name containing " -" would shift these
                    // fields.
                    for (int i = 0; i < listSepet.size(); i++) {
                        SepetIslem = listSepet.get(i).toString().split(" -")[0];
                        Sepeturun = listSepet.get(i).toString().split(" -")[1].trim();
                        Sepetadetim = listSepet.get(i).toString().split(" -")[2].replace(" adet", "").trim();
                        // The total is the text between " adet" and " TL". For example, "Hali -
                        // Yun - 2 adet - 30.0 TL - 0 M2" gives " adet - 30.0", which becomes
                        // "30.0".
                        Sepettutarim = listSepet.get(i).toString().substring(listSepet.get(i).toString().indexOf(" adet"), listSepet.get(i).toString().indexOf(" TL")).replace(" adet - ", "").trim();
                        SepetM2 = listSepet.get(i).toString().split(" -")[4].replace(" M2", "").trim();
                        toplamFiyat += Double.parseDouble(Sepettutarim);
                        adet = Integer.parseInt(Sepetadetim);
                        toplamAdet += adet;
                        toplamM2 +=Double.parseDouble(SepetM2);
                        // The unit price is derived back from the line total, so "30.0" for 2
                        // pieces gives 15.0.
                        Double rakam = Double.parseDouble(Sepettutarim) / Double.parseDouble(Sepetadetim);


                        // The product column is 11 characters plus a space. Names of 11 or more
                        // characters are cut to 11; shorter names are padded to 12.
                        if (Sepeturun.length() >= 11) {
                            yazdirilacak += "{br}{reset}{b}"+Sepeturun.substring(0,11) +" ";
                        }
                        else if (Sepeturun.length() == 10) {
                            yazdirilacak += "{br}{reset}{b}"+Sepeturun+"  ";
                        }

                        else if (Sepeturun.length() == 9)
                        {
                            yazdirilacak +="{br}{reset}{b}"+Sepeturun+"   ";
                        }
                        else if (Sepeturun.length() == 8)
                        {
                            yazdirilacak += "{br}{reset}{b}"+Sepeturun+"    ";
                        }
                        else if (Sepeturun.length() == 7)
                        {
                            yazdirilacak += "{br}{reset}{b}"+Sepeturun+"     ";
                        }
                        else if (Sepeturun.length() == 6)
                        {
                            yazdirilacak += "{br}{reset}{b}"+Sepeturun+"      ";
                        }

                        else if (Sepeturun.length() == 5)
                        {
                            yazdirilacak += "{br}{reset}{b}"+Sepeturun+"       ";
                        }

                        else
                        {
                            yazdirilacak += "{br}{reset}{b}"+Sepeturun+"            ".substring(Sepeturun.length());
                        }


                        // Pads the quantity to 8 characters: "2 Adet" (6) gets two spaces and "12
                        // Adet" (7) gets one. Longer values get no padding, which shifts the later
                        // columns.
                        String yazdirAdet = Sepetadetim + " Adet";
                        if (yazdirAdet.length() == 7)
                            yazdirilacak += yazdirAdet+" "  ;
                        else if (yazdirAdet.length() == 6)
                            yazdirilacak += yazdirAdet+"  "  ;

                        else if (yazdirAdet.length() == 5)
                            yazdirilacak += yazdirAdet+"   "  ;



                        // Pads the unit price to 7 characters using Double.toString: "7.5" gets
                        // four spaces, "15.0" three and "150.0" two. Other lengths are written
                        // unpadded.
                        if (rakam.toString().length() == 5)
                            yazdirilacak += rakam  + "  "   ;
                        else if (rakam.toString().length() == 4)
                            yazdirilacak += rakam  + "   "   ;
                        else if (rakam.toString().length() == 3)
                            yazdirilacak += rakam  + "    "   ;

                        yazdirilacak += Sepettutarim;

                    }
                    // Totals printed here use plain double arithmetic, so sums of decimal prices
                    // can show long fractions. toplamM2 is summed but not printed.
                    yazdirilacak += "{br}{reset}--------------------------------{reset}{br}{b}{h}Toplam " + toplamAdet + " Adet " + toplamFiyat + " TL{br}{br}{reset}{b}";
                    yazdirilacak += "{br}{br}{reset}--------------------------------{reset}{br}" +
                            "{reset}{b}Teşekkür Ederiz.{br}Sadece Bilgi Fişidir.{br}{br}  Ornek Firma{br}     www.vendor.example{br}{br}";

                }
                 else
                {
                    // In this branch the views are read from the doJob worker thread, and the
                    // values are the ones setTexts wrote.
                    TextView tv1 = (TextView) findViewById(R.id.text1);
                    TextView tv2 = (TextView) findViewById(R.id.text2);
                    TextView tv3 = (TextView) findViewById(R.id.text3);
                    TextView tv4 = (TextView) findViewById(R.id.text4);
                    TextView tv5 = (TextView) findViewById(R.id.text5);
                    TextView tv6 = (TextView) findViewById(R.id.text6);
                    TextView tv7 = (TextView) findViewById(R.id.text7);
                    TextView tv8 = (TextView) findViewById(R.id.text8);

                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                    yazdirilacak = degiskenler.src + "{br}{reset}{b}Makbuz    : " + degiskenler.makbuz + "{br}{reset}{b}" + tv1.getText() + "{br}{reset}{b}" + tv2.getText() + "{br}{reset}{b}" + tv3.getText() + "{br}{reset}{b}" + tv4.getText() + "{br}{reset}{b}" + tv5.getText() + "{br}{reset}{b}" + tv6.getText() + "{br}{reset}{b}" + tv7.getText() + "{br}{reset}{b}" + tv8.getText() + "{br}{br}{reset}{w}{h}" + degiskenler.islemTuru + "{/w}{br}" +
                            "{br}{reset}{center}{s}Tarih - Saat: " + date + "{br}";


                }


        // These six pairs of replacements map the Turkish letters ç ı ğ ö ş ü Ç İ Ğ Ö Ş Ü to ASCII
        // letters before the text reaches the printer. They run after both branches, so the fixed
        // labels and the server data are converted alike.
        String[] pattern = new String[2];
        pattern[0] = "ç";
        pattern[1] = "ı";

        String[] replace = new String[2];
        replace[0] = "c";
        replace[1] = "i";

        for (int i = 0; i < pattern.length; i++) {
            yazdirilacak = yazdirilacak.replace(pattern[i],replace[i]);
        }

        String[] pattern2 = new String[2];
        pattern2[0] = "ğ";
        pattern2[1] = "ö";

        String[] replace2 = new String[2];
        replace2[0] = "g";
        replace2[1] = "o";

        for (int i = 0; i < pattern2.length; i++) {
            yazdirilacak = yazdirilacak.replace(pattern2[i],replace2[i]);
        }

        String[] pattern3 = new String[2];
        pattern3[0] = "ş";
        pattern3[1] = "ü";

        String[] replace3 = new String[2];
        replace3[0] = "s";
        replace3[1] = "u";

        for (int i = 0; i < pattern3.length; i++) {
            yazdirilacak = yazdirilacak.replace(pattern3[i],replace3[i]);
        }

        String[] pattern4 = new String[2];
        pattern4[0] = "Ç";
        pattern4[1] = "İ";

        String[] replace4 = new String[2];
        replace4[0] = "C";
        replace4[1] = "I";

        for (int i = 0; i < pattern4.length; i++) {
            yazdirilacak = yazdirilacak.replace(pattern4[i],replace4[i]);
        }

        String[] pattern5 = new String[2];
        pattern5[0] = "Ğ";
        pattern5[1] = "Ö";

        String[] replace5 = new String[2];
        replace5[0] = "G";
        replace5[1] = "O";

        for (int i = 0; i < pattern5.length; i++) {
            yazdirilacak = yazdirilacak.replace(pattern5[i],replace5[i]);
        }

        String[] pattern6 = new String[2];
        pattern6[0] = "Ş";
        pattern6[1] = "Ü";

        String[] replace6 = new String[2];
        replace6[0] = "S";
        replace6[1] = "U";

        for (int i = 0; i < pattern6.length; i++) {
            yazdirilacak = yazdirilacak.replace(pattern6[i],replace6[i]);
        }

        // sb is a field; it is emptied first so a reprint sends this receipt only once.
        sb.setLength(0);
        sb.append(yazdirilacak);

        try {
            Log.d(TAG, "Print Text");
            // The receipt text is sent as tagged text, the paper is fed, and flush pushes the
            // buffered bytes to the printer.
            yazici.mPrinter.printTaggedText(sb.toString());
            // Feed the paper after the printed text
            yazici.mPrinter.feedPaper(110);
            yazici.mPrinter.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed print reopens the connection flow through error(), since mRestart is true.
            error(getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage() , yazici.mRestart);
        }
            }
        }
        , R.string.msg_printing_text);
    }

    /**
     * Shows a non-cancelable progress dialog on the main thread, then runs the job on a new
     * thread. The dialog is dismissed in finally, so a job that throws still closes it.
     */
    private void doJob(final Runnable job, final int resId) {
        runOnUiThread(new Runnable() {
            public void run() {
                final ProgressDialog dialog = new ProgressDialog(bilgiler.this);
                dialog.setTitle(getString(R.string.title_please_wait));
                dialog.setMessage(getString(resId));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            job.run();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });

                t.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tears down any printer server first, so the waiting listener and this outgoing connection do
     * not both claim yazici.mPrinterSocket.
     */
    private void establishNetworkConnection(final String address) {
        closePrinterServer();

        doJob(new Runnable() {

            public void run() {
                // The address is "host" or "host:port". "host:9101" connects on port 9101, while
                // "host" alone or an unparsable port keeps 9100.
                String[] url = address.split(":");
                int port = 9100;
                try {
                    if (url.length > 1) {
                        port = Integer.parseInt(url[1]);
                    }
                } catch (NumberFormatException e) {
                }

                Socket s;
                try {
                    // Keep-alive and no-delay are set on the socket right after it opens, before
                    // it is used for printing.
                    s = new Socket(url[0], port);
                    s.setKeepAlive(true);
                    s.setTcpNoDelay(true);
                } catch (UnknownHostException e) {
                    // Both connect failures report through error() and return before any socket is
                    // stored.
                    error (getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                } catch (IOException e) {
                    error (getString(R.string.msg_failed_to_connect) + ". " + e.getMessage() , yazici.mRestart);
                    return;
                }

                // Set new connection
                InputStream in;
                OutputStream out;

                try {
                    Log.d(TAG, "Connect to " + address);
                    // The socket is published in yazici before its streams are read, so
                    // closeNetworkConnection can close it later even if init fails.
                    yazici.mPrinterSocket = s;
                    in = yazici.mPrinterSocket.getInputStream();
                    out = yazici.mPrinterSocket.getOutputStream();
                } catch (IOException e) {
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(),  yazici.mRestart);
                    return;
                }

                // Init printer object
                try {
                    // Only a successful initPrinter marks the printer as connected.
                    initPrinter(in, out);
                } catch (IOException e) {
                    error( getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                }
            }
        }, R.string.msg_connecting);
    }
    private void establishBluetoothConnection(final String address) {
        closePrinterServer();

        doJob(new Runnable() {

            public void run() {
                // getDefaultAdapter returns null on devices without Bluetooth; this code does not
                // check for that before calling getRemoteDevice.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(address);
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                // Android advises cancelling discovery before connect, because an ongoing scan
                // slows the RFCOMM connection.
                adapter.cancelDiscovery();
                // Set new connection
                InputStream in;
                OutputStream out;

                try {
                    Log.d(TAG, "Connect to " + device.getName());
                    // The socket is stored in yazici before connect, so closeBlutoothConnection
                    // can still close it after a failed connect.
                    yazici.mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                    yazici.mBluetoothSocket.connect();
                    in = yazici.mBluetoothSocket.getInputStream();
                    out = yazici.mBluetoothSocket.getOutputStream();
                } catch (IOException e) {

                    e.printStackTrace();
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                }

                //Init printer object

                try {
                    initPrinter(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    error(getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                }

            }
        }, R.string.msg_connecting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from waitForConnection's picker.
        if (requestCode == 0) {

            if (resultCode == RESULT_OK) {
                String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                // A string in Bluetooth MAC format is dialled over Bluetooth; anything else is
                // treated as a network "host[:port]".
                if (BluetoothAdapter.checkBluetoothAddress(address)) {
                    establishBluetoothConnection(address);
                } else {
                    establishNetworkConnection(address);
                }
            } else if (resultCode != RESULT_CANCELED) {
                finish();
            }

        }
    }

    private final static String TAG = "Yazıcı : ";
    /**
     * Closes the network socket first, then the listening server.
     */
    private synchronized void closePrinterServer() {
        closeNetworkConnection();

        PrinterServer ps = yazici.mPrinterServer;

        // The shared reference is cleared before close, so other synchronized callers see null
        // rather than a closing server.
        yazici.mPrinterServer = null;

        if (ps != null) {
            Log.d(TAG, "Close Network server");
            try {
                ps.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes and clears the shared socket, then shuts it down, so a second call finds null and does
     * nothing.
     */
    private synchronized void closeNetworkConnection() {
        Socket s = yazici.mPrinterSocket;

        yazici.mPrinterSocket = null;

        if (s != null) {
            Log.d(TAG, "Close Network socket");
            try {
                // An IOException at any step skips the remaining steps and is only logged.
                s.shutdownInput();
                s.shutdownOutput();
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the network version, this clears the shared Bluetooth socket before closing it.
     */
    private synchronized void closeBlutoothConnection() {
        BluetoothSocket s = yazici.mBluetoothSocket;

        yazici.mBluetoothSocket = null;

        if (s != null) {
            Log.d(TAG, "Close Blutooth socket");
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the printer and protocol adapter, but the yazici references stay set after release.
     */
    private synchronized void closePrinterConnection() {
        if (yazici.mPrinter != null) {
            yazici.mPrinter.release();
        }

        if (yazici.mProtocolAdapter != null) {
            yazici.mProtocolAdapter.release();
        }
    }
    /**
     * Reconnects to the printer saved under "etiketyazici". It first marks the printer
     * disconnected and tears down the printer objects, the server and the sockets, in that order.
     */
    void EtiketBaglanYazıcı(){
        try {
            yazici.yaziciBagli = false;
            closePrinterConnection();
            closePrinterServer();
            closeActiveConnection();

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = preferences.edit();

            String macAddres = preferences.getString("etiketyazici", "BOS");
            // The length check rejects both the "BOS" default (3 characters) and empty values, so
            // nothing connects unless a real address was saved.
            if (macAddres.toString().length() > 4) {

                if (BluetoothAdapter.checkBluetoothAddress(macAddres)) {
                    establishBluetoothConnection(macAddres);
                } else {
                    establishNetworkConnection(macAddres);
                }
            }
        }
        catch (Exception ex){

        }
    }
    /**
     * Same flow as EtiketBaglanYazıcı, but it uses the address saved under "fisyazici".
     */
    public void burdanBaglan(){
        try {
            yazici.yaziciBagli = false;
            closePrinterConnection();
            closePrinterServer();
            closeActiveConnection();
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = preferences.edit();
            String macAddres = preferences.getString("fisyazici", "BOS");
            if (macAddres.toString().length() > 4) {

                if (BluetoothAdapter.checkBluetoothAddress(macAddres)) {
                    establishBluetoothConnection(macAddres);
                } else {
                    establishNetworkConnection(macAddres);
                }
            }
        }
        catch (Exception ex){

        }
    }
    /**
     * Runs on whichever thread established the streams and leaves yazici.mPrinter ready. When the
     * protocol is enabled, it also starts a status-polling thread that feeds mChannelListener.
     */
    protected void initPrinter(InputStream in, OutputStream out) throws IOException {

        yazici.mProtocolAdapter = new ProtocolAdapter(in, out);

        // With the protocol enabled, printing goes through channel 1 and status events arrive
        // separately. Otherwise the printer gets the raw streams and no events are polled.
        if (yazici.mProtocolAdapter.isProtocolEnabled()) {

            // Primary printer channel
            final ProtocolAdapter.Channel channel = yazici.mProtocolAdapter.getChannel(1);

            channel.setListener(mChannelListener);

            // Create new event pulling thread
            new Thread(new Runnable() {

                public void run() {
                    // Polls for channel events every 50 ms for as long as the connection lives. An
                    // interrupt is logged and the loop continues.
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
                            // The first read failure ends polling and reports through error(),
                            // which reopens the connection flow.
                            error(e.getMessage() , yazici.mRestart);
                            return;
                        }
                    }
                }
            }).start();

            // Set input and output stream.
            yazici.mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
            // Without the protocol, no status thread is started and mChannelListener receives
            // nothing.
            yazici.mPrinter = new Printer(yazici.mProtocolAdapter.getRawInputStream(), yazici.mProtocolAdapter.getRawOutputStream());
        }
        // yaziciBagli is set on the main thread only after the Printer object exists, so
        // btnYazdirOnClick prints only with a working printer.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                yazici.yaziciBagli =true;
                Toast.makeText(getApplicationContext(),"Yazıcıya Bağlanıldı",Toast.LENGTH_LONG).show();
            }
        });


    }
    /**
     * Closes the Bluetooth socket first, then the network socket; each close method ignores an
     * empty slot.
     */
    private synchronized void closeActiveConnection() {
        closeBlutoothConnection();
        closeNetworkConnection();
    }

    /**
     * Offers two ways to connect at once: the user picks a device in DeviceListActivity, or a
     * printer connects in to the PrinterServer created here.
     */
    public synchronized void waitForConnection() {
        closeActiveConnection();

        // The picker's result arrives in onActivityResult under request code 0.
        startActivityForResult(new Intent(this, DeviceListActivity.class), 0);

        try {
            // If the server cannot be created, the error is only logged and the picker remains the
            // only path.
            yazici.mPrinterServer = new PrinterServer(new PrinterServerListener() {

                @Override
                public void onConnect(Socket socket) {
                    Log.d(TAG, "Accept connection from " + socket.getRemoteSocketAddress().toString());

                    // Stop waiting for connection
                    finishActivity(0);

                    // Store socket
                    yazici.mPrinterSocket = socket;

                    // Init printer object
                    try {
                        // An incoming printer connection closes the picker with finishActivity(0)
                        // and is then initialised like an outgoing one.
                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();
                        initPrinter(in, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        error( getString(R.string.msg_failed_to_init) + ". " + e.getMessage() , yazici.mRestart);
                    }
                }
            });
        }catch (IOException c){
            c.printStackTrace();
        }
    }
}
