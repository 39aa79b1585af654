// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): jedna hodnota grafu (x, y)
// s libovolnými připojenými daty, která se vrací při výběru.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    // mění BarData.groupBars při seskupení sloupců
    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
