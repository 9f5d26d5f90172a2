package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Printer chooser opened by bilgiler. Returns the MAC of a tapped paired Bluetooth device, or
 * the typed network address ("host" or "host:port"), in EXTRA_DEVICE_ADDRESS. Back gives
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    ListView lstEslesmis;
    EditText txtAgAdresi;
    // rows holds "name\nMAC" for display; adresler holds the MAC at the same index.
    ArrayList<String> rows = new ArrayList<>();
    ArrayList<String> adresler = new ArrayList<>();
    ArrayAdapter<String> adpCihazlar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        this.setTitle("Yazıcı Seçin");

        lstEslesmis = (ListView) findViewById(R.id.lstEslesmis);
        txtAgAdresi = (EditText) findViewById(R.id.txtAgAdresi);

        eslesmisleriGetir();
        adpCihazlar = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lstEslesmis.setAdapter(adpCihazlar);

        lstEslesmis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sonucDon(adresler.get(position));
            }
        });
    }

    /**
     * Fills the rows with the paired devices; with no Bluetooth the list stays empty.
     */
    void eslesmisleriGetir() {
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter == null) {
            return;
        }
        for (BluetoothDevice device : bAdapter.getBondedDevices()) {
            rows.add(device.getName() + "\n" + device.getAddress());
            adresler.add(device.getAddress());
        }
    }

    public void btnAgBaglanOnClick(View v) {
        String adres = txtAgAdresi.getText().toString().trim();
        if (adres.length() == 0) {
            Toast.makeText(getApplicationContext(), "Yazıcı adresini girin", Toast.LENGTH_SHORT).show();
            return;
        }
        sonucDon(adres);
    }

    void sonucDon(String adres) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, adres);
        setResult(RESULT_OK, intent);
        finish();
    }
}
