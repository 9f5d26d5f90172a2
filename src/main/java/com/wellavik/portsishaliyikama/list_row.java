package com.wellavik.portsishaliyikama;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class list_row extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_row);
    }
}
