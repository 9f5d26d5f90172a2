/*
 * Works like AdapterCustom but for past orders. getView reuses the recycled row or inflates
 * row_gecmis, then writes the receipt, pickup date, amount with TL, delivery state, products and
 * note as text. The background is left as the layout sets it. A down touch on the handle reports
 * the row's position and view to the Listener. Returning false leaves the event unconsumed, so the
 * usual touch handling still runs.
 */
package com.wellavik.portsishaliyikama;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the customer's past orders, with the same drag handle as the order lists.
 */
public class adpHistoryOrder extends ArrayAdapter<gecmisSipDTO> {

    public interface Listener {
        void onGrab(int position, RelativeLayout row);
    }

    private final Listener listener;

    public adpHistoryOrder(Context context, ArrayList<gecmisSipDTO> siparisler, Listener listener) {
        super(context, 0, siparisler);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires row_gecmis's root to be a RelativeLayout, since that view is handed to
        // the Listener.
        final RelativeLayout row = (RelativeLayout) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_gecmis, parent, false));
        gecmisSipDTO sip = getItem(position);
        ((TextView) row.findViewById(R.id.txtGecMakbuz)).setText("Makbuz: " + sip.getMakbuz());
        ((TextView) row.findViewById(R.id.txtGecTarih)).setText("Alış: " + sip.getAlisTarih());
        ((TextView) row.findViewById(R.id.txtGecTutar)).setText("Tutar: " + sip.getTutar() + " TL");
        ((TextView) row.findViewById(R.id.txtGecDurum)).setText("Teslim: " + sip.getTeslimEdildi());
        ((TextView) row.findViewById(R.id.txtGecUrunler)).setText(sip.getUrunler());
        ((TextView) row.findViewById(R.id.txtGecAciklama)).setText(sip.getAciklama());
        // The listener is reattached on each bind, so a recycled row reports its new position, not
        // the one it first held.
        row.findViewById(R.id.imgGecTasi).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onGrab(position, row);
                }
                return false;
            }
        });
        return row;
    }
}
