// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): data koláčového grafu (jedna sada).
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
