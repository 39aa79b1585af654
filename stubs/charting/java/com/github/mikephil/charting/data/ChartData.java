// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): data grafu, tj. jeho datové sady;
// nastavení popisků a výběru se předává všem sadám.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T extends DataSet<?>> {

    private final List<T> dataSets;

    @SafeVarargs
    public ChartData(T... dataSets) {
        // Only copies the sets into a mutable list; unlike MPAndroidChart, no data minimum or
        // maximum is computed.
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T sada : dataSets) sada.setValueFormatter(formatter);
    }

    public void setValueTextSize(float size) {
        for (T sada : dataSets) sada.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T sada : dataSets) sada.setValueTextColor(color);
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T sada : dataSets) sada.setHighlightEnabled(enabled);
    }
}
