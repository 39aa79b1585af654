// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): datová sada spojnicového grafu
// (čára barvou sady, body kroužky).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private Integer circleColor = null;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    // bez nastavené barvy mají kroužky barvu čáry
    public int getCircleColor() {
        return circleColor != null ? circleColor : getColor(0);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
}
