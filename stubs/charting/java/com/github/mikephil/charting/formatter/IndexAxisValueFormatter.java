// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): popisky osy podle indexu
// (hodnota 0 -> první text, 1 -> druhý, ...; mimo seznam prázdný text).
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter extends ValueFormatter {

    private final List<String> popisky;

    public IndexAxisValueFormatter(Collection<String> popisky) {
        this.popisky = new ArrayList<>(popisky);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return (index >= 0 && index < popisky.size()) ? popisky.get(index) : "";
    }
}
