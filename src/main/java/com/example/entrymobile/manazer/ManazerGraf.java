/*
 * Loads one report result from the server through main.getQExt().query and draws it as a pie,
 * line, bar or horizontal bar chart, and most report types also get a table under it. The int
 * typTop given to each constructor decides three things: the chart view and filter fields that
 * nastaveni looks up, the endpoint and query parameters that topNacist.doInBackground builds, and
 * the builder method that onPostExecute calls with the result. nastaveni ends by calling nacist,
 * and every text change in a filter field or swipe refresh calls it again; each call starts a new
 * topNacist task unless the nacitam flag is set. Every builder first passes the result to
 * kontrolGrafuVysledku, which hides and clears the chart and table when no rows came back. Only
 * when that check passes does the builder configure the chart, fill the osaX labels and entries,
 * and write the table. SkupinaGraf carries one line series per kod_firmy run, and DataGraf carries
 * per-entry text that the line charts' tap handler shows.
 */
package com.example.entrymobile.manazer;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.GenColor;
import com.hj.commonlib.HJ.GenTabulka;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManazerGraf
{
    /**
     * Report selectors for typTop. TOPPRODEJ/TOPNAKUP/TOPPOLOZKY differ from their LINE partners
     * by one, and the partners switch nastaveni to the line chart. POHLEDPOSPLAT/ZAVAZKYPOSPLAT
     * differ from their FIRMY partners by one, and the partners add firmy=1 and switch to the
     * per-firm builder. Values not listed here fall through to the pie chart and grafProdejNakup.
     */
    public static final int TOPPRODEJ = 10;
    public static final int TOPPRODEJLINE = 11;
    public static final int TOPNAKUP = 20;
    public static final int TOPNAKUPLINE = 21;
    public static final int TOPPOLOZKY = 30;
    public static final int TOPPOLOZKYLINE = 31;
    public static final int POHLEDPOSPLAT = 40;
    public static final int POHLEDPOSPLATFIRMY = 41;
    public static final int ZAVAZKYPOSPLAT = 50;
    public static final int ZAVAZKYPOSPLATFIRMY = 51;
    public static final int NEVYKRYTEOBJDOSLE = 60;
    public static final int NEVYKRYTEOBJDOSLEODBERATELE = 70;

    /**
     * nastaveni looks up only the one chart field that matches typTop, and the other three stay
     * null. kontrolGrafuVysledku and the click wiring rely on this: they act on the first non-null
     * chart they find.
     */
    private PieChart pieChart = null;
    private HorizontalBarChart barChartHor = null;
    private BarChart barChart = null;
    private LineChart lineChart = null;

    /**
     * Both views are looked up in root by id and are null if the layout lacks them. nastaveni
     * wires the refresh listener only when swipeLayout exists, and topNacist passes swipeLayout to
     * Progress as it is.
     */
    private TableLayout tabulka = null;
    private SwipeRefreshLayout swipeLayout = null;

    /**
     * Filter inputs that topNacist reads when it builds the query. Each one is null if its id is
     * absent from root. etKodFirmy and etKodRady are looked up only for NEVYKRYTEOBJDOSLE and
     * NEVYKRYTEOBJDOSLEODBERATELE.
     */
    private AutoCompleteTextView etDatumOd = null;
    private AutoCompleteTextView etDatumDo = null;
    private AutoCompleteTextView etKodFirmy = null;
    private AutoCompleteTextView etKodRady = null;
    private AutoCompleteTextView etStat = null;
    private AutoCompleteTextView etPocet = null;
    private AutoCompleteTextView etObdobi = null;
    private AutoCompleteTextView etPolozka = null;

    /**
     * Fixed at construction and compared against the constants in nastaveni, doInBackground and
     * onPostExecute. Those three branch lists must stay in step, because each builder uses the
     * chart field that nastaveni assigned for the same value.
     */
    private int typTop = TOPPRODEJ;
    private View root = null;
    /**
     * Supplies string resources, the layout inflater, the action bar, the query service and logout
     * navigation to every part of this class.
     */
    private final MainActivity main;
    /**
     * Set only by its constructor, before nastaveni runs, because nastaveni is where it gets
     * attached to the chart. No member here sets it later.
     */
    private OnChartValueSelectedListener grafClick = null;
    /**
     * While this is true, nacist does nothing. Only the neNacitat constructor and setNacitam
     * change it, so a caller that holds back the first load must clear it and then call nacist
     * itself.
     */
    private boolean nacitam = false;
    /**
     * Optional base query. Every load copies it and then appends the report's own parameters, so a
     * builder set through setUriParametry takes effect on the next nacist.
     */
    private Uri.Builder uriParametry = null;

    public ManazerGraf(View root, MainActivity main, int typTop)
    {
        this.root = root;
        this.main = main;
        this.typTop = typTop;
        nastaveni();
    }

    /**
     * The base builder is stored before nastaveni, because nastaveni ends with the first nacist,
     * which already copies it into the query.
     */
    public ManazerGraf(View root, MainActivity main, int typTop, Uri.Builder uriParametry)
    {
        this.root = root;
        this.main = main;
        this.typTop = typTop;
        this.uriParametry = uriParametry;
        nastaveni();
    }

    /**
     * onNacist is set before nastaveni so the first load can call it. The "= null" initializer at
     * the field's declaration runs before any constructor body, so it does not undo this
     * assignment even though it appears later in the file.
     */
    public ManazerGraf(View root, MainActivity main, int typTop, OnNacist onNacist)
    {
        this.root = root;
        this.main = main;
        this.typTop = typTop;
        this.onNacist = onNacist;
        nastaveni();
    }

    /**
     * The listener is stored before nastaveni, because nastaveni attaches it to whichever chart
     * the type selects. Nothing attaches it after construction.
     */
    public ManazerGraf(View root, MainActivity main, int typTop, OnChartValueSelectedListener clickListener)
    {
        this.root = root;
        this.main = main;
        this.typTop = typTop;
        this.grafClick = clickListener;
        nastaveni();
    }

    /**
     * With neNacitat the first load is held back until the caller clears the flag (setNacitam).
     */
    public ManazerGraf(View root, MainActivity main, int typTop, boolean neNacitat)
    {
        this.root = root;
        this.main = main;
        this.typTop = typTop;
        // Stored before nastaveni so that the nacist call at the end of nastaveni already sees the
        // flag and skips the first load.
        this.nacitam = neNacitat;
        nastaveni();
    }


    /**
     * Called from doInBackground, so it runs on the AsyncTask worker thread at the start of every
     * load. An implementation must not touch views directly.
     */
    private OnNacist onNacist = null;
    public interface OnNacist
    {
        void onStart();
    }

    /**
     * Affects only loads that start after this call, because the constructor has already started
     * the first task by the time a caller can reach this setter.
     */
    public void setOnNacist(OnNacist onNacist)
    {
        this.onNacist = onNacist;
    }

    public boolean isNacitam() {
        return nacitam;
    }

    /**
     * Clearing the flag does not start a load by itself. Call nacist afterwards to fetch data.
     */
    public void setNacitam(boolean nacitam) {
        this.nacitam = nacitam;
    }

    public Uri.Builder getUriParametry()
    {
        return uriParametry;
    }

    public void setUriParametry(Uri.Builder uriParametry)
    {
        this.uriParametry = uriParametry;
    }

    /**
     * Resolves strings through main, so the builders and the inner AsyncTask can read resources
     * without holding a Context of their own.
     */
    private String getString(int resId)
    {
        return main.getString(resId);
    }

    private LayoutInflater getLayoutInflater()
    {
        return main.getLayoutInflater();
    }

    /**
     * Looks up the filter fields and the chart for typTop in root, wires the change and refresh
     * listeners, and finally starts the first load. Every constructor calls it last, after storing
     * its extra argument.
     */
    private void nastaveni()
    {
        // One watcher is shared by every filter field. Any text change, including each typed
        // character, calls nacist and so queues a new request.
        TextWatcher watcher = new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                nacist();
            }
        };

        // The etPocet spinner offers 5 and 10. Its text is sent unchanged as the pocet parameter
        // for the top reports and for NEVYKRYTEOBJDOSLEODBERATELE.
        etPocet = root.findViewById(R.id.pole_pocet);
        if (etPocet != null)
        {
            List<String> pocetList = new ArrayList<>();
            pocetList.add("5");
            pocetList.add("10");
            Form.setSpinner(etPocet, pocetList);
            etPocet.addTextChangedListener(watcher);
        }

        etDatumOd = root.findViewById(R.id.pole_datum_od);
        if (etDatumOd != null)
        {
            Form.init(etDatumOd);
            // Only an empty from-date gets the value returned by FC.getDateTime. This happens
            // before the watcher is attached on the next lines, so filling in the default does not
            // start an extra load.
            if (FC.neni(Form.getText(etDatumOd)))
            {
                Form.setText(etDatumOd, FC.getDateTime("01.01.yyyy"));
            }
            Form.setDateBox(etDatumOd, false, false);
            etDatumOd.addTextChangedListener(watcher);
        }

        etDatumDo = root.findViewById(R.id.pole_datum_do);
        if (etDatumDo != null)
        {
            Form.init(etDatumDo);
            Form.setDateBox(etDatumDo, false, false);
            etDatumDo.addTextChangedListener(watcher);
        }

        etObdobi = root.findViewById(R.id.pole_obdobi);
        if (etObdobi != null)
        {
            // These two labels are what doInBackground compares against. Text equal to popis_mesic
            // sends obdobi=M, and any other text, the tyden label included, sends T.
            List<String> vybraneList = new ArrayList<>();
            vybraneList.add(getString(R.string.popis_mesic));
            vybraneList.add(getString(R.string.popis_tyden));
            Form.setSpinner(etObdobi, vybraneList);
            etObdobi.addTextChangedListener(watcher);
        }

        // etStat gets no spinner setup here, only the watcher. Its text becomes the stat
        // parameter, sent empty when it equals the menu_vsechny_staty label.
        etStat = root.findViewById(R.id.pole_stat);
        if (etStat != null)
        {
            etStat.addTextChangedListener(watcher);
        }

        etPolozka = root.findViewById(R.id.pole_polozka);
        if (etPolozka != null)
        {
            Form.init(etPolozka);
            etPolozka.addTextChangedListener(watcher);
        }

        // Every branch reads the same id, R.id.graph, so the layout used for a type must hold the
        // matching chart class there. findViewById's generic result is cast on assignment, and a
        // different class throws ClassCastException.
        if ((typTop == TOPPOLOZKY) || (typTop == POHLEDPOSPLAT) || (typTop == POHLEDPOSPLATFIRMY) || (typTop == ZAVAZKYPOSPLAT) || (typTop == ZAVAZKYPOSPLATFIRMY))
        {
            barChartHor = root.findViewById(R.id.graph);
        }
        else if (typTop == NEVYKRYTEOBJDOSLE)
        {
            // Only NEVYKRYTEOBJDOSLE sends kodfirmy, so etKodFirmy is looked up only in this
            // branch. For other types it stays null.
            etKodFirmy = root.findViewById(R.id.pole_kod_firmy);
            etKodRady = root.findViewById(R.id.pole_kod_rady);
            barChart = root.findViewById(R.id.graph);
        }
        else if (typTop == NEVYKRYTEOBJDOSLEODBERATELE)
        {
            // This type sends only kodrady and pocet from the fields, so etKodFirmy stays null
            // here.
            etKodRady = root.findViewById(R.id.pole_kod_rady);
            barChartHor = root.findViewById(R.id.graph);
        }
        else if ((typTop == TOPPRODEJLINE) || (typTop == TOPNAKUPLINE) || (typTop == TOPPOLOZKYLINE))
        {
            // All three LINE types share the line chart, and onPostExecute later sends
            // TOPPOLOZKYLINE to grafPolozkyLine and the other two to grafProdejNakupLine.
            lineChart = root.findViewById(R.id.graph);
        }
        else
        {
            // TOPPRODEJ, TOPNAKUP and any unlisted value use the pie chart. This matches the final
            // else in onPostExecute, which calls grafProdejNakup.
            pieChart = root.findViewById(R.id.graph);
        }

        // At most one chart field is non-null at this point, so the listener goes to the chart
        // that is in use. Nothing is attached if the layout had no graph view.
        if (grafClick != null)
        {
            if (pieChart != null)
            {
                pieChart.setOnChartValueSelectedListener(grafClick);
            }
            else if (barChartHor != null)
            {
                barChartHor.setOnChartValueSelectedListener(grafClick);
            }
            else if (barChart != null)
            {
                barChart.setOnChartValueSelectedListener(grafClick);
            }
            else if (lineChart != null)
            {
                lineChart.setOnChartValueSelectedListener(grafClick);
            }
        }

        tabulka = root.findViewById(R.id.tabulka);

        swipeLayout = root.findViewById(R.id.swipeContainer);
        if (swipeLayout != null)
        {
            // A swipe runs the same nacist as a field change, so the nacitam flag also blocks
            // refreshes.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    nacist();
                }
            });
        }
        // First load for the new instance. It is skipped when the neNacitat constructor has set
        // nacitam.
        nacist();
    }

    /**
     * Creates and executes a new topNacist on every call, and calls are not merged.
     * AsyncTask.execute runs tasks one after another, so quick field changes queue several full
     * requests, and the chart ends up showing the last one.
     */
    public void nacist()
    {
        if (!isNacitam())
        {
            new topNacist().execute();
        }
    }

    /**
     * Gate shared by every builder. It returns true only when the result has at least one row.
     * With zero rows it hides and clears whichever chart exists and the table, then shows the
     * graf_neobsahuje_zadne_data snackbar, so the caller skips all drawing.
     */
    public boolean kontrolGrafuVysledku(SQLRes sqlRes)
    {
        boolean vysledek = false;
        if (sqlRes.getCount() > 0)
        {
            vysledek = true;
        }

        // The chain tests barChart first. The order does not matter, because nastaveni assigns at
        // most one chart field.
        if (barChart != null)
        {
            if (vysledek)
            {
                Form.show(barChart);
            }
            else
            {
                Form.hide(barChart);
                barChart.clear();
            }
        }
        else if (barChartHor != null)
        {
            if (vysledek)
            {
                Form.show(barChartHor);
            }
            else
            {
                Form.hide(barChartHor);
                barChartHor.clear();
            }
        }
        else if (lineChart != null)
        {
            if (vysledek)
            {
                Form.show(lineChart);
            }
            else
            {
                Form.hide(lineChart);
                lineChart.clear();
            }
        }
        else if (pieChart != null)
        {
            if (vysledek)
            {
                Form.show(pieChart);
            }
            else
            {
                Form.hide(pieChart);
                pieChart.clear();
            }
        }

        // The table is handled apart from the chart, because the line-chart builders never write
        // it but it is still hidden and emptied when no rows came back.
        if (tabulka != null)
        {
            if (vysledek)
            {
                Form.show(tabulka);
            }
            else
            {
                Form.hide(tabulka);
                tabulka.removeAllViews();
            }
        }

        if (!vysledek)
        {
            Alert.snackbar(getString(R.string.graf_neobsahuje_zadne_data));
        }
        return vysledek;
    }

    /**
     * Draws a pie of castka per kod_firmy plus a firm/amount table with a total row. It serves
     * TOPPRODEJ, TOPNAKUP and any unmatched type. Only TOPPRODEJ gets the prodej title; every
     * other type reaching here gets the menu_manazer_nakup_dle_dodavatelu2 title.
     */
    private void grafProdejNakup(SQLRes sqlRes)
    {
        try
        {
            String title = getString((typTop == TOPPRODEJ) ? R.string.menu_manazer_prodej_dle_odberatelu2 : R.string.menu_manazer_nakup_dle_dodavatelu2) +
                    FC.ifText(Form.getText(etDatumOd), "\nod: ", "") +
                    FC.ifText(Form.getText(etDatumDo), "\ndo: ", "");

            // The action bar title is set before the row check, so it changes even when the result
            // is empty.
            main.getSupportActionBar().setTitle(title);

            if (kontrolGrafuVysledku(sqlRes))
            {
                // With percent values on, the chart hands each slice's share of the total to the
                // value formatter, not the raw castka. Slices of 300 and 100 are shown as 75.0%
                // and 25.0%.
                pieChart.setUsePercentValues(true);
                pieChart.getDescription().setEnabled(true);
                pieChart.setExtraOffsets(5, 5, 5, 5);

                pieChart.setDragDecelerationFrictionCoef(0.9f);
                pieChart.setTransparentCircleRadius(61f);
                pieChart.setDrawHoleEnabled(false);
                pieChart.getLegend().setEnabled(false);
                pieChart.animateY(500, Easing.EaseInQuad);

                List<PieEntry> entries = new ArrayList<>();

                // Old rows are removed first so that a reload replaces the table instead of
                // appending to it.
                tabulka.removeAllViews();
                tabulka.setStretchAllColumns(true);
                // celkem adds up the rounded amounts shown in the rows, so the footer matches the
                // displayed figures rather than the raw values. Two rows of 10.4 show as 10 and 10
                // with a total of 20, where the raw sum 20.8 would round to 21.
                Numeric celkem = Numeric.NULA;

                // Stays null until the first data row is added. It makes the header row be written
                // once, before the first data row, and the total row be added only if at least one
                // data row was written.
                TableRow tableRowTemp = null;
                // Rewinds the result before next(), so the loop starts at the first row.
                sqlRes.reset();
                while (sqlRes.next())
                {
                    // The pie uses castka unrounded as a float, while the table row below shows
                    // the value after round(0).
                    entries.add(new PieEntry(sqlRes.getNameFloat("castka"), sqlRes.getNameStr("kod_firmy", "")));


                    if (tableRowTemp == null)
                    {
                        TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_hlavicka_radek, null);
                        tabulka.addView(tableRow);
                        TextView lblKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(lblKodFirmy, getString(R.string.popis_firma));
                        tableRow.addView(lblKodFirmy);

                        TextView lblCastka = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                        Form.setText(lblCastka, getString(R.string.popis_castka));
                        tableRow.addView(lblCastka);
                    }


                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                    tabulka.addView(tableRow);
                    tableRowTemp = tableRow;

                    TextView poleKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_data_pole, null);
                    Form.setText(poleKodFirmy, sqlRes.getNameStr("kod_firmy"));
                    tableRow.addView(poleKodFirmy);

                    Numeric castka = sqlRes.getNameNumeric("castka").round(0);
                    TextView poleCastka = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(poleCastka, castka.numStrFormat() + " " + getString(R.string.mena));
                    tableRow.addView(poleCastka);

                    celkem = celkem.plus(castka);
                }

                if (tableRowTemp != null)
                {
                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_paticka_radek, null);
                    tabulka.addView(tableRow);
                    TextView lblCelkem = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                    Form.setText(lblCelkem, getString(R.string.popis_celkem));
                    tableRow.addView(lblCelkem);

                    TextView lblCelkemCastka = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    Form.setText(lblCelkemCastka, celkem.numStrFormat() + " " + getString(R.string.mena));
                    tableRow.addView(lblCelkemCastka);

                }

                // The data set label is left empty because the legend is switched off above.
                PieDataSet dataSet = new PieDataSet(entries, "");
                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);
                dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

                // Because setUsePercentValues is on, this formatter receives percentages. round(1)
                // gives one decimal, so 33.333 is shown as 33.3 followed by %.
                dataSet.setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value)
                    {
                        Numeric num = new Numeric(value);
                        return num.round(1).numStrFormat() + "%";
                    }
                });

                PieData data = new PieData(dataSet);
                data.setValueTextSize(10f);
                data.setValueTextColor(Color.WHITE);
                pieChart.setData(data);

                // The description repeats the full title, including the date lines that FC.ifText
                // added.
                Description description = pieChart.getDescription();
                description.setText(title);
                description.setYOffset(-5);
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Draws one line per run of equal kod_firmy over the sorted distinct poradi values, and writes
     * no table. Only TOPPRODEJLINE gets the prodej title; TOPNAKUPLINE gets the nakup one.
     */
    private void grafProdejNakupLine(SQLRes sqlRes)
    {
        try
        {
            String title = getString((typTop == TOPPRODEJLINE) ? R.string.menu_manazer_prodej_dle_odberatelu2 : R.string.menu_manazer_nakup_dle_dodavatelu2) +
                    FC.ifText(Form.getText(etDatumOd), "\nod: ", "") +
                    FC.ifText(Form.getText(etDatumDo), "\ndo: ", "");

            main.getSupportActionBar().setTitle(title);

            if (kontrolGrafuVysledku(sqlRes))
            {


                lineChart.getDescription().setEnabled(false);
                lineChart.setDragDecelerationFrictionCoef(0.9f);
                lineChart.getLegend().setEnabled(true);
                lineChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                lineChart.getLegend().setWordWrapEnabled(true);

                // First pass: each distinct poradi value is collected once. The linear search
                // keeps first-seen order until the sort below.
                List<String> osaX = new ArrayList<>();
                sqlRes.reset();
                while (sqlRes.next())
                {
                    String nazev = sqlRes.getNameStr("poradi", "");
                    boolean nasel = false;
                    for (String jm : osaX)
                    {
                        if (jm.equals(nazev)) nasel = true;
                    }
                    if (!nasel) {osaX.add(nazev);}
                }
                // The sort uses String order, so the x index follows character comparison, and
                // "10" comes before "9". poradi values of equal width sort as numbers would.
                Collections.sort(osaX);

                // pocitadlo == 0 makes the first row set both bounds, so the starting 0 does not
                // stay as the minimum when every index is above it.
                float osaXmin = 0;
                float osaXmax = 0;
                int pocitadlo = 0;


                // Start value for the group key. The first row's kod_firmy differs from it, so the
                // first row opens a group, and since entrys is still empty at that point nothing
                // is flushed.
                String skupinaPoradi = "-----------------------------";

                List<SkupinaGraf> skupinaList = new ArrayList<>();
                List<Entry> entrys = new ArrayList<>();
                sqlRes.reset();
                // Second pass: rows are grouped by runs of equal kod_firmy, and a new series
                // starts whenever the value changes from the row before. Rows therefore need to
                // arrive ordered by firm: the sequence A, A, B, A gives three series labelled A, B
                // and A.
                while (sqlRes.next())
                {
                    String skupina = sqlRes.getNameStr("kod_firmy", "");

                    if (!skupina.equals(skupinaPoradi))
                    {
                        if (entrys.size() > 0)
                        {
                            // The finished list is handed to SkupinaGraf by reference and then
                            // replaced with a fresh list, so no two series share one list.
                            skupinaList.add(new SkupinaGraf(skupinaPoradi, (ArrayList<Entry>) entrys));
                            entrys = new ArrayList<>();
                        }
                        skupinaPoradi = skupina;
                    }


                    // x is the position of this row's poradi in the sorted osaX. With osaX ["01",
                    // "02", "03"], a poradi of "02" gives x = 1. Every poradi is in osaX because
                    // osaX was built from these same rows.
                    float osaXVal = 0;
                    int i = 0;
                    for (String jm : osaX)
                    {
                        if (jm.equals(sqlRes.getNameStr("poradi", ""))) {osaXVal = i;}
                        i++;
                    }
                    // Each entry carries a DataGraf holding obdobi as x text, castka as y text and
                    // the firm as popis, which the single-tap handler below reads back.
                    entrys.add(new Entry(osaXVal, sqlRes.getNameFloat("castka"), new DataGraf(sqlRes.getNameStr("obdobi", ""), sqlRes.getNameFloat("castka"), skupina)));

                    if ((osaXVal < osaXmin) || (pocitadlo == 0))
                    {
                        osaXmin = osaXVal;
                    }

                    if ((osaXVal > osaXmax) || (pocitadlo == 0))
                    {
                        osaXmax = osaXVal;
                    }

                    pocitadlo++;
                }
                // Flushes the final run. The change check inside the loop only flushes a group
                // when a different firm follows it, so the last group needs this step.
                if (entrys.size() > 0)
                {
                    skupinaList.add(new SkupinaGraf(skupinaPoradi, (ArrayList<Entry>) entrys));
                }


                // Series i gets palette colour i from GenColor, used for both its line and its
                // circles, so series and legend entries match.
                GenColor barvy = new GenColor();
                LineDataSet[] dataSet = new LineDataSet[skupinaList.size()];
                int i = 0;
                for (SkupinaGraf skupinaGraf : skupinaList)
                {
                    dataSet[i] = new LineDataSet(skupinaGraf.getEntryList(), skupinaGraf.getSkupina());
                    int color = barvy.getPaleta(i);

                    dataSet[i].setColor(color);
                    dataSet[i].setLineWidth(4.0f);
                    dataSet[i].setCircleRadius(6.0f);
                    dataSet[i].setCircleColor(color);

                    i++;
                }

                LineData data = new LineData(dataSet);
                // Point labels are shown as amounts with the mena string through
                // Numeric.numStrFormat.
                data.setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value)
                    {
                        Numeric num = new Numeric(value);
                        return num.numStrFormat(getString(R.string.mena));
                    }
                });
                data.setValueTextSize(12f);
                lineChart.setData(data);



                lineChart.animateX(1000, Easing.EaseInQuad);
                lineChart.animateY(500, Easing.EaseInQuad);


                lineChart.getAxisLeft().setDrawLabels(false);
                lineChart.getAxisRight().setDrawLabels(false);
                // Leaves one index of padding on each side: indexes 0..2 give an x axis from -1 to
                // 3, so the first and last points are not drawn on the chart edge.
                lineChart.getXAxis().setAxisMinimum(osaXmin - 1);
                lineChart.getXAxis().setAxisMaximum(osaXmax + 1);

                lineChart.getXAxis().setDrawGridLines(true);
                lineChart.getAxisLeft().setLabelCount(osaX.size(), false);
                lineChart.getXAxis().setLabelCount(osaX.size(), false);
                lineChart.getXAxis().setGranularity(1f);
                lineChart.getXAxis().setGranularityEnabled(true);
                // Labels turn each x index back into its poradi text through osaX. This is why the
                // entries use the index rather than the raw poradi value.
                lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(osaX));

                lineChart.setOnChartGestureListener(new OnChartGestureListener()
                {
                    @Override public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}
                    @Override public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}
                    @Override public void onChartLongPressed(MotionEvent me) {}
                    @Override public void onChartDoubleTapped(MotionEvent me) {}
                    @Override public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}
                    @Override public void onChartScale(MotionEvent me, float scaleX, float scaleY) {}
                    @Override public void onChartTranslate(MotionEvent me, float dX, float dY) {}

                    @Override
                    public void onChartSingleTapped(MotionEvent me)
                    {
                        // Finds the entry under the finger and shows firm, period and amount,
                        // passing 5000 as the snackbar duration. The cast holds because every
                        // entry built above carries a DataGraf.
                        Entry entry = lineChart.getEntryByTouchPoint(me.getX(), me.getY());
                        if (entry != null)
                        {
                            DataGraf dataGraf = (DataGraf) entry.getData();
                            Alert.snackbar(dataGraf.getPopis() + " - " +
                                    getString(R.string.popis_obdobi).toLowerCase() + ": " + dataGraf.getX() +  " " +
                                    getString(R.string.popis_castka).toLowerCase() + ": " + (new Numeric(dataGraf.getY())).numStrFormat(getString(R.string.mena)), 5000);
                        }
                    }
                });
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Draws horizontal bars of cenacel_rab_b per cmat and builds a GenTabulka table with the
     * columns polozka, castka and pocet.
     */
    private void grafPolozky(SQLRes dataSQL)
    {
        try
        {
            String title = getString(R.string.menu_manazer_top_polozky2) +
                    FC.ifText(Form.getText(etDatumOd), "\nod: ", "") +
                    FC.ifText(Form.getText(etDatumDo), "\ndo: ", "");

            main.getSupportActionBar().setTitle(title);

            if (kontrolGrafuVysledku(dataSQL))
            {
                barChartHor.setPinchZoom(false);
                barChartHor.setScaleEnabled(false);
                barChartHor.setDrawBarShadow(false);
                barChartHor.setDrawGridBackground(false);
                barChartHor.animateY(500, Easing.EaseInBack);

                barChartHor.getLegend().setEnabled(false);

                List<String> osaX = new ArrayList<>();
                List<BarEntry> entries = new ArrayList<>();

                // Bars are numbered 0, 1, … in the order prev() yields rows after reset(), and
                // osaX is filled in that same order. The axis label at index i is therefore the
                // cmat of bar i.
                int i = 0;
                dataSQL.reset();
                while (dataSQL.prev())
                {
                    osaX.add(dataSQL.getNameStr("cmat", ""));
                    entries.add(new BarEntry(i, dataSQL.getNameFloat("cenacel_rab_b"), new DataGraf(dataSQL.getNameStr("cmat", ""), dataSQL.getNameFloat("cenacel_rab_b"))));
                    i++;
                }


                BarDataSet dataSet = new BarDataSet(entries, getString(R.string.polozky));
                dataSet.setColor(barChartHor.getContext().getResources().getColor(R.color.vynosy));
                dataSet.setValueTextSize(12f);
                BarData barData = new BarData(dataSet);
                barChartHor.setData(barData);

                YAxis leftAxis = barChartHor.getAxisLeft();
                leftAxis.setDrawGridLines(false);
                leftAxis.setSpaceTop(35f);
                // The value axis starts at 0 so that bar lengths stay proportional to the amounts.
                // spaceTop 35 adds headroom at the far end for the value text.
                leftAxis.setAxisMinimum(0f);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawLabels(false);

                YAxis rightAxis = barChartHor.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawAxisLine(false);
                rightAxis.setDrawLabels(false);

                XAxis xAxis = barChartHor.getXAxis();
                xAxis.setValueFormatter(new IndexAxisValueFormatter(osaX));
                xAxis.setGranularityEnabled(true);
                xAxis.setDrawGridLines(false);
                xAxis.setTextSize(12f);
                // One label per result row, so every item name is shown instead of the library
                // thinning the labels out.
                xAxis.setLabelCount(dataSQL.getCount(), false);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


                barChartHor.getDescription().setText(title);

                barChartHor.invalidate();




                GenTabulka genTabulka = new GenTabulka(tabulka);
                // Table columns come from the named result fields. The format listener recognises
                // the amount column by the name after ">", as in "cenacel_rab_b>castka".
                genTabulka.setDataSQLRes(dataSQL, new String[]{"cmat>polozka","cenacel_rab_b>castka", "mnozstvi>pocet"});
                genTabulka.setOnFormatListener(new GenTabulka.OnFormatListener()
                {
                    @Override
                    public String onHodnota(GenTabulka.PoleModel poleModel, GenTabulka.SloupecModel sloupecModel)
                    {
                        // Only numeric cells in the castka column get the mena suffix; every other
                        // cell is formatted with an empty suffix.
                        return poleModel.autoFormat((poleModel.isCislo() &&
                                sloupecModel.getHodnota().equals("castka")) ? getString(R.string.mena) : "");
                    }

                    @Override
                    public String onSoucetHodnota(GenTabulka.SloupecModel sloupecModel)
                    {
                        // The sum row follows the same rule: the currency string only for the
                        // numeric castka column.
                        return sloupecModel.autoFormatSoucet((sloupecModel.isCislo() &&
                                sloupecModel.getHodnota().equals("castka")) ? getString(R.string.mena) : "");
                    }
                });
                genTabulka.generovat();
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Builds series the same way grafProdejNakupLine does, grouped by kod_firmy runs and indexed
     * by sorted poradi, for the item typed in etPolozka. It writes no table.
     */
    private void grafPolozkyLine(SQLRes sqlRes)
    {
        try
        {
            // The title includes the etPolozka text and is set through FC.getCurrentInstatnce()
            // rather than through main's support action bar, and this happens before the row
            // check.
            String title = getString(R.string.menu_manazer_top_polozky_line) + " - " + Form.getText(etPolozka);
            FC.getCurrentInstatnce().setTitle(title);

            if (kontrolGrafuVysledku(sqlRes))
            {
                lineChart.getDescription().setEnabled(false);
                lineChart.setDragDecelerationFrictionCoef(0.9f);
                lineChart.getLegend().setEnabled(true);
                lineChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                lineChart.getLegend().setWordWrapEnabled(true);

                List<String> osaX = new ArrayList<>();
                sqlRes.reset();
                while (sqlRes.next())
                {
                    String nazev = sqlRes.getNameStr("poradi", "");
                    boolean nasel = false;
                    for (String jm : osaX)
                    {
                        if (jm.equals(nazev)) nasel = true;
                    }
                    if (!nasel) {osaX.add(nazev);}
                }
                // String sort, as in grafProdejNakupLine, so the x order is the character order of
                // poradi.
                Collections.sort(osaX);

                float osaXmin = 0;
                float osaXmax = 0;
                int pocitadlo = 0;


                // The start value ensures the first row opens a new series without flushing an
                // empty list.
                String skupinaPoradi = "-----------------------------";

                List<SkupinaGraf> skupinaList = new ArrayList<>();
                List<Entry> entrys = new ArrayList<>();
                sqlRes.reset();
                // A new SkupinaGraf begins each time kod_firmy differs from the previous row, so a
                // firm that reappears later becomes a second series with the same label.
                while (sqlRes.next())
                {
                    String skupina = sqlRes.getNameStr("kod_firmy", "");
                    if (!skupina.equals(skupinaPoradi))
                    {
                        if (entrys.size() > 0)
                        {
                            skupinaList.add(new SkupinaGraf(skupinaPoradi, (ArrayList<Entry>) entrys));
                            entrys = new ArrayList<>();
                        }
                        skupinaPoradi = skupina;
                    }


                    // The position of poradi in sorted osaX becomes x. With osaX ["A", "B"], a row
                    // with "B" lands at x = 1.
                    float osaXVal = 0;
                    int i = 0;
                    for (String jm : osaX)
                    {
                        if (jm.equals(sqlRes.getNameStr("poradi", ""))) {osaXVal = i;}
                        i++;
                    }
                    entrys.add(new Entry(osaXVal, sqlRes.getNameFloat("castka"), new DataGraf(sqlRes.getNameStr("obdobi", ""), sqlRes.getNameFloat("castka"), skupina)));

                    if ((osaXVal < osaXmin) || (pocitadlo == 0))
                    {
                        osaXmin = osaXVal;
                    }

                    if ((osaXVal > osaXmax) || (pocitadlo == 0))
                    {
                        osaXmax = osaXVal;
                    }

                    pocitadlo++;
                }
                // The last run is never closed inside the loop, so it is added here.
                if (entrys.size() > 0)
                {
                    skupinaList.add(new SkupinaGraf(skupinaPoradi, (ArrayList<Entry>) entrys));
                }


                GenColor barvy = new GenColor();
                LineDataSet[] dataSet = new LineDataSet[skupinaList.size()];
                int i = 0;
                for (SkupinaGraf skupinaGraf : skupinaList)
                {
                    dataSet[i] = new LineDataSet(skupinaGraf.getEntryList(), skupinaGraf.getSkupina());
                    int color = barvy.getPaleta(i);
                    dataSet[i].setColor(color);
                    dataSet[i].setLineWidth(4.0f);
                    dataSet[i].setCircleRadius(6.0f);
                    dataSet[i].setCircleColor(color);

                    i++;
                }


                LineData data = new LineData(dataSet);
                data.setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value)
                    {
                        Numeric num = new Numeric(value);
                        return num.numStrFormat(getString(R.string.mena));
                    }
                });
                data.setValueTextSize(12f);
                lineChart.setData(data);


                lineChart.animateX(1000, Easing.EaseInQuad);
                lineChart.animateY(500, Easing.EaseInQuad);


                lineChart.getAxisLeft().setDrawLabels(false);
                lineChart.getAxisRight().setDrawLabels(false);
                // The x range is widened by one index at each end around the smallest and largest
                // x used.
                lineChart.getXAxis().setAxisMinimum(osaXmin - 1);
                lineChart.getXAxis().setAxisMaximum(osaXmax + 1);

                lineChart.getXAxis().setDrawGridLines(true);
                lineChart.getAxisLeft().setLabelCount(osaX.size(), false);
                lineChart.getXAxis().setLabelCount(osaX.size(), false);
                lineChart.getXAxis().setGranularity(1f);
                lineChart.getXAxis().setGranularityEnabled(true);
                lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(osaX));

                lineChart.setOnChartGestureListener(new OnChartGestureListener()
                {
                    @Override public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}
                    @Override public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}
                    @Override public void onChartLongPressed(MotionEvent me) {}
                    @Override public void onChartDoubleTapped(MotionEvent me) {}
                    @Override public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}
                    @Override public void onChartScale(MotionEvent me, float scaleX, float scaleY) {}
                    @Override public void onChartTranslate(MotionEvent me, float dX, float dY) {}

                    @Override
                    public void onChartSingleTapped(MotionEvent me)
                    {
                        // The tap reads back the DataGraf attached to each entry above and shows
                        // popis, obdobi and the amount formatted with mena.
                        Entry entry = lineChart.getEntryByTouchPoint(me.getX(), me.getY());
                        if (entry != null)
                        {
                            DataGraf dataGraf = (DataGraf) entry.getData();
                            Alert.snackbar(dataGraf.getPopis() + " - " +
                                    getString(R.string.popis_obdobi).toLowerCase() + ": " + dataGraf.getX() +  " " +
                                    getString(R.string.popis_castka).toLowerCase() + ": " + (new Numeric(dataGraf.getY())).numStrFormat(getString(R.string.mena)), 5000);
                        }
                    }
                });
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Draws horizontal bars of dluh per dny bucket and a GenTabulka table with the columns obdobi
     * and castka. It serves POHLEDPOSPLAT and ZAVAZKYPOSPLAT, and the title is picked by typTop ==
     * POHLEDPOSPLAT.
     */
    private void grafPohledZavazPoSplat(SQLRes dataSQL)
    {
        try
        {
            String title = getString((typTop == POHLEDPOSPLAT) ? R.string.menu_manazer_pohledavky_po_splatnosti2 : R.string.menu_manazer_zavazky_po_splatnosti2);
            main.getSupportActionBar().setTitle(title);

            if (kontrolGrafuVysledku(dataSQL))
            {
                barChartHor.setPinchZoom(false);
                barChartHor.setScaleEnabled(false);
                barChartHor.setDrawBarShadow(false);
                barChartHor.setDrawGridBackground(false);
                barChartHor.animateY(500, Easing.EaseInBack);
                barChartHor.getLegend().setEnabled(false);

                List<String> osaX = new ArrayList<>();
                List<BarEntry> entries = new ArrayList<>();

                int i = 0;
                dataSQL.reset();
                // As in grafPolozky, bar i and label i come from the same row in prev() order, so
                // labels stay aligned with their bars.
                while (dataSQL.prev())
                {
                    String dny = dataSQL.getNameStr("dny", "");
                    // A dny of 9999 gets the starsi label. Any other value is shown as do_dnu, the
                    // number and dnu, so 30 becomes the do_dnu text, 30 and the dnu text.
                    osaX.add(dny.equals("9999") ? getString(R.string.starsi) : (getString(R.string.do_dnu) + " " + dny + " " + getString(R.string.dnu)));
                    entries.add(new BarEntry(i, dataSQL.getNameFloat("dluh")));
                    i++;
                }


                BarDataSet dataSet = new BarDataSet(entries, getString(R.string.polozky));
                dataSet.setColor(barChartHor.getContext().getResources().getColor(R.color.zisk));
                dataSet.setValueTextSize(12f);
                BarData barData = new BarData(dataSet);
                barChartHor.setData(barData);
                barData.setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value)
                    {
                        Numeric num = new Numeric(value);
                        return num.numStrFormat() + " " + getString(R.string.mena);
                    }
                });

                YAxis leftAxis = barChartHor.getAxisLeft();
                leftAxis.setDrawGridLines(false);
                // Equal top and bottom space of 40 leaves room for the value text on both sides of
                // the bars.
                leftAxis.setSpaceTop(40f);
                leftAxis.setSpaceBottom(40f);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawLabels(false);

                YAxis rightAxis = barChartHor.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawAxisLine(false);
                rightAxis.setDrawLabels(false);

                XAxis xAxis = barChartHor.getXAxis();
                xAxis.setValueFormatter(new IndexAxisValueFormatter(osaX));
                xAxis.setGranularityEnabled(true);
                xAxis.setDrawGridLines(false);
                xAxis.setTextSize(12f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


                barChartHor.getDescription().setText(title);
                barChartHor.invalidate();


                GenTabulka genTabulka = new GenTabulka(tabulka);

                // Marks the obdobi column, which is filled from dny, as non-numeric. The listener
                // is registered before setDataSQLRes is called.
                genTabulka.setOnDataSetListener(new GenTabulka.OnDataSetListener()
                {
                    @Override
                    public void onSloupec(GenTabulka.SloupecModel sloupec)
                    {
                        if (sloupec.getHodnota().equals("obdobi"))
                        {
                            sloupec.setCislo(false);
                        }
                    }
                    @Override public void onPole(GenTabulka.PoleModel pole) { }
                });

                genTabulka.setDataSQLRes(dataSQL, new String[]{"dny>obdobi","dluh>castka"});
                genTabulka.setOnFormatListener(new GenTabulka.OnFormatListener()
                {
                    @Override
                    public String onHodnota(GenTabulka.PoleModel poleModel, GenTabulka.SloupecModel sloupecModel)
                    {

                        // Repeats the chart's 9999/starsi labelling, so table rows read like the
                        // bar labels.
                        if (sloupecModel.getHodnota().equals("obdobi"))
                        {
                            return poleModel.getHodnota().equals("9999") ? getString(R.string.starsi) : getString(R.string.do_dnu) + " " + poleModel.getHodnota() + " " + getString(R.string.dnu);
                        }
                        else
                        {
                            return poleModel.autoFormat((poleModel.isCislo() && sloupecModel.getHodnota().equals("castka")) ?
                                    getString(R.string.mena) : "");
                        }
                    }

                    @Override
                    public String onSoucetHodnota(GenTabulka.SloupecModel sloupecModel)
                    {
                        return sloupecModel.autoFormatSoucet((sloupecModel.isCislo() &&
                                sloupecModel.getHodnota().equals("castka")) ? getString(R.string.mena) : "");
                    }
                });
                genTabulka.generovat();
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Draws horizontal bars for the first five rows by kod_firmy, folds any further dluh into one
     * ostatni bar at x = 0, and writes a matching table whose total covers all rows. It serves
     * POHLEDPOSPLATFIRMY and ZAVAZKYPOSPLATFIRMY.
     */
    private void grafPohledZavazPoSplatFirmy(SQLRes sqlRes)
    {
        try
        {
            String title = getString((typTop == POHLEDPOSPLATFIRMY) ? R.string.menu_manazer_pohledavky_po_splatnosti_firmy2 : R.string.menu_manazer_zavazky_po_splatnosti_firmy2);
            main.getSupportActionBar().setTitle(title);

            if (kontrolGrafuVysledku(sqlRes))
            {
                barChartHor.setPinchZoom(false);
                barChartHor.setScaleEnabled(false);
                barChartHor.setDrawBarShadow(false);
                barChartHor.setDrawGridBackground(false);
                barChartHor.animateY(500, Easing.EaseInBack);
                barChartHor.getLegend().setEnabled(false);


                List<String> osaX = new ArrayList<>();
                List<BarEntry> entries = new ArrayList<>();


                // The table is rebuilt by hand here, without GenTabulka, because it needs the
                // extra ostatni row.
                tabulka.removeAllViews();
                tabulka.setStretchAllColumns(true);

                // celkem collects every row's dluh, while ostatni collects only the rows past the
                // fifth.
                Numeric celkem = Numeric.NULA;
                Numeric ostatni = Numeric.NULA;


                TableRow tableRowTemp = null;
                int j = sqlRes.getCount() - 1;
                // with more than five companies, position 0 is left for the "others" bar
                int k = (j + 1) > 5 ? 5 : j;

                // With 8 rows: k = 5, the first five rows get x = 5, 4, 3, 2, 1, rows 6 to 8 are
                // added to ostatni, and the ostatni bar takes x = 0. With 3 rows: k = 2, and the
                // bars sit at 2, 1 and 0.
                int i = 0;
                sqlRes.reset();
                while (sqlRes.next())
                {
                    i++;
                    // Rows past the fifth are neither drawn nor listed on their own. They only add
                    // to ostatni and to the total.
                    if (i > 5)
                    {
                        Numeric castka = sqlRes.getNameNumeric("dluh");
                        ostatni = ostatni.plus(castka);
                        celkem = celkem.plus(castka);
                        continue;
                    }

                    String kodFirmy = sqlRes.getNameStr("kod_firmy", "");
                    // Inserting at the front reverses osaX, so after five rows it reads r5 … r1.
                    // Once the ostatni label is inserted at 0, row i sits at index k-(i-1),
                    // matching its bar. With three rows, r1 already sits at index 2 = k.
                    osaX.add(0, kodFirmy);
                    entries.add(new BarEntry(k - (i - 1), sqlRes.getNameFloat("dluh")));

                    if (tableRowTemp == null)
                    {
                        TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_hlavicka_radek, null);
                        tabulka.addView(tableRow);
                        TextView lblKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(lblKodFirmy, getString(R.string.popis_firma));
                        tableRow.addView(lblKodFirmy);

                        TextView lblCastka = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                        Form.setText(lblCastka, getString(R.string.popis_castka));
                        tableRow.addView(lblCastka);
                    }


                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                    tabulka.addView(tableRow);
                    tableRowTemp = tableRow;

                    TextView poleKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_data_pole, null);
                    Form.setText(poleKodFirmy, kodFirmy);
                    tableRow.addView(poleKodFirmy);


                    Numeric castka = sqlRes.getNameNumeric("dluh");
                    TextView poleCastka = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(poleCastka, castka.numStrFormat() + " " + getString(R.string.mena));
                    tableRow.addView(poleCastka);

                    celkem = celkem.plus(castka);
                }

                // The ostatni bar and table row are added only when at least one data row was
                // written and ostatni passes the neni test against Numeric.NULA.
                if ((tableRowTemp != null) && (ostatni.neni(Numeric.NULA)))
                {
                    osaX.add(0, getString(R.string.popis_ostatni));
                    // x = 0 is the slot that k left free when there were more than five rows.
                    entries.add(new BarEntry(0, ostatni.getFloatValue()));

                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                    tabulka.addView(tableRow);

                    TextView poleKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_data_pole, null);
                    Form.setText(poleKodFirmy, getString(R.string.popis_ostatni));
                    tableRow.addView(poleKodFirmy);

                    TextView poleCastka = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(poleCastka, ostatni.numStrFormat() + " " + getString(R.string.mena));
                    tableRow.addView(poleCastka);
                }

                // The total row shows celkem, which includes the rows folded into ostatni, so it
                // equals the listed rows plus the ostatni row.
                if (tableRowTemp != null)
                {
                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_paticka_radek, null);
                    tabulka.addView(tableRow);
                    TextView lblCelkem = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                    Form.setText(lblCelkem, getString(R.string.popis_celkem));
                    tableRow.addView(lblCelkem);

                    TextView lblCelkemCastka = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    Form.setText(lblCelkemCastka, celkem.numStrFormat() + " " + getString(R.string.mena));
                    tableRow.addView(lblCelkemCastka);

                }


                BarDataSet dataSet = new BarDataSet(entries, getString(R.string.polozky));
                dataSet.setColor(barChartHor.getContext().getResources().getColor(R.color.zisk));
                dataSet.setValueTextSize(12f);
                BarData barData = new BarData(dataSet);
                barChartHor.setData(barData);
                barData.setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value)
                    {
                        Numeric num = new Numeric(value);
                        return num.numStrFormat() + " " + getString(R.string.mena);
                    }
                });

                YAxis leftAxis = barChartHor.getAxisLeft();
                leftAxis.setDrawGridLines(false);
                leftAxis.setSpaceTop(35f);
                leftAxis.setSpaceBottom(35f);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawLabels(false);

                YAxis rightAxis = barChartHor.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawAxisLine(false);
                rightAxis.setDrawLabels(false);

                XAxis xAxis = barChartHor.getXAxis();
                xAxis.setValueFormatter(new IndexAxisValueFormatter(osaX));
                xAxis.setGranularityEnabled(true);
                xAxis.setDrawGridLines(false);
                xAxis.setTextSize(12f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                barChartHor.getDescription().setText(title);
                barChartHor.invalidate();

            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Draws vertical bars and a table for three fixed categories. Rows with obdobi "1", "2" and
     * "3" fill slots 0, 1 and 2, and rows with any other obdobi are ignored.
     */
    private void grafNevykryteObjDosle(SQLRes ds)
    {
        try
        {
            if (kontrolGrafuVysledku(ds))
            {
                // All three slots start at Numeric.NULA, so a category missing from the result
                // still gets a zero bar and a table row.
                List<Numeric> numList = new ArrayList<>();
                numList.add(Numeric.NULA);
                numList.add(Numeric.NULA);
                numList.add(Numeric.NULA);

                ds.reset();
                while (ds.next())
                {
                    int index = -1;
                    if (ds.getNameStr("obdobi", "").equals("1"))
                    {
                        index = 0;
                    }
                    else if (ds.getNameStr("obdobi", "").equals("2"))
                    {
                        index = 1;
                    }
                    else if (ds.getNameStr("obdobi", "").equals("3"))
                    {
                        index = 2;
                    }

                    if (index > -1)
                    {
                        // set replaces rather than adds, so if two rows share an obdobi, the later
                        // castka is kept.
                        numList.set(index, ds.getNameNumeric("castka"));
                    }
                }

                // Unlike the other builders, this one sets the title only after the row check
                // passes, so an empty result leaves the previous title in place.
                String title = getString(R.string.menu_manazer_nevykryte_objednavky_dosle2);
                main.getSupportActionBar().setTitle(title);

                barChart.setPinchZoom(false);
                barChart.setScaleEnabled(false);
                barChart.setDrawBarShadow(false);
                barChart.setDrawGridBackground(false);
                barChart.animateY(500, Easing.EaseInBack);
                barChart.getLegend().setEnabled(false);


                List<String> osaX = new ArrayList<>();
                List<BarEntry> entries = new ArrayList<>();

                tabulka.removeAllViews();
                tabulka.setStretchAllColumns(true);

                Numeric celkem = Numeric.NULA;


                TableRow tableRowTemp = null;
                int i = 0;
                for (Numeric num : numList)
                {
                    String obdobi = "?";
                    // Slot position fixes the label: 0 gets menu_nevykryte, 1 gets
                    // menu_castecne_vykryte and 2 gets menu_pred_dodanim. The "?" default cannot
                    // be reached with three slots.
                    if (i == 0) obdobi = getString(R.string.menu_nevykryte);
                    else if (i == 1) obdobi = getString(R.string.menu_castecne_vykryte);
                    else if (i == 2) obdobi = getString(R.string.menu_pred_dodanim);
                    osaX.add(obdobi);
                    entries.add(new BarEntry(i, num.getFloatValue()));


                    // The header is written once, before the first row. Its first column is
                    // labelled popis_obdobi because the rows are categories, not firms.
                    if (tableRowTemp == null)
                    {
                        TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_hlavicka_radek, null);
                        tabulka.addView(tableRow);
                        TextView lblKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(lblKodFirmy, getString(R.string.popis_obdobi));
                        tableRow.addView(lblKodFirmy);

                        TextView lblCastka = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                        Form.setText(lblCastka, getString(R.string.popis_castka));
                        tableRow.addView(lblCastka);
                    }


                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                    tabulka.addView(tableRow);
                    tableRowTemp = tableRow;

                    TextView poleKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_data_pole, null);
                    Form.setText(poleKodFirmy, obdobi);
                    tableRow.addView(poleKodFirmy);

                    TextView poleCastka = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(poleCastka, num.numStrFormat() + " " + getString(R.string.mena));
                    tableRow.addView(poleCastka);

                    celkem = celkem.plus(num);

                    i++;
                }

                if (tableRowTemp != null)
                {
                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_paticka_radek, null);
                    tabulka.addView(tableRow);
                    TextView lblCelkem = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                    Form.setText(lblCelkem, getString(R.string.popis_celkem));
                    tableRow.addView(lblCelkem);

                    TextView lblCelkemCastka = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    Form.setText(lblCelkemCastka, celkem.numStrFormat() + " " + getString(R.string.mena));
                    tableRow.addView(lblCelkemCastka);
                }


                BarDataSet dataSet = new BarDataSet(entries, getString(R.string.polozky));
                // The Context overload resolves the three colour resource ids, and the colours are
                // applied to bars 0, 1 and 2 in that order.
                dataSet.setColors(new int[]{R.color.zisk, R.color.naklady, R.color.vynosy}, barChart.getContext());
                dataSet.setValueTextSize(12f);
                BarData barData = new BarData(dataSet);
                barData.setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value)
                    {
                        Numeric num = new Numeric(value);
                        return num.numStrFormat() + " " + getString(R.string.mena);
                    }
                });
                barChart.setData(barData);

                YAxis leftAxis = barChart.getAxisLeft();
                leftAxis.setDrawGridLines(false);
                leftAxis.setSpaceTop(35f);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawLabels(false);

                YAxis rightAxis = barChart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawAxisLine(false);
                rightAxis.setDrawLabels(false);

                XAxis xAxis = barChart.getXAxis();
                xAxis.setValueFormatter(new IndexAxisValueFormatter(osaX));
                xAxis.setGranularityEnabled(true);
                xAxis.setDrawGridLines(false);
                xAxis.setTextSize(12f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setYOffset(1f);


                barChart.getDescription().setEnabled(false);
                barChart.invalidate();
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }

    }

    /**
     * Draws grouped horizontal bars with three amounts (castka_1, castka_2, castka_3) per
     * kod_firmy, and writes a four-column table with a total for each amount column.
     */
    private void grafNevykryteObjDosleOdberatele(SQLRes sqlRes)
    {
        try
        {
            String title = getString(R.string.menu_manazer_nevykryte_objednavky_dosle2);
            main.getSupportActionBar().setTitle(title);

            if (kontrolGrafuVysledku(sqlRes))
            {
                barChartHor.setPinchZoom(false);
                barChartHor.setScaleEnabled(false);
                barChartHor.setDrawBarShadow(false);
                barChartHor.setDrawGridBackground(false);
                barChartHor.animateY(500, Easing.EaseInBack);
                // The legend is on here because three data sets share each group and the reader
                // needs to tell them apart.
                barChartHor.getLegend().setEnabled(true);
                barChartHor.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                barChartHor.setVerticalScrollBarEnabled(true);


                List<String> osaX = new ArrayList<>();
                List<BarEntry> entries1 = new ArrayList<>();
                List<BarEntry> entries2 = new ArrayList<>();
                List<BarEntry> entries3 = new ArrayList<>();


                tabulka.removeAllViews();
                tabulka.setStretchAllColumns(true);

                // One running total per amount column, each shown in the matching column of the
                // footer.
                Numeric celkem1 = Numeric.NULA;
                Numeric celkem2 = Numeric.NULA;
                Numeric celkem3 = Numeric.NULA;

                int i = 0;
                TableRow tableRowTemp = null;
                sqlRes.reset();
                while (sqlRes.next())
                {
                    String kodFirmy = sqlRes.getNameStr("kod_firmy", "");
                    // osaX and all three entry lists are built by inserting at the front, so they
                    // stay in the same reversed order: rows A, B give labels [B, A] and entries
                    // [B, A].
                    osaX.add(0, kodFirmy);
                    // The x given here is overwritten by groupBars, which places entries by their
                    // position in each list. List order, not i, decides where a firm's group is
                    // drawn, and that order matches osaX.
                    entries1.add(0, new BarEntry(i, sqlRes.getNameFloat("castka_1"), new DataGraf(kodFirmy)));
                    entries2.add(0, new BarEntry(i, sqlRes.getNameFloat("castka_2"), new DataGraf(kodFirmy)));
                    entries3.add(0, new BarEntry(i, sqlRes.getNameFloat("castka_3"), new DataGraf(kodFirmy)));




                    if (tableRowTemp == null)
                    {
                        TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_hlavicka_radek, null);
                        tabulka.addView(tableRow);
                        TextView lblKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(lblKodFirmy, getString(R.string.popis_firma));
                        tableRow.addView(lblKodFirmy);

                        TextView lblCastka1 = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                        Form.setText(lblCastka1, getString(R.string.menu_nevykryte));
                        tableRow.addView(lblCastka1);

                        TextView lblCastka2 = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                        Form.setText(lblCastka2, getString(R.string.menu_castecne_vykryte2));
                        tableRow.addView(lblCastka2);

                        TextView lblCastka3 = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                        Form.setText(lblCastka3, getString(R.string.menu_pred_dodanim));
                        tableRow.addView(lblCastka3);
                    }


                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                    tabulka.addView(tableRow);
                    tableRowTemp = tableRow;

                    TextView poleKodFirmy = (TextView) getLayoutInflater().inflate(R.layout.table_data_pole, null);
                    Form.setText(poleKodFirmy, sqlRes.getNameStr("kod_firmy", ""));
                    tableRow.addView(poleKodFirmy);


                    Numeric castka1 = sqlRes.getNameNumeric("castka_1");
                    celkem1 = celkem1.plus(castka1);
                    TextView poleCastka1 = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(poleCastka1, castka1.numStrFormat(getString(R.string.mena)));
                    tableRow.addView(poleCastka1);

                    Numeric castka2 = sqlRes.getNameNumeric("castka_2");
                    celkem2 = celkem2.plus(castka2);
                    TextView poleCastka2 = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(poleCastka2, castka2.numStrFormat(getString(R.string.mena)));
                    tableRow.addView(poleCastka2);

                    Numeric castka3 = sqlRes.getNameNumeric("castka_3");
                    celkem3 = celkem3.plus(castka3);
                    TextView poleCastka3 = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(poleCastka3, castka3.numStrFormat(getString(R.string.mena)));
                    tableRow.addView(poleCastka3);

                    // After the loop, i equals the row count, which sets the x-axis maximum below.
                    i++;
                }

                if (tableRowTemp != null)
                {
                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_paticka_radek, null);
                    tabulka.addView(tableRow);
                    TextView lblCelkem = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                    Form.setText(lblCelkem, getString(R.string.popis_celkem));
                    tableRow.addView(lblCelkem);

                    TextView lblCelkemCastka1 = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    Form.setText(lblCelkemCastka1, celkem1.numStrFormat(getString(R.string.mena)));
                    tableRow.addView(lblCelkemCastka1);

                    TextView lblCelkemCastka2 = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    Form.setText(lblCelkemCastka2, celkem2.numStrFormat(getString(R.string.mena)));
                    tableRow.addView(lblCelkemCastka2);

                    TextView lblCelkemCastka3 = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    Form.setText(lblCelkemCastka3, celkem3.numStrFormat(getString(R.string.mena)));
                    tableRow.addView(lblCelkemCastka3);
                }

                // three data sets grouped per company
                float barWidthOsaY = 0.049333334f;
                // barWidth = 0.049333334 * 5 = 0.2467 makes the group width 3 * (0.2467 + 0.02) +
                // 0.2 = 1.0, one step of the index labels, whatever the number of companies i.
                float barWidth = barWidthOsaY * 5;
                // spaceForBar is passed as the group space and groupSpaceFactor as the space
                // between bars, both in groupBars and in getGroupWidth. Together with barWidth,
                // they make each group exactly 1.0 wide.
                float spaceForBar = 0.2f;
                float groupSpaceFactor = 0.02f;

                BarDataSet dataSet1 = new BarDataSet(entries1, getString(R.string.menu_nevykryte));
                dataSet1.setColor(barChartHor.getContext().getResources().getColor(R.color.zisk));
                dataSet1.setValueTextSize(12f);

                BarDataSet dataSet2 = new BarDataSet(entries2, getString(R.string.menu_castecne_vykryte2));
                dataSet2.setColor(barChartHor.getContext().getResources().getColor(R.color.naklady));
                dataSet2.setValueTextSize(12f);

                BarDataSet dataSet3 = new BarDataSet(entries3, getString(R.string.menu_pred_dodanim));
                dataSet3.setColor(barChartHor.getContext().getResources().getColor(R.color.vynosy));
                dataSet3.setValueTextSize(12f);

                // The data set order 3, 2, 1 fixes the order of bars inside each group and of the
                // legend entries.
                BarData barData = new BarData(dataSet3, dataSet2, dataSet1);
                barData.setValueFormatter(new ValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value)
                    {
                        Numeric num = new Numeric(value);
                        return num.numStrFormat() + " " + getString(R.string.mena);
                    }
                });

                barChartHor.setData(barData);
                barChartHor.getBarData().setBarWidth(barWidth);
                // groupBars runs after setData and setBarWidth because it reads the bar width and
                // the entries to lay out groups starting at x = 0.
                barChartHor.groupBars(0, spaceForBar, groupSpaceFactor);

                YAxis leftAxis = barChartHor.getAxisLeft();
                leftAxis.setDrawGridLines(false);
                leftAxis.setSpaceTop(35f);
                leftAxis.setAxisMinimum(0f);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawLabels(false);

                YAxis rightAxis = barChartHor.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawAxisLine(false);
                rightAxis.setDrawLabels(false);

                XAxis xAxis = barChartHor.getXAxis();
                xAxis.setValueFormatter(new IndexAxisValueFormatter(osaX));
                xAxis.setGranularityEnabled(true);
                xAxis.setGranularity(1f);
                xAxis.setDrawGridLines(false);
                xAxis.setTextSize(12f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setAxisMinimum(0);
                // With a group width of 1.0, the axis runs from 0 to the row count, so two firms
                // give 0 to 2. setCenterAxisLabels puts each label in the middle of its group.
                xAxis.setAxisMaximum(barChartHor.getBarData().getGroupWidth(spaceForBar, groupSpaceFactor) * i);
                xAxis.setCenterAxisLabels(true);

                barChartHor.getDescription().setEnabled(false);
                barChartHor.invalidate();

            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }


    /**
     * Runs one load. It shows the progress indicator, then builds the endpoint and query from
     * typTop and the filter fields on the worker thread and runs the query. Back on the main
     * thread, it either draws the result or handles a logged-out session.
     */
    private class topNacist extends AsyncTask<String, Integer, SQLRes>
    {
        private Progress progressDialog = null;

        public topNacist()
        {
            // swipeLayout is passed to Progress as it is, null included, when the layout has no
            // swipe container.
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected SQLRes doInBackground(String... strings)
        {
            // This runs on the worker thread, before the query is built, on every load.
            if (onNacist != null)
            {
                onNacist.onStart();
            }

            String nazevFiltru = "";
            // Starts from an empty builder when no base parameters were given.
            Uri.Builder uri = new Uri.Builder();

            // When a builder was supplied, parameters are appended to a copy of it, so a reload
            // sends them once.
            if (uriParametry != null)
            {
                uri = uriParametry.build().buildUpon();
            }

            if ((typTop == TOPPRODEJ) || (typTop == TOPPRODEJLINE))
            {
                // The same parameter set as the TOPNAKUP branch; only the endpoint path differs.
                // The dates go through FC.getDateSQL, and pocet is the raw spinner text.
                uri.appendQueryParameter("zfakrur", "1")
                        .appendQueryParameter("datumod", FC.getDateSQL(Form.getText(etDatumOd)))
                        .appendQueryParameter("datumdo", FC.getDateSQL(Form.getText(etDatumDo)))
                        .appendQueryParameter("zprodeje", "1")
                        .appendQueryParameter("vcetneneident", "")
                        .appendQueryParameter("pocet", Form.getText(etPocet))
                        .appendQueryParameter("stat", (Form.getText(etStat).equals(getString(R.string.menu_vsechny_staty))) ? "" : Form.getText(etStat));

                if (typTop == TOPPRODEJLINE)
                {
                    // Only the line variant sends obdobi, set from the etObdobi label.
                    uri.appendQueryParameter("obdobi", (Form.getText(etObdobi).equals(getString(R.string.popis_mesic))) ? "M" : "T");
                }

                nazevFiltru = "/EMS/manazer/topprodeje";
            }
            else if ((typTop == TOPNAKUP) || (typTop == TOPNAKUPLINE))
            {
                uri.appendQueryParameter("zfakrur", "1")
                        .appendQueryParameter("datumod", FC.getDateSQL(Form.getText(etDatumOd)))
                        .appendQueryParameter("datumdo", FC.getDateSQL(Form.getText(etDatumDo)))
                        .appendQueryParameter("zprodeje", "1")
                        .appendQueryParameter("vcetneneident", "")
                        .appendQueryParameter("pocet", Form.getText(etPocet))
                        .appendQueryParameter("stat", (Form.getText(etStat).equals(getString(R.string.menu_vsechny_staty))) ? "" : Form.getText(etStat));

                if (typTop == TOPNAKUPLINE)
                {
                    uri.appendQueryParameter("obdobi", (Form.getText(etObdobi).equals(getString(R.string.popis_mesic))) ? "M" : "T");
                }

                nazevFiltru = "/EMS/manazer/topnakupy";
            }
            else if ((typTop == TOPPOLOZKY) || (typTop == TOPPOLOZKYLINE))
            {
                // This branch has no zfakrur, zprodeje or vcetneneident. The line variant adds the
                // item from etPolozka as cmat, plus obdobi.
                uri.appendQueryParameter("datumod", FC.getDateSQL(Form.getText(etDatumOd)))
                        .appendQueryParameter("datumdo", FC.getDateSQL(Form.getText(etDatumDo)))
                        .appendQueryParameter("pocet", Form.getText(etPocet))
                        .appendQueryParameter("stat", (Form.getText(etStat).equals(getString(R.string.menu_vsechny_staty))) ? "" : Form.getText(etStat));

                if (typTop == TOPPOLOZKYLINE)
                {
                    uri.appendQueryParameter("cmat", Form.getText(etPolozka))
                            .appendQueryParameter("obdobi", (Form.getText(etObdobi).equals(getString(R.string.popis_mesic))) ? "M" : "T");
                }

                nazevFiltru = "/EMS/manazer/toppolozky";
            }
            else if ((typTop == POHLEDPOSPLAT) || (typTop == POHLEDPOSPLATFIRMY) || (typTop == ZAVAZKYPOSPLAT) || (typTop == ZAVAZKYPOSPLATFIRMY))
            {
                // skipina is sent as 40 for the two POHLEDPOSPLAT types and 50 otherwise, and
                // firmy=1 is added for the FIRMY variants. No filter field is read for these four
                // types.
                uri.appendQueryParameter("skupina", ((typTop == POHLEDPOSPLAT) || (typTop == POHLEDPOSPLATFIRMY)) ? "40" : "50");

                if ((typTop == POHLEDPOSPLATFIRMY) || (typTop == ZAVAZKYPOSPLATFIRMY))
                {
                    uri.appendQueryParameter("firmy", "1");
                }

                nazevFiltru = "/EMS/manazer/pohledzavazsplat";
            }
            else if (typTop == NEVYKRYTEOBJDOSLE)
            {
                // Each parameter is sent empty when its field shows the menu_vsichni_odberatele or
                // popis_vyber_vse label, and otherwise carries the field text.
                uri.appendQueryParameter("kodfirmy", (Form.getText(etKodFirmy).equals(getString(R.string.menu_vsichni_odberatele))) ? "" : Form.getText(etKodFirmy));
                uri.appendQueryParameter("kodrady", (Form.getText(etKodRady).equals(getString(R.string.popis_vyber_vse))) ? "" : Form.getText(etKodRady));

                nazevFiltru = "/EMS/manazer/nevykryteobjednavkydosle";
            }
            else if (typTop == NEVYKRYTEOBJDOSLEODBERATELE)
            {
                // Uses the same endpoint as NEVYKRYTEOBJDOSLE, but with firmy=1 and pocet instead
                // of kodfirmy.
                uri.appendQueryParameter("firmy", "1");
                uri.appendQueryParameter("kodrady", (Form.getText(etKodRady).equals(getString(R.string.popis_vyber_vse))) ? "" : Form.getText(etKodRady));
                uri.appendQueryParameter("pocet", Form.getText(etPocet));

                nazevFiltru = "/EMS/manazer/nevykryteobjednavkydosle";
            }

            // For a typTop that no branch matches, nazevFiltru stays empty and the query goes out
            // with only the base parameters.
            return main.getQExt().query(nazevFiltru, uri);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
            progressDialog.stav(null, values[0]);
        }

        @Override
        protected void onPostExecute(SQLRes dataSQL)
        {
            super.onPostExecute(dataSQL);
            // The progress indicator is ended before any drawing, whether or not the query
            // succeeded.
            progressDialog.ukoncit();
            // The dispatch mirrors the chart chosen in nastaveni, so each builder finds the chart
            // field it uses already assigned.
            if (dataSQL.isOk())
            {
                if (typTop == TOPPOLOZKY)
                {
                    grafPolozky(dataSQL);
                }
                else if (typTop == TOPPOLOZKYLINE)
                {
                    grafPolozkyLine(dataSQL);
                }
                else if ((typTop == POHLEDPOSPLAT) || (typTop == ZAVAZKYPOSPLAT))
                {
                    grafPohledZavazPoSplat(dataSQL);
                }
                else if ((typTop == POHLEDPOSPLATFIRMY) || (typTop == ZAVAZKYPOSPLATFIRMY))
                {
                    grafPohledZavazPoSplatFirmy(dataSQL);
                }
                else if (typTop == NEVYKRYTEOBJDOSLE)
                {
                    grafNevykryteObjDosle(dataSQL);
                }
                else if (typTop == NEVYKRYTEOBJDOSLEODBERATELE)
                {
                    grafNevykryteObjDosleOdberatele(dataSQL);
                }
                else if ((typTop == TOPPRODEJLINE) || (typTop == TOPNAKUPLINE))
                {
                    grafProdejNakupLine(dataSQL);
                }
                else
                {
                    // TOPPRODEJ, TOPNAKUP and any unmatched type end here, drawn on the pie chart.
                    grafProdejNakup(dataSQL);
                }

            }
            else
            {
                // A failed result leads to navigation only when isUserLoggedOut reports it. Other
                // failures call no builder, so the chart and table keep their previous content.
                if (dataSQL.isUserLoggedOut())
                {
                    main.getEntry().navigace.odhlaseni();
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows the zjistuji_informace message before doInBackground starts; onPostExecute
            // ends it.
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }


    /**
     * One line series: the kod_firmy value used as the legend label, plus its entries, which are
     * kept by the reference passed in.
     */
    public static class SkupinaGraf
    {
        /**
         * These initial values apply only until the constructor, which always replaces both
         * fields.
         */
        private ArrayList<Entry> entryList = new ArrayList<>();
        private String skupina = "";

        public SkupinaGraf(String skupina, ArrayList<Entry> entryList)
        {
            this.skupina = skupina;
            this.entryList = entryList;
        }

        public String getSkupina()
        {
            return skupina;
        }

        public ArrayList<Entry> getEntryList()
        {
            return entryList;
        }
    }

    /**
     * Text payload attached to chart entries: x and y as strings plus popis, which defaults to
     * empty. The line-chart tap handler shows all three.
     */
    public static class DataGraf
    {
        private final String x;
        private final String y;
        private String popis = "";

        /**
         * Only x is set and y is left empty. This form is used for the grouped firm bars in
         * grafNevykryteObjDosleOdberatele.
         */
        public DataGraf(String kodFirmy)
        {
            this.x = kodFirmy;
            this.y = "";
        }

        public DataGraf(String x, String y)
        {
            this.x = x;
            this.y = y;
        }

        public DataGraf(String x, Numeric y)
        {
            this.x = x;
            this.y = y.toString();
        }

        /**
         * y holds Float.toString of the value, so 1500.0f becomes "1500.0".
         */
        public DataGraf(String x, Float y)
        {
            this.x = x;
            this.y = y.toString();
        }

        /**
         * popis takes the firm code, which the line-chart tap handler shows first in its snackbar
         * text.
         */
        public DataGraf(String x, Float y, String kodFirmy)
        {
            this.x = x;
            this.y = y.toString();
            this.popis = kodFirmy;
        }

        public DataGraf(String x, String y, String popis)
        {
            this.x = x;
            this.y = y;
            this.popis = popis;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        public String getPopis()
        {
            return popis;
        }
    }





    public interface OnClickListener
    {
        void onClick(Entry entry, String popis, String kod);
    }
}
