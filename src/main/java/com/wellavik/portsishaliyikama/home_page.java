package com.wellavik.portsishaliyikama;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class home_page extends AppCompatActivity {
    MediaPlayer mp;
    int adet;
    Button alinacaklar;
    double latitude,longitude;
    private Timer myTimer;
    LocationManager locationManager;
    LocationListener locationListener;
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            //This method runs in the same thread as the UI.
            try{
                if (degiskenler.hash.length()>0) {
                    konumIste();
                    Log.d("GPS", String.valueOf(latitude));
                    if(latitude!=0){
                        String url = "https://laundry-api.example/kurutemizleme.asmx/gps?lat="+latitude+"&lot="+longitude+"&hash="+degiskenler.hash+"&arac="+degiskenler.arac;
                        StringRequest request = new StringRequest(url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            Gson gson = new Gson();
                                            Type listType = new TypeToken<List<okunmamis>>(){}.getType();
                                            List<okunmamis> gelen = gson.fromJson(response, listType);
                                        } catch (JsonSyntaxException e) {

                                        }catch (Exception e){

                                        }

                                    }

                        },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                        AppController.getInstance().addToRequestQueue(request);

                    }
                    String url ="https://pos-api.example/pos.asmx/Dryokunmamis?" + "hash=" + degiskenler.hash;
                    StringRequest request = new StringRequest(url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<okunmamis>>(){}.getType();
                                    List<okunmamis> gelen = gson.fromJson(response, listType);
                                    // Each answer sets the count anew; an empty body counts none.
                                    adet = 0;
                                    int size = gelen == null ? 0 : gelen.size();
                                    for (int i = 0; i < size; i++) {
                                        adet=Integer.parseInt(gelen.get(i).adet.toString());
                                    }
                                    if(adet>0 && mp != null && !isDestroyed()){mp.start();
                                        Toast.makeText(getApplicationContext(),"Yeni Siparişler Var.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                    AppController.getInstance().addToRequestQueue(request);
                }

        }catch (Exception ex){

                }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_home_page);
        alinacaklar=(Button) findViewById(R.id.btnTeslimAlinacaklar);
        mp = MediaPlayer.create(this, R.raw.ses);
        if (Build.MODEL.equals("sdk")) {
            // This is an emulator
            System.exit(0);
        }
        if (degiskenler.firsTime) {
            degiskenler.Context = getApplicationContext();
            degiskenler.firsTime = false;
            degiskenler.pDialog = ProgressDialog.show(this, "Veriler senkronize ediliyor.",
                    getString(R.string.title_please_wait), true,
                    false);
            Intent intent = new Intent(getApplicationContext(), siparisVarmi.class);
            startService(intent);
        }
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 180000);
    }
    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }
    public void konumIste() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The previous tick's listener is removed, so only one stays registered.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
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
        if (checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted
        } else {
            // GPS needs the fine permission; with the coarse one alone the network provider serves.
            String saglayici = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestLocationUpdates(saglayici
                    , 0, 0, locationListener);
            Location lastLocation = locationManager.getLastKnownLocation(saglayici);
            if (lastLocation != null) {
                updateLocationInfo(lastLocation);
            }
        }
    }

    void updateLocationInfo(Location location) {
        try {
            latitude=location.getLatitude();
            longitude=location.getLongitude();
        } catch (Exception e) {

        }
    }
    public void btnYakindaOnClick2(View v){
        if (degiskenler.pw_iste) {
            degiskenler.pw_iste = false;
            startActivity(new Intent(getApplicationContext(), selectReport.class));
        }else{startActivity(new Intent(getApplicationContext(), Pw_iste.class));}
    }

public void btnYakindaOnClick(View v){

}
    public void Yikamadakiler(View v){

        startActivity(new Intent(getApplicationContext(), TeslimeHazirla.class));
    }
    public void btnTumSiparislerOnClick(View v){
        startActivity(new Intent(getApplicationContext(), hepsi.class));
    }
    public void btnTeslimAlinacaklarOnClick(View v) {

        degiskenler.islemTuru="TESLİM ALINACAK";
        startActivity(new Intent(getApplicationContext(), TeslimAlinacaklar.class));
    }
    public void btnTeslimEdileceklerOnClick(View v) {
        degiskenler.islemTuru="TESLİM EDİLECEK";
        startActivity(new Intent(getApplicationContext(), TeslimEdilecekler.class));
    }
    public void btnYeniMusteriKaydiOnClick(View v) {
        startActivity(new Intent(getApplicationContext(), YeniMusteriKaydi.class));
    }
    public void btnMusteriAramaOnClick(View v) {
        startActivity(new Intent(getApplicationContext(), MusteriArama.class));
    }
    public void btnTeslimeHazirlaOnClick(View v) {
        degiskenler.makbuz=null;
        startActivity(new Intent(getApplicationContext(), TeslimeHazirla.class));
    }
    public void btnGunSonuOnClick(View item) {
        degiskenler.hash="";
        startActivity(new Intent(getApplicationContext(), Ayarlar.class));
    }
    public void btnGonSonuOnClick(View v) {
        degiskenler.islemTuru="OZET";
        startActivity(new Intent(getApplicationContext(), gun_ozeti.class));
    }
    public void btnGiderEkleOnClick(View v) {
        startActivity(new Intent(getApplicationContext(), gider_ekle.class));
    }
    @Override
    public void onBackPressed() {
            finish();
    }

    @Override
    protected void onDestroy() {
        // The timer, the location listener and the player live only as long as this screen.
        myTimer.cancel();
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }
}
