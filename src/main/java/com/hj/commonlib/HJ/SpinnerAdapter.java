package com.hj.commonlib.HJ;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Items whose text starts with catPrefix are shown as bold italic, non-selectable category
 * headers.
 */
public class SpinnerAdapter<T> extends ArrayAdapter {
    private int resource;
    private String catPrefix = "*";
    private boolean eCat = false;

    public SpinnerAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        getCustomView(position, view);
        return view;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        getCustomView(position, view);
        return view;
    }
    @Override
    public boolean isEnabled(int position) {
        // Category headers cannot be selected.
        return !isCat(position);
    }

    public void getCustomView(int position, TextView view) {
        String value = getItem(position).toString();
        if (isCat(value)) {
            value = parseCat(value);
            view.setTypeface(view.getTypeface(), Typeface.BOLD_ITALIC);
            // Every non-header item that follows a header in the list is shortened by
            // parseHodnota. The flag is recomputed for each item, so rendering order does not
            // affect the text.
            eCat = true;
        } else {
            view.setTypeface(null, Typeface.NORMAL);
            eCat = hasCatBefore(position);
            if (eCat) {
                value = parseHodnota(value);
            }
        }
        view.setText(value);
    }

    public String getCatPrefix() {
        return catPrefix;
    }

    public void setCatPrefix(String prefix) {
        catPrefix = prefix;
    }

    public boolean isCat(String value) {
        return value.indexOf(catPrefix) == 0;
    }

    public boolean isCat(int position) {
        return isCat(getItem(position).toString());
    }

    private boolean hasCatBefore(int position) {
        for (int i = position - 1; i >= 0; i--) {
            if (isCat(i)) return true;
        }
        return false;
    }

    public String parseCat(String value) {
        if (value.indexOf(catPrefix) == 0) value = value.substring(catPrefix.length());
        return value;
    }

    private String parseHodnota(String value) {
        // For "ABC - name", p is 3, and the substring from p + 3 is "name", which is then passed
        // to FC.capitalize. Text that starts with " - " is left as it is, because p must be
        // greater than zero.
        int p = value.indexOf(" - ");
        if (p > 0) value = FC.capitalize(value.substring(p + 3));
        return value;
    }
}
