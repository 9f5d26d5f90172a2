/*
 * Shows the details of the current caller, taken from arayanBilgi, in a themed AlertDialog and
 * lets the user either close it or create an order for that customer. Choosing Sipariş Al starts
 * mThread2, which queues a yeniSiparis request with the login hash and the caller's customer ID.
 * The response and error listeners post message 0 or 1 to a Handler on the UI thread. On 0 the
 * activity finishes and home_page is brought up; on 1 a toast appears and the dialog is shown
 * again.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAlertDialog extends Activity {


    AlertDialog alertDialog;
    mThread2 thread2;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // diyalog kutusunun başlığını kaldırıyoruz.

        // ContextThemeWrapper applies the myDialog style to the dialog without changing the
        // activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog))

                .setMessage("Adres : " + arayanBilgi.getAdres1() + " / " + arayanBilgi.getBolge() + "\n" + arayanBilgi.getAciklama())

                .setTitle("Ad Soyad : " + arayanBilgi.getAdi())

                .setIcon(R.drawable.alerticon)

                .setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
                    // Closing also finishes this activity, which exists only to host the dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        degiskenler.hash = degiskenler.hash.toString();
                        finish();
                        alertDialog.dismiss();
                        alertDialog.hide();
                    }
                })
                .setPositiveButton("Sipariş Al", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // AlertDialog buttons dismiss the dialog when clicked, which is why the
                        // handler has to show it again after a failed order.
                        thread2 = new mThread2();
                        thread2.start();
                    }

                });


        // Set before the dialog appears, so degiskenler.musteriID names the caller even when no
        // order is placed.
        degiskenler.musteriID = arayanBilgi.getMusteriID();

        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    // Thread that sends the new order request
    private class mThread2 extends Thread {

        // Empty constructor for the thread class
        public mThread2()
        {

        }
        // Handler that closes the dialog and returns to the home page once the order is
        // confirmed; message 1 is a failed request, after which the dialog is shown again.
        private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Log.i("transfer hata kodu3", "id: " + arayanBilgi.getMusteriID());
                thread2.interrupt();
                // msg.what 1 comes only from the error listener; any other value, in practice 0
                // from the response listener, is treated as a placed order.
                if (msg.what == 1) {
                    Toast.makeText(MyAlertDialog.this,"Sipariş alınamadı.",Toast.LENGTH_SHORT).show();
                    alertDialog.show();
                    return;
                }
                finish();
                alertDialog.dismiss();
                finish();

                Intent intentObj = new Intent(Intent.ACTION_MAIN);
                intentObj.setClass(MyAlertDialog.this, home_page.class);
                // With CLEAR_TOP, an existing home_page in the task is brought forward and the
                // activities above it are closed instead of stacking another copy.
                intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentObj);
                Toast.makeText(MyAlertDialog.this,"Siparişiniz Alınmıştır...",Toast.LENGTH_SHORT).show();

            }
        };

        // this run method gets performed in a thread
        public void run() {

            Log.d("idsi",arayanBilgi.getMusteriID());
            Log.d("musidsi",degiskenler.musteriID);

            // The thread object is built in the button click on the UI thread, so its Handler
            // delivers to the main looper. Only spaces in this URL are replaced by %20; the hash
            // and ID are otherwise inserted verbatim.
            String url = "https://api.example/kurutemizleme.asmx/yeniSiparis?hash="+degiskenler.hash+"&musteriID="+arayanBilgi.getMusteriID();
            url=url.replaceAll(" ","%20");
            JsonArrayRequest request = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response)
                        {

                            // Success does not depend on the array's content: any response that
                            // parses as a JSON array sends message 0.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    response.getJSONObject(i);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            handler.sendEmptyMessage(0);

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    handler.sendEmptyMessage(1);
                }
            });
            AppController.getInstance().addToRequestQueue(request);

            // These logs run right after the request is queued, before any answer; the
            // musteriBilgileri lookup is wrapped so an exception from it only prints a stack trace
            // instead of ending the thread.
            Log.i("transfer hata kodu1", "id: " + degiskenler.musteriID);

            try {
                Log.i("transfer hata kodu2", "id: " + musteriBilgileri.getMusteriID());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


}
