// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): převod hodnoty grafu na text
// popisku; potomci přepisují getFormattedValue.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return new DecimalFormat("#,##0.##").format(value);
    }
}
