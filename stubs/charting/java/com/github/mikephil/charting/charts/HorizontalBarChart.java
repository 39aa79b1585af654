// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): vodorovný sloupcový graf –
// osa x svisle (zdola nahoru), hodnoty vodorovně.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
