// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): společný základ grafů s osami
// (sloupcový, vodorovný sloupcový, spojnicový) – rozsah os, popisky, mřížka a převod hodnot na pixely.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisChart<T extends ChartData<?>> extends Chart<T> {

    private static final int LEVA = 0, HORNI = 1, PRAVA = 2, DOLNI = 3;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean pinchZoom = false;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = false;
    // zobrazený rozsah os, spočítá rozvrhnout()
    protected float xMin, xMax, yMin, yMax;

    // popisky jedné osy: poloha (hodnota na ose) a text
    private final List<Float> poziceX = new ArrayList<>(), poziceL = new ArrayList<>(), poziceP = new ArrayList<>();
    private final List<String> textyX = new ArrayList<>(), textyL = new ArrayList<>(), textyP = new ArrayList<>();

    public AxisChart(Context context) {
        super(context);
    }

    public AxisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // přiblížení graf neumí, hodnoty se jen uchovají
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * Only stored, like pinch zoom; in MPAndroidChart turning scaling off stops touch zooming,
     * which this stub never does anyway.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    // vodorovný graf má osu x svisle a hodnoty vodorovně
    protected boolean isHorizontal() {
        return false;
    }

    // o kolik rozšířit rozsah x kolem dat (polovina sloupce)
    protected float okrajX() {
        return 0f;
    }

    // sloupce vycházejí z nuly, ta musí být v rozsahu
    protected boolean odNuly() {
        return false;
    }

    // výchozí úroveň hodnot (od ní rostou sloupce a animace)
    protected float zaklad() {
        return Math.max(yMin, Math.min(0f, yMax));
    }

    /** Pixelová poloha hodnoty (x, y) v ploše dat. */
    protected float[] naPixely(float x, float y) {
        float fx = (x - xMin) / (xMax - xMin);
        float fy = (y - yMin) / (yMax - yMin);
        return isHorizontal()
                ? new float[]{content.left + fy * content.width(), content.bottom - fx * content.height()}
                : new float[]{content.left + fx * content.width(), content.bottom - fy * content.height()};
    }

    @Override
    protected void rozvrhnout() {
        super.rozvrhnout();
        spocitatRozsah();
        popiskyX();
        popiskyY(axisLeft, poziceL, textyL);
        popiskyY(axisRight, poziceP, textyP);
        odsadit(xAxis, stranaX(), textyX);
        odsadit(axisLeft, isHorizontal() ? HORNI : LEVA, textyL);
        odsadit(axisRight, isHorizontal() ? DOLNI : PRAVA, textyP);
    }

    private int stranaX() {
        boolean dole = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        return isHorizontal() ? (dole ? LEVA : PRAVA) : (dole ? DOLNI : HORNI);
    }

    private void spocitatRozsah() {
        float x0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y0 = Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (DataSet<?> sada : data.getDataSets()) {
            for (Entry e : sada.getValues()) {
                x0 = Math.min(x0, e.getX());
                x1 = Math.max(x1, e.getX());
                y0 = Math.min(y0, e.getY());
                y1 = Math.max(y1, e.getY());
            }
        }
        if (x0 > x1) {
            x0 = 0; x1 = 1; y0 = 0; y1 = 1;
        }
        if (odNuly()) {
            y0 = Math.min(y0, 0f);
            y1 = Math.max(y1, 0f);
        }
        float rozsah = (y1 > y0) ? y1 - y0 : Math.max(Math.abs(y1), 1f);
        // Only the left axis's minimum, maximum and spacing set the value range, and the right
        // axis reuses it for its labels; in MPAndroidChart each Y axis computes its own range from
        // the data sets bound to it.
        yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? y1 + rozsah * axisLeft.getSpaceTop() / 100f : axisLeft.getAxisMaximum();
        yMin = !Float.isNaN(axisLeft.getAxisMinimum()) ? axisLeft.getAxisMinimum()
                : (odNuly() && y0 >= 0) ? y0 : y0 - rozsah * axisLeft.getSpaceBottom() / 100f;
        xMin = Float.isNaN(xAxis.getAxisMinimum()) ? x0 - okrajX() : xAxis.getAxisMinimum();
        xMax = Float.isNaN(xAxis.getAxisMaximum()) ? x1 + okrajX() : xAxis.getAxisMaximum();
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
    }

    // popisky osy x: po kroku (granularity) na celých násobcích, jinak labelCount rovnoměrně
    private void popiskyX() {
        poziceX.clear();
        textyX.clear();
        float rozsah = xMax - xMin;
        boolean podleKroku = xAxis.isGranularityEnabled() && !xAxis.isForceLabelsEnabled();
        float krok = podleKroku ? Math.max(xAxis.getGranularity(), rozsah / 100f) : rozsah / (xAxis.getLabelCount() - 1);
        float start = podleKroku ? (float) Math.ceil(xMin / krok) * krok : xMin;
        float posun = xAxis.isCenterAxisLabelsEnabled() ? krok / 2 : 0f;
        for (int i = 0; start + i * krok + posun <= xMax + krok / 1000f; i++) {
            float hodnota = start + i * krok;
            poziceX.add(hodnota + posun);
            textyX.add(xAxis.getValueFormatter().getFormattedValue(hodnota));
        }
    }

    private void popiskyY(YAxis osa, List<Float> pozice, List<String> texty) {
        pozice.clear();
        texty.clear();
        for (int i = 0; i < osa.getLabelCount(); i++) {
            // Labels sit at exactly labelCount evenly spaced values with no rounding, whereas
            // MPAndroidChart rounds the interval to a tidy number unless labels are forced.
            float hodnota = yMin + i * (yMax - yMin) / (osa.getLabelCount() - 1);
            pozice.add(hodnota);
            texty.add(osa.getValueFormatter().getFormattedValue(hodnota));
        }
    }

    // ubere z plochy dat místo pro popisky osy na dané straně
    private void odsadit(AxisBase osa, int strana, List<String> texty) {
        if (!osa.isEnabled() || !osa.isDrawLabelsEnabled() || texty.isEmpty()) return;
        paint.setTextSize(dp(osa.getTextSize()));
        float misto;
        if (strana == LEVA || strana == PRAVA) {
            misto = 0;
            for (String text : texty) misto = Math.max(misto, paint.measureText(text));
            misto += dp(5 + osa.getXOffset());
        } else {
            misto = paint.getTextSize() + dp(5 + osa.getYOffset());
        }
        if (strana == LEVA) content.left += misto;
        else if (strana == PRAVA) content.right -= misto;
        else if (strana == HORNI) content.top += misto;
        else content.bottom -= misto;
    }

    @Override
    protected void kreslitData(Canvas c) {
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            c.drawRect(content, paint);
        }
        kreslitOsu(c, xAxis, stranaX(), poziceX, textyX, true);
        kreslitOsu(c, axisLeft, isHorizontal() ? HORNI : LEVA, poziceL, textyL, false);
        kreslitOsu(c, axisRight, isHorizontal() ? DOLNI : PRAVA, poziceP, textyP, false);
        kreslitHodnoty(c);
    }

    protected abstract void kreslitHodnoty(Canvas c);

    private void kreslitOsu(Canvas c, AxisBase osa, int strana, List<Float> pozice, List<String> texty, boolean jeX) {
        if (!osa.isEnabled()) return;
        boolean bocni = strana == LEVA || strana == PRAVA;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(osa.getTextSize()));
        paint.setStrokeWidth(dp(0.7f));
        paint.setTextAlign(strana == LEVA ? Paint.Align.RIGHT : strana == PRAVA ? Paint.Align.LEFT : Paint.Align.CENTER);
        float mezera = dp(3 + (bocni ? osa.getXOffset() : osa.getYOffset()));
        for (int i = 0; i < pozice.size(); i++) {
            float[] bod = jeX ? naPixely(pozice.get(i), yMin) : naPixely(xMin, pozice.get(i));
            float p = bocni ? bod[1] : bod[0];
            if (osa.isDrawGridLinesEnabled()) {
                // Grid, label and axis-line colours are fixed here; the axis's own colour
                // settings, which MPAndroidChart uses, are not read.
                paint.setColor(0xFFDDDDDD);
                if (bocni) c.drawLine(content.left, p, content.right, p, paint);
                else c.drawLine(p, content.top, p, content.bottom, paint);
            }
            if (osa.isDrawLabelsEnabled()) {
                paint.setColor(Color.DKGRAY);
                float x = strana == LEVA ? content.left - mezera : strana == PRAVA ? content.right + mezera : p;
                float y = strana == HORNI ? content.top - mezera : strana == DOLNI ? content.bottom + mezera + paint.getTextSize()
                        : p + paint.getTextSize() / 3;
                c.drawText(texty.get(i), x, y, paint);
            }
        }
        if (osa.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            if (strana == LEVA) c.drawLine(content.left, content.top, content.left, content.bottom, paint);
            else if (strana == PRAVA) c.drawLine(content.right, content.top, content.right, content.bottom, paint);
            else if (strana == HORNI) c.drawLine(content.left, content.top, content.right, content.top, paint);
            else c.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }
}
