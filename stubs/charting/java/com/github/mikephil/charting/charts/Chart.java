// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting), kterou žádný registr nenabízí:
// společný základ grafů – obyčejný View (ViewGroup bez potomků), který drží data a nastavení a jednoduše je kreslí v onDraw.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    protected T data = null;
    protected Highlight highlighted = null;
    // průběh animace 0..1 (1 = vše nakresleno)
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    // plocha pro data, spočítá ji rozvrhnout()
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Description description = new Description();
    private final Legend legend = new Legend();
    private final RectF legendaPlocha = new RectF();
    private final float[] extraOffsets = new float[4];
    private float dragDecelerationFrictionCoef = 0.9f;
    private OnChartValueSelectedListener selectionListener = null;
    private OnChartGestureListener gestureListener = null;
    private final ChartTouchListener touchListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchListener = new ChartTouchListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    // graf se posouvat nedá, hodnota se jen uchová
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        animovat(durationMillis, easing, true);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animovat(durationMillis, easing, false);
    }

    private void animovat(int durationMillis, Easing.EasingFunction easing, boolean osaX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            if (osaX) phaseX = (float) a.getAnimatedValue();
            else phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    // označí hodnoty bez volání posluchače; null zruší označení
    public void highlightValues(Highlight[] highlights) {
        // Only the first highlight is kept, whereas MPAndroidChart keeps and draws all of them.
        highlighted = (highlights == null || highlights.length == 0) ? null : highlights[0];
        invalidate();
    }

    /** Označí hodnotu (null = nic) a při callListener ohlásí výběr posluchači. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null ? null : getEntryForHighlight(h);
        highlighted = e == null ? null : h;
        invalidate();
        if (callListener && selectionListener != null) {
            if (e == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, h);
        }
    }

    public Entry getEntryByTouchPoint(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        return h == null ? null : getEntryForHighlight(h);
    }

    // hodnota pod bodem (x, y) v pixelech pohledu, nebo null
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (data == null || getWidth() == 0 || getHeight() == 0) return null;
        rozvrhnout();
        return najit(x, y);
    }

    protected abstract Highlight najit(float x, float y);

    protected Entry getEntryForHighlight(Highlight h) {
        if (data == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.getDataSets().size()) return null;
        for (Entry e : data.getDataSets().get(h.getDataSetIndex()).getValues()) {
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }

    protected boolean jeVybrana(int sada, Entry e) {
        return highlighted != null && highlighted.getDataSetIndex() == sada
                && highlighted.getX() == e.getX() && highlighted.getY() == e.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data nothing is drawn, unlike MPAndroidChart, which draws its no-data text.
        if (data == null) return;
        rozvrhnout();
        if (legend.isEnabled()) legenda(canvas);
        if (content.width() > 0 && content.height() > 0) kreslitData(canvas);
        kreslitPopis(canvas);
    }

    protected abstract void kreslitData(Canvas c);

    /** Spočítá plochu dat (content) po odečtení okrajů a legendy; potomci ubírají místo pro popisky os. */
    protected void rozvrhnout() {
        content.set(getPaddingLeft() + dp(5 + extraOffsets[0]), getPaddingTop() + dp(5 + extraOffsets[1]),
                getWidth() - getPaddingRight() - dp(5 + extraOffsets[2]), getHeight() - getPaddingBottom() - dp(5 + extraOffsets[3]));
        if (!legend.isEnabled()) return;
        legendaPlocha.set(content.left, 0, content.right, 0);
        float vyska = legenda(null);
        if (vyska <= 0) return;
        boolean nahore = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        legendaPlocha.top = nahore ? content.top + dp(legend.getYOffset()) : content.bottom - dp(legend.getYOffset()) - vyska;
        legendaPlocha.bottom = legendaPlocha.top + vyska;
        if (nahore) content.top = legendaPlocha.bottom + dp(4);
        else content.bottom = legendaPlocha.top - dp(4);
    }

    // položky legendy: název a barva každé pojmenované sady
    protected void polozkyLegendy(List<String> popisy, List<Integer> barvy) {
        for (DataSet<?> sada : data.getDataSets()) {
            if (sada.getLabel().isEmpty()) continue;
            popisy.add(sada.getLabel());
            barvy.add(sada.getColor(0));
        }
    }

    /** Rozloží legendu do řádků v legendaPlocha, při c != null ji i nakreslí; vrací její výšku. */
    private float legenda(Canvas c) {
        List<String> popisy = new ArrayList<>();
        List<Integer> barvy = new ArrayList<>();
        polozkyLegendy(popisy, barvy);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float ctverec = paint.getTextSize();
        float radek = ctverec + dp(4 + legend.getYEntrySpace());
        List<Integer> rada = new ArrayList<>();
        float sirkaRady = 0;
        int pocetRad = 0;
        for (int i = 0; i <= popisy.size(); i++) {
            float sirka = i < popisy.size() ? ctverec + dp(10) + paint.measureText(popisy.get(i)) : 0;
            boolean zalomit = i == popisy.size() || legend.getOrientation() == Legend.LegendOrientation.VERTICAL
                    || (legend.isWordWrapEnabled() && sirkaRady + sirka > legendaPlocha.width());
            if (zalomit && !rada.isEmpty()) {
                if (c != null) {
                    float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? legendaPlocha.left + dp(legend.getXOffset())
                            : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? legendaPlocha.right - sirkaRady - dp(legend.getXOffset())
                            : legendaPlocha.centerX() - sirkaRady / 2;
                    float y = legendaPlocha.top + pocetRad * radek + dp(2);
                    for (int k : rada) {
                        paint.setColor(barvy.get(k));
                        c.drawRect(x, y, x + ctverec, y + ctverec, paint);
                        paint.setColor(Color.DKGRAY);
                        c.drawText(popisy.get(k), x + ctverec + dp(4), y + ctverec * 0.85f, paint);
                        x += ctverec + dp(10) + paint.measureText(popisy.get(k));
                    }
                }
                pocetRad++;
                rada.clear();
                sirkaRady = 0;
            }
            if (i < popisy.size()) {
                rada.add(i);
                sirkaRady += sirka;
            }
        }
        return pocetRad * radek;
    }

    // popis vpravo dole (nebo na zadané pozici), každý řádek textu zvlášť
    private void kreslitPopis(Canvas c) {
        if (description == null || !description.isEnabled() || description.getText().isEmpty()) return;
        String[] radky = description.getText().split("\n");
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(description.getTextSize()));
        paint.setTextAlign(Paint.Align.RIGHT);
        float vyskaRadku = paint.getTextSize() * 1.2f;
        float x = description.getPosition() != null ? description.getPosition().x
                : getWidth() - getPaddingRight() - dp(5 + description.getXOffset());
        float y = description.getPosition() != null ? description.getPosition().y
                : getHeight() - getPaddingBottom() - dp(5 + description.getYOffset()) - (radky.length - 1) * vyskaRadku;
        for (String radek : radky) {
            c.drawText(radek, x, y, paint);
            y += vyskaRadku;
        }
    }

    // popisek hodnoty podle formátu sady; prázdný text se nekreslí
    protected void kreslitHodnotu(Canvas c, DataSet<?> sada, float hodnota, float x, float y, Paint.Align zarovnani) {
        // Drawn with no check of a per-set draw-values switch, which MPAndroidChart honours before
        // drawing value labels.
        String text = sada.getValueFormatter().getFormattedValue(hodnota);
        if (text == null || text.isEmpty()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sada.getValueTextColor());
        paint.setTextSize(dp(sada.getValueTextSize()));
        paint.setTextAlign(zarovnani);
        c.drawText(text, x, y, paint);
    }

    protected float dp(float hodnota) {
        return hodnota * getResources().getDisplayMetrics().density;
    }
}
