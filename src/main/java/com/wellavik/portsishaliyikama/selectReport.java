/*
 * Each button handler starts raporlar or product_report from the application context without
 * finishing this menu.
 */
package com.wellavik.portsishaliyikama;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The reports menu, opened from home behind the admin password.
 */
public class selectReport extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report);
        setTitle("Raporlar");
    }

    public void btnRaporlarOnClick(View v) {
        startActivity(new Intent(getApplicationContext(), raporlar.class));
    }

    public void btnUrunRaporuOnClick(View v) {
        startActivity(new Intent(getApplicationContext(), product_report.class));
    }
}
