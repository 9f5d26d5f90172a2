/*
 * Marks a receipt as ready for delivery and shows what its basket holds. sepetGetir fetches the
 * basket lines for the receipt typed into makbuzNo and shows them as formatted text rows.
 * btnMakbuzTeslimatOnClick starts mThread, which makes the teslimeHazirla SOAP call off the main
 * thread. mThread then posts to a handler that runs serviseGit and smsGonder on the main thread.
 * serviseGit has to run before smsGonder, because it copies the typed receipt into
 * degiskenler.makbuz, which smsGonder's URL reads.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TeslimeHazirla extends Activity {
    ListView lstSepet;
    ArrayAdapter adpSepet;
    TextView makbuzNo;

    /**
     * Endpoint, namespace and operation name for the ksoap2 call made in mThread.
     */
    private static final String SOAP_ACTION = "http://soap-api.example/teslimeHazirla";
    private static final String METHOD_NAME = "teslimeHazirla";
    private static final String NAMESPACE = "http://soap-api.example/";
    private static final String URL = "https://soap-api.example/pos.asmx";
    mThread thread;
    /**
     * Holds the last donen value read from the SOAP reply. It becomes "0" when the property is
     * present but null, and it keeps its old value when the property is absent or the call throws.
     * Within this class it is only written, never read.
     */
    String donen = "";
    /**
     * Backing list for the basket adapter; sepetGetir refills it on every fetch.
     */
    List<String> listSepet = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teslime_hazirla);

        makbuzNo = (TextView) findViewById(R.id.txtMakbuzNo);
        lstSepet = (ListView) findViewById(R.id.lstSepetHazir);
    }

    /**
     * Takes a View so it can serve as an onClick handler. It starts mThread on the main thread, so
     * its handler runs serviseGit and smsGonder there.
     */
    public void btnMakbuzTeslimatOnClick(View v) {
        thread = new mThread();
        thread.start();
    }

    public void sepetGetir(View v) {
        // The receipt number is read from the text field at the moment of the click.
        String url = "https://backend.example/kurutemizleme.asmx/drySepetGetir?hash=" + degiskenler.hash + "&makbuz=" + makbuzNo.getText().toString();
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Cleared as each answer arrives, so repeated fetches do not stack rows.
                listSepet.clear();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Rows by count and rows by area are shown differently. When enboy is "0",
                        // price is multiplied by count, so fiyat "12,5" with urunAdet "2" shows as
                        // "25.0 TL". When enboy is "3,2", fiyat "12,5" is shown unmultiplied as
                        // "12.5 TL", next to "3.2 M2". Decimal commas are turned into dots before
                        // parsing.
                        if(obj.getString("enboy").toString().equals("0")) {
                            listSepet.add(obj.getString("kategori") + " - " + obj.getString("urun") + " - " + obj.getString("urunAdet") + " adet - " + Double.parseDouble(obj.getString("fiyat").toString().replace(",", ".")) * Double.parseDouble(obj.getString("urunAdet").toString()) + " TL - " + obj.getString("enboy").toString().replace(",", ".") + " M2");
                        } else {
                            listSepet.add(obj.getString("kategori") + " - " + obj.getString("urun") + " - " + obj.getString("urunAdet") + " adet - " + Double.parseDouble(obj.getString("fiyat").toString().replace(",", ".")) + " TL - " + obj.getString("enboy").toString().replace(",", ".") + " M2");
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // A malformed element, or a price or count that is not a number, is
                        // skipped. The rest of the rows are still shown.
                        e.printStackTrace();
                    }
                }
                // Called once, after every row is added, so the list shows the full new contents.
                setlistAdapter(adpSepet);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "Sepet alınamadı.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    public void setlistAdapter(ArrayAdapter adaptor) {
        // Builds a new adapter over listSepet on each call and puts each row in the text1 view of
        // list_layout.
        adpSepet = new ArrayAdapter(this, R.layout.list_layout, android.R.id.text1, listSepet);
        lstSepet.setAdapter(adpSepet);
    }

    void smsGonder() {
        // The URL takes degiskenler.makbuz as it stands at call time, so this must run after
        // serviseGit has set it. Reply elements are read but not used, and errors are ignored.
        String url = "https://backend.example/newService.asmx/DryMusteriSMSGonder?hash=" + degiskenler.hash + "&musteriID=bos&makbuz=" + degiskenler.makbuz + "&tur=3";
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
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

    void serviseGit() {
        // Copies the typed receipt into the shared field before the URL is built, because
        // smsGonder reads that field next.
        degiskenler.makbuz = makbuzNo.getText().toString();
        String url = "https://backend.example/kurutemizleme.asmx/serviseGonder?hash=" + degiskenler.hash + "&makbuz=" + degiskenler.makbuz;
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The success toast shows after the reply is walked; the reply's elements
                // themselves are not used.
                Toast.makeText(getApplicationContext(), "Servise gonderildi", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "Servise gönderilemedi.", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * HttpTransportSE.call blocks on the network, so the SOAP call runs on this worker thread
     * rather than on the main thread.
     */
    private class mThread extends Thread {
        @Override
        public void run() {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("makbuz");
            // makbuzNo is read from this background thread, and its text at that moment is what
            // gets sent.
            pi.setValue(makbuzNo.getText().toString());
            pi.setType(String.class);
            request.addProperty(pi);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("hash");
            pi3.setValue(degiskenler.hash);
            pi3.setType(String.class);
            request.addProperty(pi3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 shape the envelope the way an ASP.NET .asmx service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.debug = true;
            try {
                // Any failure is caught below, including a reply whose body is not a SoapObject,
                // and the handler message is still sent. So serviseGit and smsGonder run whether
                // or not this call succeeded.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                if (response.hasProperty("donen")) {
                    if (response.getPropertyAsString("donen") == null) {
                        donen = "0";

                    } else {
                        donen = response.getPropertyAsString("donen");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }

        /**
         * Created when mThread is constructed, which happens on the main thread, so handleMessage
         * runs there and can touch views.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                thread.interrupt();
                serviseGit();
                smsGonder();
                Toast.makeText(getApplicationContext(), "Sipariş Başarıyla Teslim Listenize Gönderildi.", Toast.LENGTH_SHORT).show();
                // Cleared only after serviseGit has read the field and both requests have been
                // built.
                makbuzNo.setText("");
            }
        };
    }
}
