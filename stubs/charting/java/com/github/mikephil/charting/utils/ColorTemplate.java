// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): připravené palety barev.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            0xFFD9534F, 0xFF3B7DD8, 0xFF4CAF50, 0xFFF0AD4E, 0xFF8E5CC4
    };

    private ColorTemplate() {
    }
}
