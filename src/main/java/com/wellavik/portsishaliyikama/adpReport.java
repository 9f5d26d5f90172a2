/*
 * Shows one lstReports entry per row: getView reuses the recycled row or inflates row_rapor,
 * paints the viewRenk swatch with getReportColor and writes the name and value as given.
 */
package com.wellavik.portsishaliyikama;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the product report: the slice's colour, the product and its total.
 */
public class adpReport extends ArrayAdapter<lstReports> {

    /**
     * Resource 0 is passed because getView inflates row_rapor itself.
     */
    public adpReport(Context context, ArrayList<lstReports> veriler) {
        super(context, 0, veriler);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_rapor, parent, false);
        lstReports rapor = getItem(position);
        row.findViewById(R.id.viewRenk).setBackgroundColor(rapor.getReportColor());
        ((TextView) row.findViewById(R.id.txtRaporAdi)).setText(rapor.getReportName());
        ((TextView) row.findViewById(R.id.txtRaporDeger)).setText(rapor.getReportValue());
        return row;
    }
}
