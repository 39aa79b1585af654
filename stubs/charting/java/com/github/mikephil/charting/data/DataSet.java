// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): společný základ datových sad
// (hodnoty, název pro legendu, barvy a vzhled popisků hodnot).
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {

    private final List<T> values;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private ValueFormatter valueFormatter = new ValueFormatter();
    private float valueTextSize = 9f;
    private int valueTextColor = Color.DKGRAY;
    private boolean highlightEnabled = true;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label == null ? "" : label;
        colors.add(0xFF3B7DD8);
    }

    public List<T> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... barvy) {
        colors.clear();
        for (int barva : barvy) colors.add(barva);
    }

    // barvy zadané id zdrojů (R.color...)
    public void setColors(int[] barvyId, Context context) {
        colors.clear();
        for (int id : barvyId) colors.add(context.getResources().getColor(id, context.getTheme()));
    }

    // barva i-té hodnoty; barvy se opakují dokola
    public int getColor(int index) {
        // An empty colour list gives Color.GRAY here, while MPAndroidChart takes the index modulo
        // the list size without this check, so there an empty list fails with a division by zero.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter == null ? new ValueFormatter() : valueFormatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }
}
