/*
 * Checks a typed admin password against degiskenler.Adminpw and records the result in the shared
 * flag degiskenler.pw_iste, closing the screen only on a match so the screen that opened it can
 * read the flag afterwards. sipsil separately sends a GET to the sipsil endpoint with a receipt
 * number and the session hash, and reads neither the reply nor any error.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class Pw_iste extends Activity {
    EditText txtpw;
    Button btnpw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_iste);
        txtpw=(EditText)findViewById(R.id.adminpw);
        btnpw=(Button)findViewById(R.id.Btnadmnpw);
        btnpw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String girilenpw=txtpw.getText().toString();
                // Exact, case-sensitive String.equals comparison with no trimming, so a stray
                // trailing space counts as a wrong password.
                if(girilenpw.equals(degiskenler.Adminpw))
                {
                    degiskenler.pw_iste=true;
                    finish();
                }
                else
                {
                    // On a miss the flag is reset and the screen stays open for another try.
                    degiskenler.pw_iste=false;
                    Toast.makeText(Pw_iste.this,"Sifre Yanlış Girdiniz",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void sipsil(String makbuz){

        // makbuz and hash go into the query string exactly as given.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://mobile-api.example/pos.asmx/sipsil?makbuz="+makbuz+"&hash="+degiskenler.hash, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
