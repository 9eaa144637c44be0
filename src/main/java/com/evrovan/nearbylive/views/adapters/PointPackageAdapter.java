package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrovan.nearbylive.data.entities.virtualextras.IPurchasePackage;

import java.util.List;

/**
 * Spinner adapter for purchase packages. Each row, closed or dropped down, shows the package name
 * and its price, e.g. "500 Nearby Live Points - 49.99 USD". Both row layouts have a TextView root.
 */
public class PointPackageAdapter extends ArrayAdapter<IPurchasePackage> {

    public PointPackageAdapter(Context context, int resource, List<IPurchasePackage> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setLabel(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(position, super.getDropDownView(position, convertView, parent));
    }

    private View setLabel(int position, View row) {
        IPurchasePackage item = getItem(position);
        ((TextView) row).setText(item.getName() + " - " + item.getFormattedPrice());
        return row;
    }
}
