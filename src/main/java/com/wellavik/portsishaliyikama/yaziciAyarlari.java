/*
 * A screen for choosing the receipt printer from the paired Bluetooth devices. onCreate lists each
 * bonded device as "name - address" in list and listEtiket, and shows list in the fis spinner. The
 * spinner's listener records the chosen index in tiklananPositionFis. cek restores the saved
 * choice from preferences, and yaziciAyarlaOnClick stores the chosen entry, its address and its
 * position. Without a Bluetooth adapter, only a toast is shown.
 */
package com.wellavik.portsishaliyikama;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

public class yaziciAyarlari extends AppCompatActivity {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    EditText txtFirma;
    EditText txtFirmaTel;
    Spinner fis;
    Spinner etiket;
    ArrayAdapter adp;
    String[] arrayim;
    /**
     * Index into list of the spinner's current selection. It stays 0 until the spinner reports a
     * selection.
     */
    int tiklananPositionFis = 0;
    String macAddresFis = "";
    ArrayList list = new ArrayList();
    ArrayList listEtiket = new ArrayList();
    private BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
    private ArrayAdapter fisAdapter;
    private ArrayAdapter etiketAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_yazici_ayarlari);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.setTitle("Yazıcı Ayarları");
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = preferences.edit();
            fis = (Spinner) findViewById(R.id.spnFisYazicilar);
            txtFirma = (EditText) findViewById(R.id.txtFirma);
            txtFirmaTel = (EditText) findViewById(R.id.txtFirmaTel);

            if (bAdapter == null) {
                Toast.makeText(getApplicationContext(), "Bluetooth Not Supported", Toast.LENGTH_SHORT).show();
            } else {
                Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
                // The adapters are created only when at least one device is paired; otherwise
                // fisAdapter stays null.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        String devicename = device.getName();
                        String macAddress = device.getAddress();
                        list.add(devicename + " - " + macAddress);
                        listEtiket.add(devicename + " - " + macAddress);
                    }
                    fisAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, list);
                    etiketAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, listEtiket);
                    fis.setAdapter(fisAdapter);
                }
            }

            fis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    tiklananPositionFis = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            cek();
        } catch (Exception ex) {

        }
    }

    /**
     * The saved address takes priority over the saved position. For example, if fisposition 2 is
     * stored but the matching entry is now at 0, selection 0 is used. With no match, the stored
     * position is kept, and it is applied only if the adapter has that many entries.
     */
    void cek() {
        try {
            String fisyazici = preferences.getString("fisyazici", "");
            int fispos = preferences.getInt("fisposition", 0);
            // The saved printer is found by its address, wherever the paired list now puts it.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().endsWith(" - " + fisyazici)) {
                    fispos = i;
                }
            }

            if (fisAdapter.getCount() > fispos) {
                fis.setSelection(fispos);
            }

        } catch (Exception ex) {
            etiket.setSelection(0);
            fis.setSelection(0);
        }
    }

    public void setlistAdapter(ArrayAdapter adaptor) {
        try {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayim);
            etiket.setAdapter(adapter);
            fis.setAdapter(adapter);
        } catch (Exception ex) {

        }
    }

    public void yaziciAyarlaOnClick(View view) {
        try {
            String fis = this.list.get(tiklananPositionFis).toString();
            // The address is the text after the " - " separator built in onCreate, so "Printer -
            // AA:BB:CC:DD:EE:FF" gives "AA:BB:CC:DD:EE:FF"; cek matches entries by this suffix.
            macAddresFis = this.list.get(tiklananPositionFis).toString().split(" - ")[1];
            editor.putString("fis", fis);
            editor.putString("fisyazici", macAddresFis);
            editor.putInt("fisposition", tiklananPositionFis);
            // commit writes synchronously before the success toast. Any exception, such as from an
            // empty list, shows the failure toast instead.
            editor.commit();
            Toast.makeText(this, "Yazıcı ayarları başarıyla kaydedildi.", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(this, "Yazıcı ayarları kaydedilemedi.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
