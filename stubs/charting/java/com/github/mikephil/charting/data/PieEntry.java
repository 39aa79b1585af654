// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): výseč koláčového grafu
// (hodnota je y, popisek se kreslí do výseče a do legendy).
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label == null ? "" : label;
    }

    public String getLabel() {
        return label;
    }
}
