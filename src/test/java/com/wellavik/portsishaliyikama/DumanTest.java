package com.wellavik.portsishaliyikama;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DumanTest {
    @Test
    public void ayarlarAcilir() {
        Ayarlar a = Robolectric.buildActivity(Ayarlar.class).setup().get();
        assertEquals("Araç Plakası", ((EditText) a.findViewById(R.id.txtPlaka)).getText().toString());
    }
}
