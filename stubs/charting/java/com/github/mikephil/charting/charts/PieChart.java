// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): koláčový graf – výseče barvami sady
// od 12 hodin po směru hodinových ručiček; klepnutí na výseč ji vybere (Highlight x = pořadí výseče).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private static final float START = 270f;

    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private float transparentCircleRadius = 55f;
    private float stredX, stredY, polomer;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // popisky výsečí ukazují podíl v procentech místo hodnoty
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    // průsvitný kruh kolem díry, v procentech poloměru
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    private PieDataSet sada() {
        return data.getDataSets().isEmpty() ? null : data.getDataSets().get(0);
    }

    private float soucet(PieDataSet sada) {
        float soucet = 0;
        for (PieEntry e : sada.getValues()) soucet += Math.abs(e.getY());
        return soucet;
    }

    @Override
    protected void rozvrhnout() {
        super.rozvrhnout();
        PieDataSet sada = sada();
        stredX = content.centerX();
        stredY = content.centerY();
        polomer = Math.min(content.width(), content.height()) / 2 - (sada == null ? 0 : dp(sada.getSelectionShift()));
    }

    @Override
    protected void kreslitData(Canvas c) {
        PieDataSet sada = sada();
        if (sada == null || polomer <= 0) return;
        List<PieEntry> hodnoty = sada.getValues();
        float soucet = soucet(sada);
        if (soucet <= 0) return;
        float uhel = START;
        for (int kolo = 0; kolo < 2; kolo++) {
            for (int i = 0; i < hodnoty.size(); i++) {
                PieEntry e = hodnoty.get(i);
                float vysec = 360f * Math.abs(e.getY()) / soucet * phaseY;
                double stred = Math.toRadians(uhel + vysec / 2);
                if (kolo == 0) {
                    float posun = (highlighted != null && (int) highlighted.getX() == i) ? dp(sada.getSelectionShift()) : 0;
                    float dx = (float) Math.cos(stred) * posun, dy = (float) Math.sin(stred) * posun;
                    RectF ramec = new RectF(stredX - polomer + dx, stredY - polomer + dy, stredX + polomer + dx, stredY + polomer + dy);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(sada.getColor(i));
                    c.drawArc(ramec, uhel, vysec, true, paint);
                    // Slice space is imitated by a white stroke over each slice's edges, whereas
                    // MPAndroidChart leaves an actual angular gap between slices.
                    if (sada.getSliceSpace() > 0) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(dp(sada.getSliceSpace()));
                        paint.setColor(Color.WHITE);
                        c.drawArc(ramec, uhel, vysec, true, paint);
                    }
                } else {
                    // popisky až po všech výsečích: hodnota (či podíl) a pod ní název
                    float r = polomer * (drawHole ? 0.75f : 0.65f);
                    float x = stredX + (float) Math.cos(stred) * r, y = stredY + (float) Math.sin(stred) * r;
                    kreslitHodnotu(c, sada, usePercentValues ? 100f * Math.abs(e.getY()) / soucet : e.getY(), x, y, Paint.Align.CENTER);
                    paint.setColor(sada.getValueTextColor());
                    paint.setTextSize(dp(sada.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    c.drawText(e.getLabel(), x, y + paint.getTextSize() * 1.2f, paint);
                }
                uhel += vysec;
            }
            uhel = START;
            if (kolo == 0 && drawHole) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x66FFFFFF);
                c.drawCircle(stredX, stredY, polomer * transparentCircleRadius / 100f, paint);
                paint.setColor(Color.WHITE);
                // The hole is fixed at half the radius and always white; MPAndroidChart starts
                // from the same 50 percent and white, but lets both be changed.
                c.drawCircle(stredX, stredY, polomer * 0.5f, paint);
            }
        }
    }

    @Override
    protected Highlight najit(float x, float y) {
        PieDataSet sada = sada();
        if (sada == null) return null;
        float soucet = soucet(sada);
        double vzdalenost = Math.hypot(x - stredX, y - stredY);
        if (soucet <= 0 || vzdalenost > polomer || (drawHole && vzdalenost < polomer * 0.5f)) return null;
        float uhel = (float) Math.toDegrees(Math.atan2(y - stredY, x - stredX));
        uhel = ((uhel - START) % 360f + 360f) % 360f;
        float konec = 0;
        for (int i = 0; i < sada.getValues().size(); i++) {
            konec += 360f * Math.abs(sada.getValues().get(i).getY()) / soucet;
            if (uhel < konec) return new Highlight(i, sada.getValues().get(i).getY(), 0);
        }
        return null;
    }

    // u koláče je x výběru pořadí výseče
    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        PieDataSet sada = data == null ? null : sada();
        int i = (int) h.getX();
        return (sada == null || h.getDataSetIndex() != 0 || i < 0 || i >= sada.getValues().size()) ? null : sada.getValues().get(i);
    }

    // legenda koláče: název a barva každé výseče
    @Override
    protected void polozkyLegendy(List<String> popisy, List<Integer> barvy) {
        PieDataSet sada = sada();
        if (sada == null) return;
        for (int i = 0; i < sada.getValues().size(); i++) {
            if (sada.getValues().get(i).getLabel().isEmpty()) continue;
            popisy.add(sada.getValues().get(i).getLabel());
            barvy.add(sada.getColor(i));
        }
    }
}
