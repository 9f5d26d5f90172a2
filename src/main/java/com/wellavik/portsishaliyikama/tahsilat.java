/*
 * Runs the payment screen for one receipt: on start it fetches the receipt totals and the basket
 * from a web service, shows them, and enables the collect button once both have arrived. A tap on
 * that button builds a tagged-text receipt from the basket arrays and totals, sends the amount and
 * payment type to the service, and when that request succeeds prints the receipt if a printer is
 * connected. The printer link is opened from a Bluetooth address or a host[:port] string kept in
 * the default shared preferences. Its socket, protocol adapter, printer and connected flag live in
 * static fields of yazici. Volley replies and the handlers run on the main thread, while
 * connecting and printing run on worker threads started through doJob.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.wellavik.portsishaliyikama.network.PrinterServer;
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

public class tahsilat extends Activity {
/**
 * Payment-type choice read by mThread3 when the receipt is built; no selection at all counts as
 * cash.
 */
RadioGroup odemeSekliRadyo;
	
	/**
	 * Parallel arrays filled by mThread2 from the basket reply: the same index in urunler,
	 * adetler, fiyatlar and olculer describes one basket line. They stay null until that reply
	 * arrives, which keeps the collect button disabled.
	 */
	String[] urunler;
	String[] adetler;
	String[] fiyatlar;
	String[] olculer;
	/**
	 * Totals from the tahsilatBilgileri reply, kept as the server's strings; they may use a comma
	 * as decimal mark, so every parse swaps it for a dot first. tutar stays null until the reply
	 * is handled.
	 */
	String iskonto;
	String tutar;
	/**
	 * Receipt text in tagged form, built by mThread3 and later transliterated and sent to the
	 * printer by printText.
	 */
	String yazdirilacak;
	/**
	 * Sum of the integer quantities of all basket lines, printed in the receipt's total line.
	 */
	int toplamAdet=0;
	String bakiye;
	
	String[] arrayimTeslimAlinan;
	/**
	 * Display lines for lstSepet; sepetGetir clears and refills it on each call.
	 */
	List<String> listSepet = new ArrayList<String>();
	ArrayAdapter adpSepet;
	ListView lstSepet;
	TextView txtTutar,txtBakiye;
    TextView txtTahsilat,txtIskontoOran;
    Button btnTahsilatYap;
	
    private static final String TAG="Yazıcı : ";
	
	private static final String SOAP_ACTION = "http://androidservice.ornekpos.example/tahsilatBilgileri";
	private static final String METHOD_NAME = "tahsilatBilgileri";
	private static final String NAMESPACE = "http://androidservice.ornekpos.example/";
	private static final String URL = "http://androidservice.ornekpos.example/pos.asmx";
	mThread thread;
    mThread2 thread2;
    mThread3 thread3;
    
    
    /**
     * Holds the printer address under the key "fisyazici".
     */
    SharedPreferences preferences;
	SharedPreferences.Editor editor;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tahsilat);
		setTitle("Tahsilat Ekranı");
		
		txtTutar=(TextView)findViewById(R.id.txtSipTutar);
		txtBakiye=(TextView)findViewById(R.id.txtSipBakiye);
		txtTahsilat=(TextView)findViewById(R.id.txtSipTahsilat);
		btnTahsilatYap=(Button)findViewById(R.id.btnTahsilatYap);
		lstSepet=(ListView)findViewById(R.id.lstSepetTahsilat);
		
		// Stays disabled until both the totals and the basket arrays are in; the handlers of
		// mThread and mThread2 each re-enable it only when the other's data is already set.
		btnTahsilatYap.setEnabled(false);
		
		txtIskontoOran=(TextView)findViewById(R.id.txtIskontoOran);
		odemeSekliRadyo=(RadioGroup)findViewById(R.id.radioOdemeSekli);
		
		// mThread fetches the totals and mThread2 the basket arrays for the receipt, while
		// sepetGetir fetches the same basket again to fill the visible list. The three replies may
		// come back in any order.
		thread = new mThread();
	    thread.start();
	    
	    thread2 = new mThread2();
	    thread2.start();
	    sepetGetir();
	    
	    //yazıcıya bağlanıyoruz
	    yazici.mRestart=true;
	    
	    // The discount note is shown only for a positive rate and hidden otherwise.
	    if (degiskenler.iskontoOrani>0) {
	    	txtIskontoOran.setText("%" + degiskenler.iskontoOrani + " iskonto oranı");
	    	txtIskontoOran.setVisibility(View.VISIBLE);
		}else {
	    	txtIskontoOran.setVisibility(View.GONE);
		}
	    
	    // A connection is attempted only when the flag says no printer is ready, so an existing
	    // link is kept when this screen opens again.
	    if(!yazici.yaziciBagli){
	    	burdanBaglan();
	    }
	}
	
	/**Yazıcıya bağlanma işlemlerini yapacak kısım. Bağlı değilse bağlanıyoruz**/
	void burdanBaglan(){
		// Any exception here is swallowed, leaving yaziciBagli false; payments still go through
		// and only the receipt is skipped with a toast.
		try {
			// The flag is cleared first so nothing prints while the old link is torn down;
			// initPrinter sets it back only after a new printer object exists.
			yazici.yaziciBagli=false;
			closePrinterConnection();
			closePrinterServer();
			
			preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        editor = preferences.edit();
	            
	        // The default "BOS" has three characters, so without a saved address the length check
	        // skips connecting. A valid Bluetooth address takes the Bluetooth path; anything else
	        // is treated as host or host:port for TCP.
	        String macAddres = preferences.getString("fisyazici", "BOS");

			if (macAddres.toString().length() > 4) {	            	
	            
		        if (BluetoothAdapter.checkBluetoothAddress(macAddres)) {
		            establishBluetoothConnection(macAddres);
		        } else {
		            establishNetworkConnection(macAddres);
		        }      
			}

		} catch (Exception e) {
		}
	}
	
    /**
     * Fetches the basket and turns each item into one text line; an item whose JSON cannot be read
     * is skipped, and on a network error the list simply stays empty.
     */
    void sepetGetir(){
    	listSepet.clear();
    	final String istekYolu;
        
    	istekYolu = "https://hali.ornekyazilim.example/kurutemizleme.asmx/drySepetGetir?hash=" + degiskenler.hash + "&makbuz=" + degiskenler.makbuz;
                   
         // Making the request for fetching the JSON data    
         JsonArrayRequest request = new JsonArrayRequest(
        		 	istekYolu,
                 new Response.Listener<JSONArray>() {
                     @Override
                     public void onResponse(JSONArray response) {
                         for (int i = 0; i < response.length(); i++) {
                             try {
                                 JSONObject obj = response.getJSONObject(i);
                                 
                                 // With enboy "0" the line shows unit price times count, otherwise
                                 // just the price. Example: kategori "A", urun "B", fiyat "12,5",
                                 // urunAdet "2", enboy "0" gives "A - B - 2 adet - 25.0 TL - 0
                                 // M2".
                                 if (obj.getString("enboy").toString().equals("0")){
                                	 listSepet.add(obj.getString("kategori")+" - "+
                                    		obj.getString("urun")+" - "+
                                    		obj.getString("urunAdet")+" adet - "+                                            
                                            Double.parseDouble(obj.getString("fiyat").toString().replace(",", "."))*Double.parseDouble(obj.getString("urunAdet").toString())+" TL - "+obj.getString("enboy").toString().replace(",", ".")+" M2");
                                 }else{
                                	 listSepet.add(obj.getString("kategori")+" - "+
                                    		obj.getString("urun")+" - "+
                                    		obj.getString("urunAdet")+" adet - "+                                            
                                            Double.parseDouble(obj.getString("fiyat").toString().replace(",", "."))+" TL - "+obj.getString("enboy").toString().replace(",", ".")+" M2");
                                 }
                             }catch (JSONException e) {
                                 e.printStackTrace();
                             }

                         }
                         // The adapter is rebuilt only after all items are added, so the list
                         // appears in one step.
                         setlistAdapter(adpSepet);
                     }
                 }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {

             }
         });
         // Adding request to request queue
         AppController.getInstance().addToRequestQueue(request);
	}

	/**
	 * Creates a fresh adapter over listSepet and attaches it to lstSepet each time it is called.
	 */
	public void setlistAdapter(ArrayAdapter adaptor){
		   adpSepet=new ArrayAdapter<String>(tahsilat.this,R.layout.list_layout, android.R.id.text1, listSepet);
		    lstSepet.setAdapter(adpSepet);
    }

    
    /**
     * Each accepted tap starts a new mThread3, which builds the receipt and posts the payment. A
     * comma is accepted as decimal mark, so "120,5" passes the check as 120.5.
     */
    public void setBtnTahsilatYapOnClick(View view){
    	// An empty or non-numeric amount is refused before the payment is sent.
    	try {
    		Double.parseDouble(txtTahsilat.getText().toString().replace(",", "."));
    	} catch (NumberFormatException e) {
    		Toast.makeText(getApplicationContext(), "Tahsilat tutarını giriniz.", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	thread3 = new mThread3();
	    thread3.start();
    }
    
//yazıcı 	
    private void printText() {
    	                                      
        // doJob runs this body on a worker thread, which keeps the blocking printer write off the
        // main thread.
        doJob(new Runnable() {
            public void run() {
                StringBuffer sb = new StringBuffer();
                                
                // Turkish letters are mapped to ASCII look-alikes, lower case first, then upper
                // case; "Müşteri" becomes "Musteri". The field itself is rewritten, so printing
                // the same receipt again finds nothing left to replace.
                yazdirilacak = yazdirilacak.replace("ç", "c"); 
                
                yazdirilacak = yazdirilacak.replace("ı", "i");
                yazdirilacak = yazdirilacak.replace("ğ", "g");
                yazdirilacak = yazdirilacak.replace("ö", "o");
                yazdirilacak = yazdirilacak.replace("ş", "s");
                yazdirilacak = yazdirilacak.replace("ü", "u");

                yazdirilacak = yazdirilacak.replace("Ç", "C");
                yazdirilacak = yazdirilacak.replace("İ", "I");
                yazdirilacak = yazdirilacak.replace("Ğ", "G");
                yazdirilacak = yazdirilacak.replace("Ö", "O");
                yazdirilacak = yazdirilacak.replace("Ş", "S");
                yazdirilacak = yazdirilacak.replace("Ü", "U");
                // The placeholder is substituted after transliteration, so any Turkish letters in
                // alisTarih (the pickup date the delivery list hands on) reach the printer unchanged.
                yazdirilacak = yazdirilacak.replace("alisTarihii", degiskenler.alisTarih);
                
                sb.append(yazdirilacak);
                
                try {
                    Log.d(TAG, "Print Text");

                    // printTaggedText interprets the {b}, {br}, {reset}, {w} and {h} tags;
                    // feedPaper(110) advances the paper after the text, and flush sends any
                    // buffered data to the device.
                    yazici.mPrinter.printTaggedText(sb.toString());
                    yazici.mPrinter.feedPaper(110);
                    yazici.mPrinter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    error(getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(), yazici.mRestart);
                }
            }
        }, R.string.msg_printing_text);
    }
    
    /**
     * Opens a TCP link to the printer on a worker thread via doJob. Each failure is passed to
     * error and returns before initPrinter, so yaziciBagli stays false.
     */
    private void establishNetworkConnection(final String address) {
        closePrinterServer();
                
        doJob(new Runnable() {
            public void run() {
                Socket s;
                try {
                    // Example: "printer:9101" connects to host printer on port 9101. "printer"
                    // alone, or "printer:abc" with an unparsable port, falls back to 9100.
                    String[] url = address.split(":");
                    int port = 9100;
                    try {
                        if (url.length > 1) {
                            port = Integer.parseInt(url[1]);
                        }
                    } catch (NumberFormatException e) {
                    
                    }
                    s = new Socket(url[0], port);
                    // Keep-alive probes the idle printer link, and TCP_NODELAY sends small print
                    // commands at once instead of holding them for Nagle batching.
                    s.setKeepAlive(true);
                    s.setTcpNoDelay(true);
            
                } catch (UnknownHostException e) {
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                } catch (IOException e) {
                    error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), yazici.mRestart);
                    return;
                }
                
                InputStream in;
                OutputStream out;
                try {
                    Log.d(TAG, "Connect to " + address);
                    // The socket is stored in yazici before its streams are taken, so it stays
                    // reachable there even when the later steps fail.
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
                    return;
                }
            }
        }, R.string.msg_connecting);
    }
    
    /**
     * Opens an RFCOMM link to the printer on a worker thread via doJob. Failures go to error and
     * return, leaving yaziciBagli false.
     */
    private void establishBluetoothConnection(final String address) {
        closePrinterServer();
        
        doJob(new Runnable() {
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // burdanBaglan sends only addresses that passed checkBluetoothAddress here, which
                // getRemoteDevice needs.
                BluetoothDevice device = adapter.getRemoteDevice(address);
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                
                // Discovery is cancelled first because a running discovery slows down or disturbs
                // a new Bluetooth connection.
                adapter.cancelDiscovery();
                
                InputStream in;
                OutputStream out;
                try {
                    Log.d(TAG, "Connect to " + device.getName());
                    // connect blocks until the link is up or fails, which is why this runs on the
                    // worker thread.
                    yazici.mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                    yazici.mBluetoothSocket.connect();                
                    
                    in = yazici.mBluetoothSocket.getInputStream();
                    out = yazici.mBluetoothSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        // The half-open socket is closed on failure; an error while closing is
                        // ignored so the connect error is the one reported.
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
                    return;
                }
            }
        }, R.string.msg_connecting);
    }

    
    private void error(final String text, final boolean reset) {
        if (reset) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {                       
                }
            });
        }
    }
    
    /**
     * Posts the toast to the UI thread so it can be called from worker threads; nothing is shown
     * once the activity is finishing.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Wraps the device streams in a ProtocolAdapter and builds yazici.mPrinter either on protocol
     * channel 1 or directly on the raw streams. Only then does it mark the printer connected on
     * the UI thread.
     */
    protected void initPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {
        yazici.mProtocolAdapter = new ProtocolAdapter(inputStream, outputStream);
            
        if (yazici.mProtocolAdapter.isProtocolEnabled()) {
            // printer channel
            final ProtocolAdapter.Channel channel = yazici.mProtocolAdapter.getChannel(1);
            channel.setListener(mChannelListener);
                
            // Create new event pulling thread 
            new Thread(new Runnable() {
                public void run()  {
                	// The loop ends only when pullEvent throws an IOException; an interrupt is
                	// just logged and polling goes on.
                	while(true) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        
                        try {
                            channel.pullEvent();
                        } catch(IOException e) {
                        	e.printStackTrace();
                            error(e.getMessage(), yazici.mRestart);
                            return;
                        }
                	}
                 }
            }).start();
            // In protocol mode the printer talks through the channel's streams, not the raw ones,
            // so the adapter is kept in between.
            yazici.mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
        	yazici.mPrinter = new Printer(yazici.mProtocolAdapter.getRawInputStream(),
            		yazici.mProtocolAdapter.getRawOutputStream());
        }
        
        // yaziciBagli is set only here, after mPrinter exists, so code that checks the flag before
        // printing finds a printer object.
        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		yazici.yaziciBagli=true;
        		Toast.makeText(getApplicationContext(),"Yazıcıya Bağlanıldı",Toast.LENGTH_LONG).show();
        	}
        });
        
    }
    
    /**
     * Card and barcode events are ignored. Paper, overheating and battery states become toasts,
     * the last two only when the condition is on.
     */
    private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {
        @Override
        public void onReadEncryptedCard() {

        }

        @Override
        public void onReadCard() {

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
            if (state) {
                toast(getString(R.string.msg_overheated));
            }
        }

        @Override
        public void onLowBattery(boolean state) {
            if (state) {
                toast(getString(R.string.msg_low_battery));
            }
        }
    };
    
    /**
     * The field is cleared before close, so a repeated call sees null and closes the server only
     * once. synchronized keeps the read and the clear together.
     */
    private synchronized void closePrinterServer() {
        PrinterServer ps = yazici.mPrinterServer;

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
     * Releases the printer before the protocol adapter whose streams it uses, skipping either one
     * that is null.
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
     * Request code 6 prints the current receipt when a printer is connected. Otherwise it tells
     * the user the operation succeeded without a receipt.
     */
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

        switch(requestCode) { 
        case 6:
        	if (yazici.yaziciBagli) {
        		printText();
			}else {
				Toast.makeText(getApplicationContext(), "İşlem Başarılı. Fakat Yazıcı bağlı olmadığı için fiş yazdırılamadı.", Toast.LENGTH_SHORT).show();
			}
        	break;	
        }
    }    

    /**
     * Switches to the UI thread, prepares a non-cancelable progress dialog whose message comes
     * from resId, and runs job on a new worker thread. The caller returns at once, and job must
     * not touch views directly.
     */
    private void doJob(final Runnable job, final int resId) {
        runOnUiThread(new Runnable() { 
            @Override
            public void run() {
                final ProgressDialog dialog = new ProgressDialog(tahsilat.this);
                
                dialog.setTitle(getString(R.string.title_please_wait));
                dialog.setMessage(getString(resId));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        job.run();
                    }
                });
                t.start();
            }
        });
    }
	
	
	
	/**
	 * Only builds and queues the Volley request; Volley does the network call and delivers the
	 * reply on the main thread after this thread has ended.
	 */
	private class mThread extends Thread {
	    @Override
	    public void run() {
	    	
	    	String istekYolu = "";
            
            istekYolu = "https://hali.ornekyazilim.example/kurutemizleme.asmx/tahsilatBilgileri?hash=" + degiskenler.hash + "&makbuz=" + degiskenler.makbuz;
            // Making the request for fetching the JSON data    
            JsonArrayRequest request = new JsonArrayRequest(
            		istekYolu,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Every object overwrites the three fields, so with several objects
                            // the last one wins. A missing key throws and skips the rest of that
                            // object's fields.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    

                                    tutar=obj.getString("tutar");
                                    bakiye=obj.getString("bakiye");
                                    iskonto=obj.getString("iskonto");
                              
                                   
                                } catch (JSONException e) {
                             	   e.printStackTrace();
                                }

                            }
                            // Signals the handler below, which runs on the main thread, to show
                            // the totals.
                            handler.sendEmptyMessage(0);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	
                }
            });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
	       
	    }
    /**
     * Created while mThread is constructed in onCreate, so it is bound to the main looper and may
     * update views.
     */
    private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        thread.interrupt();		      
	        // Example: tutar "150,5" shows "150.5 TL" in txtTutar and "150.5" as the default
	        // collect amount in txtTahsilat.
	        Double odenecek = Double.parseDouble(tutar.replace(",", ".")); 
	        
	        txtTutar.setText(odenecek.toString()+" TL");
	        txtBakiye.setText(bakiye + " TL");
	        txtTahsilat.setText(odenecek.toString().replace(".00", ""));
	        // Collecting needs the basket too; whichever answer comes last enables the button.
	        btnTahsilatYap.setEnabled(urunler != null);
	    }
	    };
	    

	}

/**
 * Like mThread, only queues the request; the basket arrays are filled when Volley delivers the
 * reply on the main thread.
 */
private class mThread2 extends Thread {
    @Override
    public void run() {
    	try {			
    		final String istekYolu;            
            istekYolu = "https://hali.ornekyazilim.example/kurutemizleme.asmx/drySepetGetir?hash=" + degiskenler.hash + "&makbuz=" + degiskenler.makbuz.toString();
                       
             // Making the request for fetching the JSON data    
             JsonArrayRequest request = new JsonArrayRequest(
            		 	istekYolu,
                     new Response.Listener<JSONArray>() {
                         @Override
                         public void onResponse(JSONArray response) {
                           
                             // The arrays are sized to the reply, so index i of all four belongs
                             // to the i-th item; an unreadable item leaves null entries at its
                             // index.
                             urunler = new String[response.length()];
                             adetler = new String[response.length()];
                             fiyatlar = new String[response.length()];
                             olculer = new String[response.length()];
                             
                             for (int i = 0; i < response.length(); i++) {
                                 try {
                                     JSONObject obj = response.getJSONObject(i);
                                     	urunler[i]=obj.getString("urun").toString();
                                     	adetler[i]=obj.getString("urunAdet");
                                     	fiyatlar[i]=obj.getString("fiyat");
                                     	olculer[i]=obj.getString("enboy");
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }

                             }
                             handler.sendEmptyMessage(0);
                         }
                     }, new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {

                 }
             });
             // Adding request to request queue
             AppController.getInstance().addToRequestQueue(request);
    	} catch (Exception e) {
    		e.printStackTrace();
		}
       // The message is posted from onResponse, once the urunler, adetler, fiyatlar and
       // olculer arrays are filled.
}
/**
 * Bound to the main looper because mThread2 is built in onCreate. Since mThread's handler also
 * runs there, the two button checks cannot interleave, and whichever runs second enables the
 * button.
 */
private Handler handler = new Handler() {
   @Override
   public void handleMessage(Message msg) {
	   thread.interrupt();
	   // The collect button was disabled in onCreate; it is enabled once the totals are in too.
	   btnTahsilatYap.setEnabled(tutar != null);
         
   }
   };
}


/**
 * Builds the receipt from the basket arrays and totals, then queues the payment request. It is
 * started only from the enabled button, so urunler and tutar are already set.
 */
private class mThread3 extends Thread {
    @Override
    public void run() {

    	String odemeTuru = "";
    	int id = odemeSekliRadyo.getCheckedRadioButtonId();
    	// No selection counts as cash; an id that matches none of the three buttons leaves
    	// odemeTuru empty.
    	if (id==-1){
    		odemeTuru="NAKİT";
    	}else{
    		if(id==R.id.rdNakit){
    			odemeTuru="NAKİT";
    		}
    		if(id==R.id.rdHavale){
    			odemeTuru="HAVALE";
    		}
    		if(id==R.id.rdKrediKarti){
    			odemeTuru="KREDİ KARTI";
    		}
    	}
    	
    	
   	// The delivery date is the device's current date as day.month.year.
   	String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
       	
       	// Receipt body in Datecs tagged text ({br}, {b}, {reset}, {w}, {h}), interpreted by
       	// printTaggedText. "alisTarihii" is a placeholder that printText swaps for
       	// degiskenler.alisTarih.
       	yazdirilacak = 	degiskenler.src +
        		 				"{br}" +
        		 				"{reset}" +
        		 				"{b}" +
        		 				"Makbuz      : " + 
        		 				degiskenler.makbuz +
        		 				"{br}{br}{reset}" +
        		 				"{b}" +
        		 				"Müşteri No  : " + 
        		 				musteriBilgileri.getMusteriID() +
        		 				"{br}" +
        		 				"{reset}" +
        		 				"{b}" +
        		 				"Cari Adı    :" +
        		 				musteriBilgileri.getAdi()  +           		 				
        		 				"{br}" +
        		 				"{reset}" +
        		 				"{b}" +
        		 				"Telefon     :" +
        		 				musteriBilgileri.getTelefon1() +
        		 				"{br}" +
        		 				"{reset}" +
        		 				"{b}" +
        		 				"Telefon 2   :" +
        		 				musteriBilgileri.getTelefon2() +
        		 				"{br}" +
        		 				"{reset}" +
        		 				"{b}" +
        		 				"Gsm         :" +
        		 				musteriBilgileri.getGsm() +
        		 				"{br}" +
        		 				"{reset}" +
        		 				"{b}" +
        		 				"Adres       :" +
        		 				musteriBilgileri.getAdres1()+"/"+musteriBilgileri.getBolge()+        		 				       		 			
        		 				
        		 	"{br}" +
	 				"{br}" +
	 				"{reset}" +
	 				"{b}" +
	 				"Alış Tarih  :" +
	 				"alisTarihii" + 
					 "{br}" +
					 "{reset}" +
					 "{b}" +
					 "Teslim Tarih:" +
					 date +
	    			 "{br}{br}" +    			 
	    			 "{reset}" +
	    			 "{w}{h}" +
	    			 "TESLİM EDİLENLER" +
	    			 "{/w}" +
	    			 "{br}{br}" +	    			    
	    			 "{reset}" +
	    			 "{b}" +
	    			 "ÜRÜN       ADET  B.FİYAT  TUTAR" +
	    			 "{br}" +
	    			 "{reset}" +
	    			 "--------------------------------";
        		         
          String Sepeturun = null;
          String Sepetadetim =null;
          String rakam = null;
          Double Sepettutarim = null;
          String yazdirAdet = "";
          
          
       toplamAdet = 0;
       // Each basket line becomes one receipt row: the name padded or cut to 12 columns, the
       // quantity text padded to 8, and the unit price padded to 6 or 7.
       for (int i = 0; i < urunler.length; i++) { 
       	 		Sepeturun = urunler[i].toString();
       	 		
	       	olculer[i].toString();
	   		
	   		// replace removes every ".0", so "2.0" becomes "2"; the result must be a plain integer
	   		// or parseInt below throws.
	   		Sepetadetim= adetler[i].replace(".0", "");
	   		rakam= fiyatlar[i].replace(",", ".");
	  		// toplamAdet is a field, set to 0 before the loop, so each tap counts this basket once.
	  		toplamAdet = toplamAdet + Integer.parseInt(Sepetadetim);
	  		 Sepettutarim = Double.parseDouble(rakam);	       		
      		
      		
      		// The name column is 12 wide: 11 or more characters are cut to 11 plus a space, and
      		// shorter names get spaces up to 12. For example, "Hali" (4 chars) reaches the last
      		// branch and gets 8 spaces.
      		if (Sepeturun.length()>= 11) {
      			yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun.substring(0, 11) + " ";
      		}else if(Sepeturun.length()==10){
      			yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun + "  ";
      		}else if(Sepeturun.length()==9){
      			yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun + "   ";
      		}else if(Sepeturun.length()==8){
      			yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun + "    ";
      		}else if(Sepeturun.length()==7){
      			yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun + "     ";
      		}else if(Sepeturun.length()==6){
      			yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun + "      ";
      		}else if(Sepeturun.length()==5){
      			yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun + "       ";
      		}else{
          		yazdirilacak = yazdirilacak + "{br}" + "{reset}" + "{b}" + Sepeturun + "            ".substring(Sepeturun.length());
      		}
		
			
			
			// adet ve m2'yi boyut karşılaştırması yapıp listede uygun şekilde yazdırıyoruz
			yazdirAdet=Sepetadetim + " Adet";
			
			// Example: "2 Adet" has length 6 and gets two spaces, filling 8 columns; "100 Adet" is
			// already 8 long and gets none.
			if(yazdirAdet.length()==7){
				yazdirilacak =yazdirilacak + yazdirAdet + " ";
			}else if(yazdirAdet.length()==6){
				yazdirilacak =yazdirilacak + yazdirAdet + "  ";
			}else if(yazdirAdet.length()==5){
				yazdirilacak =yazdirilacak + yazdirAdet + "   ";
			}else if(yazdirAdet.length()==4){
				yazdirilacak =yazdirilacak + yazdirAdet + "    ";
			}else if(yazdirAdet.length()==3){
				yazdirilacak =yazdirilacak + yazdirAdet + "     ";
			}
			
			// The price is text with a dot: "12.5" (4 chars) gets three spaces to reach 7 columns,
			// and "9" gets five to reach 6. A price of six or more characters, such as "1250.5",
			// is appended as the parsed Double without padding.
			if(rakam.toString().length() == 5){
				yazdirilacak = yazdirilacak + rakam + "  ";
			}else if(rakam.toString().length() == 4){
				yazdirilacak = yazdirilacak + rakam + "   ";
			}else if(rakam.toString().length() == 3){
				yazdirilacak = yazdirilacak + rakam + "    ";
			}else if(rakam.toString().length() == 2){
				yazdirilacak = yazdirilacak + rakam + "    ";
			}else if(rakam.toString().length() == 1){
				yazdirilacak = yazdirilacak + rakam + "     ";
			}else{
				yazdirilacak = yazdirilacak + Sepettutarim;
			}
       	
        }
         String istekYolu;
       
         // The amount is the trimmed text of txtTahsilat, and odemeTuru comes from the radio
         // selection. The request is queued once the receipt is built; printing waits for its
         // answer.
         istekYolu = "https://hali.ornekyazilim.example/kurutemizleme.asmx/DrytahsilatYap?" + "hash=" + degiskenler.hash 
        		 			+ "&tutar=" + Uri.encode(txtTahsilat.getText().toString().trim())
        		 			+ "&makbuz=" + degiskenler.makbuz
        		 			+ "&odemeTuru=" + Uri.encode(odemeTuru);
         
         // Making the request for fetching the JSON data    
         JsonArrayRequest request = new JsonArrayRequest(
        		 istekYolu,
                 new Response.Listener<JSONArray>() {
                     @Override
                     public void onResponse(JSONArray response) {
                         // Reply objects are only read, not used; any successful reply counts as a
                         // recorded payment and leads to printing.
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
             public void onErrorResponse(VolleyError error) {
                 // Volley calls this on the main thread, so the toast can be shown directly; no
                 // receipt is printed on failure.
                 Toast.makeText(getApplicationContext(), "Tahsilat kaydedilemedi.", Toast.LENGTH_SHORT).show();
             }
         });

         // The remaining balance is the shown balance minus the entered amount; for example, "300
         // TL" and "120" give 180.0.
         Double kalanBakiye = Double.parseDouble(txtBakiye.getText().toString().replace(" TL", "").replace(",", "."))-Double.parseDouble(txtTahsilat.getText().toString().replace(",", "."));
         
         // With a discount, the total line shows the gross (tutar plus iskonto), then the discount
         // and the net taken from txtTutar. For example, tutar "90" and iskonto "10" print 100.0
         // TL, 10 TL and 90.0 TL.
         if(Double.parseDouble(iskonto.replace(",", "."))>0){
             yazdirilacak = yazdirilacak + "{br}" + "{br}" + 
					 "{reset}" + 
					 "--------------------------------" +
					 "{reset}" +
					 "{br}" +
					 "{b}" +
					 "{h}"+ "Toplam " + toplamAdet + " Adet " + (Double.valueOf(tutar.replace(",", ".")) + Double.valueOf(iskonto.replace(",", "."))) +  " TL" +
					 "{br}" + "İskonto   : " + iskonto+ " TL" + "{br}" + "Net Tutar : " + txtTutar.getText().toString()+
					 "{/w}"+ 
					 "{br}" +
					 "{reset}" + 
					 "{b}" +
					 "Tahsil Edilen " + txtTahsilat.getText().toString() + " TL" + "{br}" + "Kalan Bakiye " + kalanBakiye.toString() + " TL" +
					 "{br}";
        }else{
            yazdirilacak = yazdirilacak + "{br}" + "{br}" + 
					 "{reset}" + 
					 "--------------------------------" +
					 "{reset}" +
					 "{br}" +
					 "{b}" +
					 "{h}"+ "Toplam " + toplamAdet + " Adet " + txtTutar.getText().toString() +
					 "{/w}"+ 
					 "{br}" +
					 "{reset}" + 
					 "{b}" +
					 "Tahsil Edilen " + txtTahsilat.getText().toString() + " TL" + "{br}" + "Kalan Bakiye " + kalanBakiye.toString() + " TL" +
					 "{br}";
        }
        
        // The same footer closes every receipt, with blank lines so the text clears the print head
        // before the paper feed.
        yazdirilacak = yazdirilacak + 
				"{br}" +
        		"{reset}" +
        		"{b}" +
				"Teşekkür Ederiz." +
				"{br}" + 
				"Sadece Bilgi Fişidir." +
				"{br}" + 
				"{br}" + 
				"  Ornek Yazilim Ltd." + 
				"{br}" + 
				"     www.ornekyazilim.example" + 
				"{br}" +
				"{br}";
  
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
}

/**
 * Created when mThread3 is constructed in setBtnTahsilatYapOnClick on the main thread, so it runs
 * there and may touch views.
 */
private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		thread.interrupt();
		txtTahsilat.setText("0");
        
	    //Yazıcıya bağlıysa fiş yazdırıyoruz	    			   
		if (yazici.yaziciBagli) {
			// printText transliterates and sends the receipt built above, which is complete
			// because the request was queued only after it.
			printText();
		}else {
			Toast.makeText(getApplicationContext(), "İşlem Başarılı. Fakat Yazıcı bağlı olmadığı için fiş yazdırılamadı.", Toast.LENGTH_SHORT).show();
		}                 
		
	}
};
   
}
	
}
