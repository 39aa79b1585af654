// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): data spojnicového grafu.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
