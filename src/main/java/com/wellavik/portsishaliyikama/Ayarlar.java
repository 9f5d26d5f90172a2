/*
 * Runs the device sign-in screen. It fills the activation code and plate fields from default
 * SharedPreferences, asks the server for an activation code tied to the device id when none is
 * stored, and requests the runtime permissions the app uses. Pressing the login button starts
 * mThread, which sends the code, plate and device id to the server. The answer fills the shared
 * degiskenler fields and the stored preferences. A Handler on the UI thread then either fetches
 * the product list with urunGetir and opens home_page, or reports that the device is awaiting
 * approval; loginReq keeps a second press from sending another request meanwhile.
 */
package com.wellavik.portsishaliyikama;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Ayarlar extends Activity {

    /**
     * Current login worker; the handler reaches it through this field once the answer arrives.
     */
    mThread thread = null;
    /**
     * True from the moment a login request starts until the handler has processed its answer;
     * btnGirisOnClick refuses to start another thread while it is set.
     */
    boolean loginReq = false;
    /**
     * Keeps the last login hash in its own preferences file, apart from the default preferences
     * the editor below writes to.
     */
    HashSaklayici hashSaklayici = new HashSaklayici();
    SharedPreferences preferences;
    /**
     * Shared by onCreate and the login response, which writes the activation code, plate, database
     * code and hash through it.
     */
    SharedPreferences.Editor editor;

    ProgressDialog pDialog;
    /**
     * Filled by LoadImage in the background; because it is a field, a failed download returns
     * whatever bitmap an earlier download left here.
     */
    Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayarlar);
        setTitle("Kullanıcı Girişi");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // The default texts double as placeholders: when nothing was saved, the fields show these
        // labels, and the activation-code label is compared below to decide whether to ask the
        // server for a code.
        String kullanici = preferences.getString("activationCode","Aktivasyon Kodu");
        String plaka = preferences.getString("plaka","Araç Plakası");
        EditText txtkullaniciAdi = (EditText) findViewById(R.id.txtKullaniciAdi);
        EditText txtplaka = (EditText) findViewById(R.id.txtPlaka);
        txtkullaniciAdi.setText(kullanici);
        txtplaka.setText(plaka);

        // Only a device that has never saved a code queries the server; after a successful login
        // the stored code replaces the placeholder and this lookup is skipped.
        if(kullanici.equals("Aktivasyon Kodu")){
            getActivationCode();
        }

        final View whatsapp;
        whatsapp=findViewById(R.id.buttonWhatsappp);

        whatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens a whatsapp: URI through ACTION_VIEW, so whichever installed app handles
                // that scheme receives it.
                final String url = "whatsapp://send?text=&phone=+900000000000";
                Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

                startActivity(it);
            }
        });

        // Permissions are checked on every creation of the screen; checkPermission decides which
        // ones are actually requested.
        checkPermission();
    }

    /**
     * Makes two independent checks. When external-storage read access is missing, the permission
     * set of requestStoragePermission is requested. Separately, from API 23 on, the user is sent
     * to the overlay settings page if drawing over other apps is not allowed, and READ_CALL_LOG is
     * requested with request code 1 if it is not granted.
     */
    void checkPermission(){
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            Toast.makeText(this, "Gerekli İzinler Alındı", Toast.LENGTH_SHORT).show();

        }
        else {
            requestStoragePermission();
        }

        // Settings.canDrawOverlays and runtime permission requests exist only from API 23 (Android
        // 6.0), hence the version guard.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                String packageName = this.getPackageName();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName));
                this.startActivity(intent);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CALL_LOG},1);
            }


        }

    }

    /**
     * Requests, under request code 100, call log, phone state, Bluetooth, Bluetooth admin, both
     * location permissions and internet access. When the system says a rationale should be shown
     * for READ_PHONE_STATE, an explanation dialog comes first and the request is made only if the
     * user presses ok; cancel just closes the dialog.
     */
    private void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)){
            new AlertDialog.Builder(this).setTitle("Permission needed")
                    .setMessage("Uygulamanın Çalısması İcin İzin Vermeniz Gerekmektedir")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Ayarlar.this, new String[]{Manifest.permission.READ_CALL_LOG,Manifest.permission.READ_PHONE_STATE,Manifest.permission.BLUETOOTH,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.INTERNET},100);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }else {
            ActivityCompat.requestPermissions(Ayarlar.this, new String[]{Manifest.permission.READ_CALL_LOG,Manifest.permission.READ_PHONE_STATE,Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.INTERNET},100);
        }

    }

    /**
     * Click handler with the single View parameter that android:onClick requires; opens
     * yaziciAyarlari.
     */
    public void btnYaziciAyarlariOnclick(View v){ startActivity(new Intent(getApplicationContext(),yaziciAyarlari.class)); }

    /**
     * Downloads every item for the category gelecek with the current login hash and stores the raw
     * response text under the key urunler in default preferences. The removal of the old list is
     * only staged on the editor and is committed together with the new value in onResponse, so a
     * failed request commits nothing and the previous list stays.
     */
    public void urunGetir(String gelecek)
    {
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor mEdit1 = sp.edit();
        mEdit1.remove("urunler");
        // degiskenler.hash must already hold the value from a successful login; the handler calls
        // this only on its success branch.
        String yol = "https://api.example/kurutemizleme.asmx/tumugetir?hash=" + degiskenler.hash + "&gelecek=" + gelecek;
        StringRequest request = new StringRequest(yol, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Gson gson = new Gson();
                gson.toJson(response);
                mEdit1.putString("urunler",response);
                mEdit1.commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    // Builds a 15-digit device id from the character codes of ANDROID_ID
    String getCustomImei(){
        String id="";
        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Each character is replaced by its decimal code and the codes are concatenated: for
        // ANDROID_ID "a0", 'a' gives 97 and '0' gives 48, so id becomes "9748".
        for(int i=0;i<android_id.toString().length();i++){
            char a = android_id.charAt(i);
            int b = (int)a;
            id += b + "";
        }
        // Keeps the first 15 digits, the length of an IMEI; the concatenation must reach 15
        // characters or substring throws. Each hex character code has two or three digits ('0' to
        // '9' are 48 to 57, 'a' to 'f' are 97 to 102), so eight characters already suffice.
        return id.substring(0,15);
    }

    /**
     * Looks up the server-side activation code for this device id and, when the server has one,
     * writes it into the activation code field. Nothing is saved here; the field value is stored
     * only after a successful login. A SecurityException or any other exception while reading the
     * IMEI falls back to getCustomImei.
     */
    void getActivationCode(){
        EditText txtkullaniciAdi = (EditText) findViewById(R.id.txtKullaniciAdi);
        String imei;
        try {
            @SuppressLint("MissingPermission") final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getImei();
        }
        catch(Exception e){
            imei = getCustomImei();
        }

       final  String url = "https://api.example/kurutemizleme.asmx/deviceInfo?deviceID="+imei;

        JsonObjectRequest res = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    // A JSON null comes back from getString as the text "null", so this skips
                    // devices that have no code assigned.
                    if(!obj.getString("activationCode").equals("null"))
                    {
                        txtkullaniciAdi.setText(obj.getString("activationCode").toString());
                    }

                }catch (JSONException e){e.printStackTrace();}
            }

        }, new Response.ErrorListener() {
            // Errors are ignored; the field simply keeps its placeholder text.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        AppController.getInstance().addToRequestQueue(res);
    }


    /**
     * Starts one login at a time; while loginReq is true, a toast asks the user to wait instead.
     */
    public void btnGirisOnClick(View v)
    {

        if(loginReq==false)
        {
            // The thread object is constructed here on the UI thread, so the Handler created in
            // its field initializer is tied to the main looper, and its handleMessage can show
            // toasts and start activities.
            thread = new mThread();
            thread.start();
        }
        else
            Toast.makeText(this,"Giriş yapılıyor lütfen bekleyiniz",Toast.LENGTH_SHORT).show();

    }

    public void btnYaziciAyarlari(View v){startActivity(new Intent(getApplicationContext(),yaziciAyarlari.class));}
    /**
     * Reads and writes the last login hash in the private preferences file named by RefName;
     * getValue returns "gelmedi" when nothing has been saved.
     */
    public class HashSaklayici {

        /**
         * SharedPreferences file and key under which HashSaklayici stores the hash.
         */
        static final String RefName = "Kulizin";
        static final String RefKey = "key";

        public HashSaklayici() {

        }

        /**
         * commit writes synchronously, so the value is on disk when save returns.
         */
        public void save(Context context, String Text) {
            SharedPreferences settings;
            SharedPreferences.Editor editor;
            settings = context.getSharedPreferences(RefName,
                    Context.MODE_PRIVATE);
            editor = settings.edit();
            editor.putString(RefKey, Text);
            editor.commit();

        }

        public String getValue(Context context) {
            String text = "gelmedi";

            SharedPreferences sharedPreferences = context.getSharedPreferences(RefName, Context.MODE_PRIVATE);
            // Get saved data from SharedPreferences
            return (sharedPreferences.getString(RefKey, text));
        }
    }

    // Thread that sends the login request
    private class mThread extends Thread {

        // Empty constructor for the thread class
        public mThread()
        {

        }
        // Handler that processes the result of the login request
        private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Runs once per login, after either response listener sends message 0. It decides
                // only from degiskenler.hash and loginReq, not from the message, and it clears
                // loginReq in both branches so the next press can start a new login.
                Log.d("hash", "length: " + degiskenler.hash.length());
                // Get rid of the thread after it is finished the job...
                thread.interrupt();
                // The response and error listeners set hash to the empty literal for an
                // unregistered device or a failed request, which sends control to the else branch.
                if(degiskenler.hash != "" && loginReq == true){

                    // The product list for the Halı Yıkama category is fetched in the background;
                    // home_page is started without waiting for it.
                    urunGetir("Halı Yıkama");

                    Log.d("hash", "length: " + degiskenler.hash.length());
                    Toast.makeText(getApplicationContext(), "Giriş Başarılı", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(),  home_page.class));
                }
                else{
                    Toast.makeText(getApplicationContext(), "Cihazınız onay aşamasındadır. Kısa bir süre sonra tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
                }

                loginReq = false;

            }
        };

        // this run method gets performed in a thread
        public void run() {

            // Set at the start of run, before the request is built, so a second button press
            // during the round trip only gets the wait toast.
            loginReq=true;

            final EditText txtkullaniciAdi = (EditText) findViewById(R.id.txtKullaniciAdi);
            final EditText txtplaka = (EditText) findViewById(R.id.txtPlaka);
            // The plate is published to degiskenler before the server answers, so it is set even
            // when the login fails.
            degiskenler.arac = txtplaka.getText().toString();
            String imei;
            try {
                @SuppressLint("MissingPermission") final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getImei();
            }
            catch(Exception e){
                imei = getCustomImei();
            }

            String plaka=txtplaka.getText().toString();
            String activation=txtkullaniciAdi.getText().toString();
            // Activation code and plate are percent-encoded with Uri.encode, so spaces or symbols
            // typed by the user stay inside their parameters; versionCode is sent as the fixed
            // value 6.
            final  String url = "https://api.example/kurutemizleme.asmx/RegDevice?activationCode="+Uri.encode(activation)+"&versionCode=6&plate="+Uri.encode(plaka)+"&deviceID="+imei;

            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response)
                {
                    try {
                        // isUserReg above zero marks a registered device. Only then are the
                        // session fields filled and the code, plate, database code and hash
                        // persisted, so the next start shows them and skips the activation lookup.
                        if(response.getInt("isUserReg") > 0){
                            degiskenler.hash = response.getString("hash");
                            degiskenler.Adminpw = response.getString("adminpw");
                            degiskenler.src = response.getString("fisUstBilgi");
                            degiskenler.endMusteriID = response.getString("endCustomerID");
                            degiskenler.databasekode = response.getString("database");

                            EditText txtkullaniciAdi = (EditText) findViewById(R.id.txtKullaniciAdi);
                            EditText txtplaka = (EditText) findViewById(R.id.txtPlaka);
                            editor.putString("activationCode", txtkullaniciAdi.getText().toString());
                            editor.putString("plaka", txtplaka.getText().toString());
                            editor.putString("databasekode",degiskenler.databasekode);
                            editor.putString("hash", degiskenler.hash);
                            editor.commit();
                        }
                        else
                            degiskenler.hash = "";
                    }catch (JSONException e){e.printStackTrace();}
                    // Saved once the answer has set the hash.
                    hashSaklayici.save(Ayarlar.this, degiskenler.hash);

                    // Message 0 hands control to the handler on the UI thread. A JSONException
                    // above is only printed, so this line is still reached, and the handler judges
                    // whatever hash is set at that point.
                    handler.sendEmptyMessage(0);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed request clears the hash, so the handler reports the device as
                    // awaiting approval; the hash stored by HashSaklayici is not touched on this
                    // path.
                    degiskenler.hash = "";
                    handler.sendEmptyMessage(0);

                }
            });
            AppController.getInstance().addToRequestQueue(request);

        }
    }

    /**
     * Downloads a logo from the URL given as the first argument, decoding it off the UI thread
     * while a progress dialog is shown. A decoded image goes into degiskenler.logo; otherwise a
     * toast reports the failure. The dialog is dismissed in both cases.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Ayarlar.this);
            pDialog.setMessage("Logo Yükleniyor");
            pDialog.show();
        }
        protected Bitmap doInBackground(String... args) {
            try {
                // URL.getContent returns an InputStream for image responses; any exception,
                // including a failed cast or a network error, is printed and leaves bitmap as it
                // was.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        // bilgiyi set ettiğimiz yer
        protected void onPostExecute(Bitmap image) {
            if(image != null){
                degiskenler.logo = image;
                pDialog.dismiss();
            }else{
                pDialog.dismiss();
                Toast.makeText(Ayarlar.this, "Logo Çekilemedi!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
