// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): převádí dotyky na grafu na výběr
// hodnoty (klepnutí) a na volání OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE, DRAG, FLING, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS
    }

    private final Chart<?> chart;
    private final GestureDetector detector;
    private ChartGesture posledniGesto = ChartGesture.NONE;

    public ChartTouchListener(Chart<?> chart) {
        this.chart = chart;
        this.detector = new GestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        OnChartGestureListener l = chart.getOnChartGestureListener();
        int akce = me.getActionMasked();
        if (akce == MotionEvent.ACTION_DOWN) {
            posledniGesto = ChartGesture.NONE;
            if (l != null) l.onChartGestureStart(me, posledniGesto);
        }
        detector.onTouchEvent(me);
        if ((akce == MotionEvent.ACTION_UP || akce == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(me, posledniGesto);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    // klepnutí vybere hodnotu pod prstem (pokud ji sada dovoluje vybrat), pak ohlásí gesto
    @Override
    public boolean onSingleTapUp(MotionEvent me) {
        posledniGesto = ChartGesture.SINGLE_TAP;
        Highlight h = chart.getHighlightByTouchPoint(me.getX(), me.getY());
        ChartData<?> data = chart.getData();
        // A tap on the value that is already selected selects it again here, while the library
        // clears the selection in that case.
        if (data != null && (h == null || data.getDataSets().get(h.getDataSetIndex()).isHighlightEnabled())) {
            chart.highlightValue(h, true);
        }
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) l.onChartSingleTapped(me);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent me) {
        posledniGesto = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) l.onChartDoubleTapped(me);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent me) {
        posledniGesto = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) l.onChartLongPressed(me);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging only reports the movement to the listener and never pans the chart, unlike the
        // library's bar and line touch listener, which moves the viewport.
        posledniGesto = ChartGesture.DRAG;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) l.onChartTranslate(e2, -distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        posledniGesto = ChartGesture.FLING;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) l.onChartFling(e1, e2, velocityX, velocityY);
        return true;
    }
}
