// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): popis grafu, kreslí se vpravo dole
// nebo na zadané pozici (v pixelech grafu).
package com.github.mikephil.charting.components;

import android.graphics.PointF;

public class Description extends ComponentBase {

    private String text = "";
    private PointF position = null;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(float x, float y) {
        position = new PointF(x, y);
    }
}
