/*
 * Binds one order per row: getView reuses the recycled row or inflates row_siparis, fills it from
 * getItem(position), paints it with the order's colour and attaches a new touch listener to the
 * handle. A finger going down on the handle reports the row's current position and view to the
 * Listener. The touch listener returns false, so the event is not consumed and the normal touch
 * handling of the handle and its parents still runs.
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
 * Rows of the order lists: customer, address and region, description, receipt and dates on the
 * order's colour, with a handle that starts a drag.
 */
public class AdapterCustom extends ArrayAdapter<siparisler> {

    public interface Listener {
        void onGrab(int position, RelativeLayout row);
    }

    private final Listener listener;

    /**
     * Resource 0 is passed because getView inflates its own layout. listener must be non-null,
     * since the handle's touch listener calls it without a check.
     */
    public AdapterCustom(Context context, ArrayList<siparisler> siparislers, Listener listener) {
        super(context, 0, siparislers);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RelativeLayout row = (RelativeLayout) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_siparis, parent, false));
        siparisler sip = getItem(position);
        row.setBackgroundColor(sip.getRenk());
        ((TextView) row.findViewById(R.id.txtSipAdi)).setText(sip.getAdi());
        ((TextView) row.findViewById(R.id.txtSipAdres)).setText(sip.getAdres1() + " / " + sip.getBolge());
        ((TextView) row.findViewById(R.id.txtSipAciklama)).setText(sip.getAciklama());
        ((TextView) row.findViewById(R.id.txtSipMakbuz)).setText("Makbuz: " + sip.getMakbuz());
        ((TextView) row.findViewById(R.id.txtSipTarih)).setText("Alış: " + sip.getTarih() + "  Teslim: " + sip.getTeslimTarihi());
        // This listener is set on every bind and replaces the one on a recycled row, so the
        // captured position always matches the item the row now shows.
        row.findViewById(R.id.imgTasi).setOnTouchListener(new View.OnTouchListener() {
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
