// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): spojnicový graf – čára a kroužky
// každé sady; klepnutí vybere nejbližší bod.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends AxisChart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void kreslitHodnoty(Canvas c) {
        float zaklad = zaklad();
        for (int j = 0; j < data.getDataSets().size(); j++) {
            LineDataSet sada = data.getDataSets().get(j);
            List<Entry> hodnoty = sada.getValues();
            // animace podle x odkrývá body postupně
            int pocet = (int) Math.ceil(hodnoty.size() * Math.max(0f, Math.min(1f, phaseX)));
            Path cara = new Path();
            for (int i = 0; i < pocet; i++) {
                Entry e = hodnoty.get(i);
                float[] p = naPixely(e.getX(), zaklad + (e.getY() - zaklad) * phaseY);
                if (i == 0) cara.moveTo(p[0], p[1]);
                else cara.lineTo(p[0], p[1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(sada.getLineWidth()));
            paint.setColor(sada.getColor(0));
            c.drawPath(cara, paint);
            for (int i = 0; i < pocet; i++) {
                Entry e = hodnoty.get(i);
                float[] p = naPixely(e.getX(), zaklad + (e.getY() - zaklad) * phaseY);
                float polomer = dp(sada.getCircleRadius());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(sada.getCircleColor());
                c.drawCircle(p[0], p[1], polomer, paint);
                // A selected point gets a ring around its circle, whereas MPAndroidChart marks the
                // selection with highlight lines across the chart.
                if (jeVybrana(j, e)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(2));
                    c.drawCircle(p[0], p[1], polomer + dp(4), paint);
                }
                kreslitHodnotu(c, sada, e.getY(), p[0], p[1] - polomer - dp(3), Paint.Align.CENTER);
            }
        }
    }

    // nejbližší bod do vzdálenosti 40 dp
    @Override
    protected Highlight najit(float x, float y) {
        Highlight nejblizsi = null;
        // Touches farther than 40 dp from every point select nothing; MPAndroidChart's default
        // maximum highlight distance is far larger.
        float nejmensi = dp(40);
        for (int j = 0; j < data.getDataSets().size(); j++) {
            for (Entry e : data.getDataSets().get(j).getValues()) {
                float[] p = naPixely(e.getX(), e.getY());
                float vzdalenost = (float) Math.hypot(p[0] - x, p[1] - y);
                if (vzdalenost <= nejmensi) {
                    nejmensi = vzdalenost;
                    nejblizsi = new Highlight(e.getX(), e.getY(), j);
                }
            }
        }
        return nejblizsi;
    }
}
