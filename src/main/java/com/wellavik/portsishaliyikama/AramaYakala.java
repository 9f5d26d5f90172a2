/*
 * Reacts to phone-state broadcasts, or to intents carrying a "notification_get_number" extra, by
 * recording the call state and looking the caller's number up in the local SQLite table
 * musteriler. For a ringing call or an idle/notification event it then shows a floating card over
 * other apps with the customer's ID, name, address and number. From the card the user can open the
 * customer record, register an unknown caller, send a price list through WhatsApp, or place an
 * order through a Volley HTTP request started by mThread2. State is shared through static fields
 * of degiskenler, so controls_musteri_id must fill degiskenler.gelenArama before setView reads it.
 */
package com.wellavik.portsishaliyikama;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AramaYakala extends BroadcastReceiver {
    /**
     * Opened in onReceive; controls_musteri_id queries it, so every lookup depends on onReceive
     * having opened it first.
     */
    private SQLiteDatabase database;
    /**
     * Context of the current broadcast; setView and the click handlers use it to inflate the card,
     * get the WindowManager and start activities.
     */
    public Context contextArama;
    /**
     * Caller number as received, possibly with a leading "+9"; that prefix is stripped before the
     * database lookup.
     */
    String number;
    mThread3 thread = null;
    mThread2 thread2;
    WindowManager windowManager;
    AlertDialog alertDialog;
    /**
     * Kept as a field because the card's click handlers read it later, for example the "urunler"
     * product list for the price message.
     */
    SharedPreferences preferences;
    Gson gson = new Gson();
    /**
     * Built in setView and passed to addView; x and y of 0 place the card at the gravity origin.
     */
    WindowManager.LayoutParams layoutParams;
    TextView txtBilgi,txtBakiye;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first because setView and mThread2 fall back to this context to reach
        // preferences.
        degiskenler.Context = context;
        try {
            // If the database cannot be opened or the table created, the broadcast is dropped;
            // telefon1, telefon2 and gsm are the columns matched against the caller number.
            database = context.openOrCreateDatabase("musteri", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS musteriler (musteriID VARCHAR,adi VARCHAR,telefon1 VARCHAR,telefon2 VARCHAR,gsm VARCHAR,adres1 VARCHAR,bolge VARCHAR)");
        } catch (Exception e) {
            return;
        }
        number = null;
                contextArama = context;
                preferences = PreferenceManager.getDefaultSharedPreferences(contextArama.getApplicationContext());
                // Credentials are refreshed on every broadcast, with "" when a key is missing.
                degiskenler.hash = preferences.getString("hash", "");
                degiskenler.src = preferences.getString("src", "");
                degiskenler.arac = preferences.getString("plaka", "");
                degiskenler.databasekode = preferences.getString("databasekode", "");
                // Two paths: an intent carrying an explicit number skips phone-state handling, and
                // any other intent is treated as a phone-state broadcast.
                if (intent.getExtras().get("notification_get_number") != null) {
                    number = intent.getExtras().get("notification_get_number").toString();

                    Log.d("gelenNum",number.substring(0,2));
                    // After "+9" is removed the number must have at least two characters, and only
                    // numbers starting with "05" are looked up.
                    if(number.replace("+9", "").substring(0,2).equals("05")) {
                        // Setting state 2 makes controls_musteri_id show the card as it does for
                        // an idle phone; for example "+905..." becomes "05..." and passes the
                        // prefix check.
                        degiskenler.aramaKayit = 2;
                        controls_musteri_id(number.replace("+9", ""), context, intent);
                    }
                } else {
                    if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {

                        try {
                            // The logging calls can fail when a state or number extra is absent,
                            // so the catch still reads the number and a logging failure does not
                            // lose it.
                            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                            Log.d("callerInfo", intent.getStringExtra(TelephonyManager.EXTRA_STATE));
                            Log.i("numara", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                        } catch (Exception e) {
                            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        }
                    }
                    if (null == intent)
                        return;
                    String action = intent.getAction();
                    if (!action.equals("android.intent.action.PHONE_STATE")) {
                        return;
                    }

                    if (action != null && intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                        String state = "UNKNOWN";
                        String extraData = null;
                        //Read the call state extra
                        if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
                            extraData = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        }
                        // Without a state extra, aramaKayit keeps whatever value the previous
                        // broadcast left.
                        if (extraData != null) {
                            state = extraData;
                            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                //Assign call status as 0 (it means our call status is RINGING)
                                degiskenler.aramaKayit = 0;
                                Log.d("arama", "Telephone RINGING");
                                Log.d("aramaKayit", String.valueOf(degiskenler.aramaKayit));
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                //Assign call status as 1 (it means the call is off hook)
                                degiskenler.aramaKayit = 1;

                                Log.d("arama", "Telephone OFFHOOK");
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                                //Assign call status as 2 (it means the phone is idle)
                                degiskenler.aramaKayit = 2;
                                Log.d("aramaKayit", String.valueOf(degiskenler.aramaKayit));
                                Log.d("arama", "Telephone IDLE");
                            }
                        }
                    }
                    // The lookup runs for every phone state that carries a number, but
                    // controls_musteri_id only shows the card for states 0 and 2, so an off-hook
                    // call (1) updates gelenArama without a card.
                    if (number != null) {
                        controls_musteri_id(number.replace("+9", ""), context, intent);
                    }
                }
    }

    /**
     * Replaces the shared caller record, fills it from the first matching customer row or with an
     * unregistered placeholder, and for ringing or idle states waits 700 ms and calls setView.
     */
    void controls_musteri_id(String gelen_numara, Context gelenContext, Intent gelenIntent) {
        degiskenler.gelenArama = null;
        degiskenler.gelenArama = new arayanBilgi();
        Cursor cursor;
        try {
             // Placeholders bind the number three times, once per phone column; limit 1 keeps only
             // the first matching customer.
             String selectQuery = "SELECT * FROM musteriler where telefon1=? or telefon2=? or gsm=? limit 1";
             cursor = database.rawQuery(selectQuery, new String[]{gelen_numara, gelen_numara, gelen_numara});
            // When no row matches, the cursor has no current row, so the getString calls below
            // throw and the inner catch builds the unregistered-customer record.
            cursor.moveToFirst();
        } catch (Exception e) {
            System.out.println("Hata Yakalandi " + e.getMessage() + " | blok : " + e.getStackTrace());
            return;
        }
        try {
            int musteriID = cursor.getColumnIndex("musteriID");
            int adi = cursor.getColumnIndex("adi");
            int adres1 = cursor.getColumnIndex("adres1");
            int bolge = cursor.getColumnIndex("bolge");


            try {

                degiskenler.gelenArama.setMusteriID(cursor.getString(musteriID));
                degiskenler.gelenArama.setAdi(cursor.getString(adi));
                degiskenler.gelenArama.setAdres1(cursor.getString(adres1));
                degiskenler.gelenArama.setBolge(cursor.getString(bolge));
                // Copied to degiskenler.musteriID because mThread2 sends that field, not
                // gelenArama, with the order request.
                degiskenler.musteriID = cursor.getString(musteriID);
                degiskenler.gelenArama.setNumber(gelen_numara);

            } catch (Exception e) {
                // No matching customer record
                degiskenler.gelenArama.setMusteriID("0");
                degiskenler.gelenArama.setAdi("Kayıtsız Müşteri");
                degiskenler.gelenArama.setAdres1("");
                degiskenler.gelenArama.setBolge("");
                // "0" is the marker setView and the click handlers check to hide the customer
                // button and switch to registration.
                degiskenler.musteriID = "0";
                degiskenler.gelenArama.setNumber(gelen_numara);
            }
            cursor.close();
            // State 0 is ringing and 2 is idle or a notification number; state 1 (off hook) never
            // shows a card.
            if(degiskenler.aramaKayit==0 || degiskenler.aramaKayit==2) {
                if (degiskenler.aramaKayit==2) {
                    // Credentials are reloaded here so an order placed from the card after the
                    // call uses the current preference values.
                    degiskenler.hash = preferences.getString("hash", "");
                    degiskenler.src = preferences.getString("src", "");
                    degiskenler.arac = preferences.getString("plaka", "");
                    degiskenler.databasekode = preferences.getString("databasekode", "");
                    degiskenler.firsTime=false;
                }
                try {
                    // The pause runs on the thread that called onReceive; an interrupt abandons
                    // the card for this event.
                    Thread.sleep(700L);
                } catch (InterruptedException e) {
                    return;
                }
                // Both branches call setView, so a null context does not change the outcome here.
                if (gelenContext == null) {
                    setView();
                } else {
                    setView();

                }
            }
        } catch (Exception e) {
            return;
        }
    }
    void setView(){
        // Uses the context saved in onReceive rather than contextArama.
        preferences = PreferenceManager.getDefaultSharedPreferences(degiskenler.Context);
        // onReceive stores "" for missing keys, so this reload only happens when hash was never
        // set.
        if(degiskenler.hash==null){
            degiskenler.hash = preferences.getString("hash", "");
            degiskenler.src = preferences.getString("src", "");
            degiskenler.arac = preferences.getString("plaka", "");
        }
        try {
            degiskenler.yapilanIslem = "callerID";
            // Any exception from here on, such as a missing overlay permission at addView, is
            // caught at the end and the card is simply not shown.
            windowManager = (WindowManager) contextArama.getSystemService(Context.WINDOW_SERVICE);
            int LAYOUT_FLAG;
            // A card still on screen from an earlier broadcast is removed before its reference is
            // replaced, so it can be closed.
            if (degiskenler.windowManagerView != null && degiskenler.windowManagerView.getParent() != null) {
                windowManager.removeView(degiskenler.windowManagerView);
            }
            degiskenler.windowManagerView = LayoutInflater.from(contextArama).inflate(R.layout.fragment_caller_id, null);
            // API 26 and later only accept TYPE_APPLICATION_OVERLAY for app overlays; older
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Wrap-content size with FLAG_NOT_FOCUSABLE, so the card does not take key focus from
            // the app or call screen beneath it.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,LAYOUT_FLAG,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.x = 0;
            layoutParams.y = 0;
            TextView txtCallerAd = (TextView) degiskenler.windowManagerView.findViewById(R.id.txtCallerAd);
            txtBilgi = (TextView) degiskenler.windowManagerView.findViewById(R.id.txtBilgi);
            txtBakiye = (TextView) degiskenler.windowManagerView.findViewById(R.id.txtCallerBakiye);
            TextView txtCallerAdres = (TextView) degiskenler.windowManagerView.findViewById(R.id.txtCallerAdres);
            TextView txtCallerPhone = (TextView) degiskenler.windowManagerView.findViewById(R.id.txtCallerPhone);
            ImageView closeCaller = (ImageView)degiskenler.windowManagerView.findViewById(R.id.closeCaller);
            ImageView btnWeb = (ImageView)degiskenler.windowManagerView.findViewById(R.id.btnWeb);
            Button btnCallerKart = (Button)degiskenler.windowManagerView.findViewById(R.id.btnCallerKart);
            Button btnCallerSip = (Button)degiskenler.windowManagerView.findViewById(R.id.btnCallerSip);
            Button btnCallerWpGit = (Button)degiskenler.windowManagerView.findViewById(R.id.btnCallerWpGit);
            Button btnSendFiyat = (Button) degiskenler.windowManagerView.findViewById(R.id.btnSendFiyat);
            // Shown as "ID - name" and "address / region", so an unregistered caller reads "0 -
            // Kayıtsız Müşteri" with an empty address.
            txtCallerAd.setText(degiskenler.gelenArama.getMusteriID() + " - " +degiskenler.gelenArama.getAdi());
            txtCallerAdres.setText(degiskenler.gelenArama.getAdres1() + " / " +degiskenler.gelenArama.getBolge());
            txtCallerPhone.setText(degiskenler.gelenArama.getNumber());
            // For an unregistered caller there is no record to open, so that button and the info
            // text are hidden and the order button becomes a register button.
            if(degiskenler.gelenArama.getMusteriID().equals("0")){
                btnCallerKart.setVisibility(View.GONE);
                txtBilgi.setVisibility(View.GONE);
                btnCallerSip.setText("MÜŞTERİYİ KAYDET");
            }
            btnCallerKart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // musteriID is set before the musteri activity opens; FLAG_ACTIVITY_NEW_TASK
                    // is needed because the start comes from a non-activity context.
                    degiskenler.musteriID = degiskenler.gelenArama.getMusteriID();
                    Intent trIntent = new Intent(String.valueOf(contextArama));
                    trIntent.setClass(contextArama, musteri.class);
                    trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextArama.startActivity(trIntent);
                    windowManager.removeView(degiskenler.windowManagerView);
                    degiskenler.gelenArama=null;
                }
            });
            // The card is removed and gelenArama cleared whether or not the WhatsApp link could be
            // opened.
            btnWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("whatsapp://send?text=Merhaba, Web sitesi için bilgi almak istiyorum.&phone=905550000000"));
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextArama.startActivity(it);
                        windowManager.removeView(degiskenler.windowManagerView);
                        degiskenler.gelenArama=null;
                    } catch (Exception e) {
                        windowManager.removeView(degiskenler.windowManagerView);
                        degiskenler.gelenArama=null;
                    }
                }
            });
            btnSendFiyat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Registered callers are addressed by name; callers with ID "0" get the
                        // generic greeting.
                        String mesaj="*Sayın " +degiskenler.gelenArama.getAdi() + "*\nFirmamızda ait güncel fiyat listesi aşağıda ki gibidir.";
                        if(degiskenler.gelenArama.getMusteriID().equals("0")){
                            mesaj = "*Değerli müşterimiz,*\nFirmamızda ait güncel fiyat listesi aşağıda ki gibidir.";
                        }
                        // "urunler" holds a JSON list of lstProduct; the string "null" is the
                        // default meaning the list was never stored, which leads to the toast.
                        String gelen=preferences.getString("urunler", "null");
                        if(!gelen.equals("null")) {
                            ArrayList<degiskenler.lstProduct> birimler = gson.fromJson(gelen, new TypeToken<ArrayList<degiskenler.lstProduct>>() {
                            }.getType());
                            for (int i = 0; i < birimler.size(); i++) {
                                // Comma decimals are converted before parsing, e.g. "12,50"
                                // becomes 12.5 and is written as "12.5 ₺"; a price that still
                                // fails to parse lands in the catch and shows the same toast.
                                mesaj += "\n*" + birimler.get(i).getUrun() + " - " + Double.parseDouble(birimler.get(i).getFiyat().replace(",", ".")) + " ₺*";
                            }
                            mesaj += "\n*Değerli siparişlerinizi bekler, sağlıklı günler dileriz.*";
                            // "+9" is added back to the stored number, e.g. "05..." becomes
                            // "+905..."; both values are URI-encoded so the "+" and line breaks
                            // survive in the link.
                            Uri uri = Uri.parse("https://api.whatsapp.com/send?text=" + Uri.encode(mesaj) + "&phone=" + Uri.encode("+9" + degiskenler.gelenArama.getNumber()));
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contextArama.startActivity(it);
                            windowManager.removeView(degiskenler.windowManagerView);
                        }
                        else{
                            Toast.makeText(contextArama,"Verileriniz eşitlenmediği için fiyat listesi çekilemedi. Lütfen giriş yapınız.",Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception ex){
                        Toast.makeText(contextArama,"Verileriniz eşitlenmediği için fiyat listesi çekilemedi. Lütfen giriş yapınız.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnCallerWpGit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        windowManager.removeView(degiskenler.windowManagerView);
                        degiskenler.gelenArama=null;
                        Uri uri = Uri.parse("https://api.whatsapp.com/send?text=&phone=9" + degiskenler.gelenArama.getNumber());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextArama.startActivity(it);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Closing removes the card and clears the shared caller record so stale data is not
            // reused.
            closeCaller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    windowManager.removeView(degiskenler.windowManagerView);
                    degiskenler.gelenArama=null;
                }
            });
            btnCallerSip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Unregistered callers go to YeniMusteriKaydi with arama_musteri_kaydi set
                        // to 1; registered ones get an order request through mThread2.
                        if(degiskenler.gelenArama.getMusteriID().equals("0")) {
                            windowManager.removeView(degiskenler.windowManagerView);
                            degiskenler.arama_musteri_kaydi = 1;
                            Intent trIntent = new Intent(String.valueOf(contextArama));
                            trIntent.setClass(contextArama, YeniMusteriKaydi.class);
                            trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contextArama.startActivity(trIntent);
                        }
                        else {
                            thread2 = new mThread2();
                            thread2.start();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // ask for the overlay permission if it has not been granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The settings screen is only opened here; addView below still runs, and without
                // the permission it throws and the catch drops the card for this call.
                if (!Settings.canDrawOverlays(contextArama)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + contextArama.getPackageName()));
                    contextArama.startActivity(intent);
                }
            }
            // Must come last so all texts, visibilities and listeners are set before the card
            // appears.
            windowManager.addView(degiskenler.windowManagerView, layoutParams);
        }catch (Exception e){
            return;
        }

    }
    private void showCustomPopupMenu() {

    }


    /**
     * Clears every field of gelenArama, reloads hash and plate from preferences, then signals its
     * handler, which interrupts the thread held in the thread field.
     */
    private class mThread3 extends Thread {
        /**
         * A no-argument Handler binds to the looper of the thread that constructs mThread3, so
         * handleMessage runs there, not on this thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                    System.out.println("Hata Yakalandi " + e);
                }
            }
        };

        @Override
        public void run() {
            try {
                degiskenler.gelenArama.setMusteriID(null);
                degiskenler.gelenArama.setNumber(null);
                degiskenler.gelenArama.setAciklama(null);
                degiskenler.gelenArama.setBolge(null);
                degiskenler.gelenArama.setAdi(null);
                degiskenler.gelenArama.setAdres1(null);

                synchronized (this) {
                    degiskenler.hash = preferences.getString("hash", "");
                    degiskenler.arac = preferences.getString("plaka", "");
                }
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                System.out.println("Hata Yakalandi " + e);
            }
        }
    }
    /**
     * run queues the order request and returns; the Volley listeners report back through the
     * handler with message 1 for success and 0 for failure.
     */
    private class mThread2 extends Thread {
        /**
         * Created when the order button constructs mThread2, so handleMessage runs on that
         * thread's looper, where removeView and startActivity can be called.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                thread2.interrupt();
                // Message 0 is a failed request: the card stays, so the order can be tried again.
                if (msg.what == 0) {
                    Toast.makeText(contextArama, "Sipariş alınamadı.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the card is removed and the caller record cleared before the delivery
                // list opens.
                degiskenler.gelenArama=null;
                windowManager.removeView(degiskenler.windowManagerView);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intentObj = new Intent(Intent.ACTION_MAIN);
                try {
                    // This one-second wait runs on the handler's thread, delaying the activity
                    // start and toast.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // islemTuru is set before the activity starts; CLEAR_TOP reuses an existing
                // TeslimAlinacaklar instead of stacking a new one.
                degiskenler.islemTuru="TESLİM ALINACAK";
                intentObj.setClass(contextArama, TeslimAlinacaklar.class);
                intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextArama.startActivity(intentObj);
                Toast.makeText(contextArama, "Siparişiniz Alınmıştır...", Toast.LENGTH_SHORT).show();
            }
        };

        @Override
        public void run() {
            try {
                // A hash shorter than five characters, including "", is treated as missing and
                // reloaded from preferences.
                if(degiskenler.hash.length()<5){
                    preferences = PreferenceManager.getDefaultSharedPreferences(degiskenler.Context);
                    degiskenler.hash = preferences.getString("hash", "");
                    degiskenler.arac = preferences.getString("plaka", "");
                }

                Log.d("idsi",degiskenler.gelenArama.getMusteriID());
                Log.d("musidsi",degiskenler.musteriID);
                // The customer ID comes from degiskenler.musteriID, set in controls_musteri_id or
                // by the customer-card button.
                StringRequest getRequest = new StringRequest("https://backend.example/kurutemizleme.asmx/musteriyeSiparisAl?hash=" +
                        degiskenler.hash +
                        "&musteriID=" + degiskenler.musteriID,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                    }
                                    // An interrupted pause still reports success, since the server
                                    // has already answered.
                                    Thread.sleep(500);
                                    handler.sendEmptyMessage(1);
                                } catch (InterruptedException ignored) {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any network or HTTP error becomes message 0, leaving the card on
                                // screen.
                                handler.sendEmptyMessage(0);
                            }
                        }
                );
                // The request goes on the shared AppController queue; its result arrives later
                // through the listeners above.
                AppController.getInstance().addToRequestQueue(getRequest);
                Log.i("transfer hata kodu1", "id: " + degiskenler.musteriID);
                Log.i("transfer hata kodu2", "id: " + musteriBilgileri.getMusteriID());
            } catch (Exception e) {
                // A failure while building or queuing the request is reported the same way as a
                // network error.
                handler.sendEmptyMessage(0);
            }
        }
    }
}
