// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): sloupcový graf – sloupce barvami sad,
// klepnutí na sloupec (kdekoli v jeho pruhu) ho vybere.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends AxisChart<BarData> {

    private boolean drawBarShadow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return getData();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data == null) return;
        data.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    @Override
    protected float okrajX() {
        return data.getBarWidth() / 2;
    }

    @Override
    protected boolean odNuly() {
        return true;
    }

    // obdélník sloupce hodnoty e mezi úrovněmi y0 a y1
    private RectF obdelnik(Entry e, float y0, float y1) {
        float[] a = naPixely(e.getX() - data.getBarWidth() / 2, y0);
        float[] b = naPixely(e.getX() + data.getBarWidth() / 2, y1);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    @Override
    protected void kreslitHodnoty(Canvas c) {
        float zaklad = zaklad();
        for (int j = 0; j < data.getDataSets().size(); j++) {
            BarDataSet sada = data.getDataSets().get(j);
            for (int i = 0; i < sada.getValues().size(); i++) {
                BarEntry e = sada.getValues().get(i);
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    // A fixed translucent black, where MPAndroidChart uses the data set's bar
                    // shadow colour.
                    paint.setColor(0x22000000);
                    c.drawRect(obdelnik(e, yMin, yMax), paint);
                }
                RectF r = obdelnik(e, zaklad, zaklad + (e.getY() - zaklad) * phaseY);
                paint.setColor(sada.getColor(i));
                c.drawRect(r, paint);
                if (jeVybrana(j, e)) {
                    paint.setColor(0x55000000);
                    c.drawRect(r, paint);
                }
                boolean kladna = e.getY() >= zaklad;
                if (isHorizontal()) {
                    kreslitHodnotu(c, sada, e.getY(), kladna ? r.right + dp(3) : r.left - dp(3), r.centerY() + dp(sada.getValueTextSize()) / 3,
                            kladna ? Paint.Align.LEFT : Paint.Align.RIGHT);
                } else {
                    kreslitHodnotu(c, sada, e.getY(), r.centerX(), kladna ? r.top - dp(3) : r.bottom + dp(3 + sada.getValueTextSize()),
                            Paint.Align.CENTER);
                }
            }
        }
    }

    @Override
    protected Highlight najit(float x, float y) {
        for (int j = 0; j < data.getDataSets().size(); j++) {
            for (BarEntry e : data.getDataSets().get(j).getValues()) {
                if (obdelnik(e, yMin, yMax).contains(x, y)) return new Highlight(e.getX(), e.getY(), j);
            }
        }
        return null;
    }
}
