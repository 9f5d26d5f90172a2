/*
 * Copies the server's customer list into the local SQLite table musteriler, one page at a time,
 * while the progress dialog in degiskenler is shown. The constructor opens the database and starts
 * mThread, whose run calls controls. controls reads the last stored musteriID and, unless it
 * equals degiskenler.endMusteriID, calls getCustomerResponse; the response handler inserts the
 * rows and calls controls again. The loop ends when the IDs match or any step fails, and each of
 * these ends messages handler, which stops the service, dismisses the dialog and interrupts the
 * thread.
 */
package com.wellavik.portsishaliyikama;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class siparisVarmi extends Service {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Saved to preferences as recentDate on each controls pass.
     */
    String endDate = "";
    private SQLiteDatabase database;
    mThread thread;
    /**
     * All setup happens in the constructor through degiskenler.Context; any failure dismisses the
     * dialog and stops the service.
     */
    public siparisVarmi() {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(degiskenler.Context);
            editor = preferences.edit();
            database = degiskenler.Context.openOrCreateDatabase("musteri", android.content.Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS musteriler (musteriID VARCHAR,adi VARCHAR,telefon1 VARCHAR,telefon2 VARCHAR,gsm VARCHAR,adres1 VARCHAR,bolge VARCHAR)");

            // A positive manuelSknz forces a full resync: the table is emptied and the flag is
            // reset. The empty table then yields the default ID "0", so the download starts from
            // the beginning.
            if (degiskenler.manuelSknz > 0) {
                database.delete("musteriler", null, null);
                degiskenler.manuelSknz = 0;
                database.close();
                database = degiskenler.Context.openOrCreateDatabase("musteri", android.content.Context.MODE_PRIVATE, null);
                thread = new mThread();
                thread.start();
            } else {
                thread = new mThread();
                thread.start();
            }
        } catch (Exception ex) {
            degiskenler.pDialog.dismiss();
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private class mThread extends Thread {
        @SuppressWarnings("ALL")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                siparisVarmi.this.stopSelf();
                degiskenler.pDialog.dismiss();
                siparisVarmi.this.thread.interrupt();
            }
        };

        @SuppressWarnings("ALL")
        private String controls() {
            String ID = "0";
            try {
                String selectQuery = "SELECT Count(*) FROM musteriler";
                Cursor cursor = database.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                Integer.parseInt(cursor.getString(0));
                try {
                    Cursor cursors = database.rawQuery("Select musteriID from musteriler", null);
                    // With no ORDER BY, ID ends as the musteriID of the row the query returns
                    // last; with no rows it stays "0".
                    while (cursors.moveToNext()) {
                        ID = cursors.getString(0);
                    }
                    cursors.close();

                    editor.putString("recentDate", endDate);
                    editor.commit();

                    // Fetch customers after the last stored ID until the server has no newer ones
                    if (ID.isEmpty()) {
                        getCustomerResponse("0");
                    } else if (!degiskenler.endMusteriID.equals(ID)) {
                        getCustomerResponse(ID);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                    cursor.close();
                    return ID;

                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    return "0";
                }
            } catch (Exception ex) {
                handler.sendEmptyMessage(0);
                System.out.println("Hata Yakalandi " + ex.getMessage() + " | blok : " + ex.getStackTrace());
                return "0";
            }
        }

        @SuppressWarnings("ALL")
        private String controls_musteri_id(String gelen_musteriID) {
            String ID = "0";
            try {
                String selectQuery = "SELECT count(*) FROM musteriler where musteriID=?";
                Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(gelen_musteriID)});
                cursor.moveToFirst();
                try {
                    ID = cursor.getString(0);

                    if (ID.isEmpty()) {
                        getCustomerResponse("0");
                    } else if (!degiskenler.endMusteriID.equals(ID)) {
                        getCustomerResponse(ID);
                    }
                    cursor.close();
                    return ID;
                } catch (Exception e) {
                    degiskenler.pDialog.dismiss();
                    thread.interrupt();
                    return "0";
                }
            } catch (Exception ex) {
                degiskenler.pDialog.dismiss();
                siparisVarmi.this.stopSelf();
                System.out.println("Hata Yakalandi " + ex.getMessage() + " | blok : " + ex.getStackTrace());
            }
            return ID;
        }

        @Override
        public void run() {
            try {
                // If controls itself throws, a full download from "0" is started instead.
                Looper.prepare();
                try {
                    controls();
                } catch (Exception e) {
                    getCustomerResponse("0");
                }
            } catch (Exception ex) {
                siparisVarmi.this.stopSelf();
                System.out.println("Hata Yakalandi " + ex.getMessage() + " | blok : " + ex.getStackTrace());
            }
        }

        void getCustomerResponse(String musteriID) {
            // The ID is sent as the limit parameter together with degiskenler.hash.
            String url = "https://api.example:8000/getCustomers?hash=" + degiskenler.hash + "&limit=" + musteriID;
            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            try {
                                // Apostrophes in the name, address and region become spaces. A
                                // failed insert ends the whole sync through handler, and rows
                                // already inserted from this page stay in the table.
                                String sorgu = "INSERT INTO musteriler (musteriID,adi,telefon1,telefon2,gsm,adres1,bolge) values (?,?,?,?,?,?,?)";
                                database.execSQL(sorgu, new Object[]{
                                        obj.getString("musteriID"), obj.getString("adi").replace("'", " "),
                                        obj.getString("telefon1"), obj.getString("telefon2"),
                                        obj.getString("gsm"), obj.getString("adres1").replace("'", " "),
                                        obj.getString("bolge").replace("'", " ")});
                            } catch (Exception ex) {
                                handler.sendEmptyMessage(0);
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The next page is requested only after this page is stored.
                    controls();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Any request error ends the sync the same way as reaching the last ID.
                    handler.sendEmptyMessage(0);
                }
            });

            AppController.getInstance().addToRequestQueue(request);
        }
    }
}
