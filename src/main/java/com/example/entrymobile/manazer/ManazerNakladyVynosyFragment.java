/*
 * Shows a grouped bar chart and a table with three monthly series (naklady, vynosy and zisk) for a
 * run of periods. The periods and filters come from a start month and two combo-box fields.
 * nastaveni binds the views and attaches listeners. Any text change in etZavod, etStredisko or
 * etObdobiOd, a swipe refresh or a configuration change starts a new nakladyVynosy task, which
 * queries the server. Its onPostExecute refills the shared grafModels list on the UI thread and
 * calls grafNacist, which rebuilds the chart and the table from that list. pocetObdobi comes from
 * the screen orientation and sets how many periods the query asks for.
 */
package com.example.entrymobile.manazer;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.MyAsyncTask;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * Everything is wired up only when isPristup passes; otherwise nastaveni never runs and every view
 * field and grafModels stay null.
 */
public class ManazerNakladyVynosyFragment extends MainFragment {

    private BarChart graphView = null;
    private TableLayout tabulka = null;
    /**
     * Number of periods requested from the server, and so the number of bar groups and table
     * columns; vypocetObdobi recomputes it, and the task reads it when the query runs.
     */
    private int pocetObdobi = 3;
    /**
     * Shared between onPostExecute, which clears and refills it, and grafNacist, which sorts and
     * renders it; it stays null until nastaveni runs, and onConfigurationChanged relies on that.
     */
    private ArrayList<GrafModel> grafModels = null;
    private AutoCompleteTextView etZavod = null;
    private AutoCompleteTextView etStredisko = null;
    private AutoCompleteTextView etObdobiOd = null;
    private SwipeRefreshLayout swipeLayout = null;
    private TextView dataInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        init(new Builder().setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_naklady_vynosy)
                .setNavId(R.id.nav_manazer_nakladny_vynosy)
                .setCallBackPressed(true)
        );

        // Without access the root view is still returned, but no listeners exist and nothing is
        // ever loaded.
        if (isPristup()) nastaveni();

        return getRoot();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The count is recomputed before reloading, so rotating to landscape reloads with
        // pocetObdobi 6 instead of 3.
        vypocetObdobi();
        // The null check keeps the reload from running when nastaveni was skipped for lack of
        // access.
        if (grafModels != null) new nakladyVynosy(Form.getText(etObdobiOd), Form.getText(etZavod), Form.getText(etStredisko)).execute();
    }

    private void nastaveni() {

        vypocetObdobi();

        grafModels = new ArrayList<>();
        tabulka = getRoot().findViewById(R.id.tabulka);
        etZavod = getRoot().findViewById(R.id.pole_zavod);
        etStredisko = getRoot().findViewById(R.id.pole_stredisko);
        etObdobiOd = getRoot().findViewById(R.id.pole_obdobi_od);
        dataInfo = getRoot().findViewById(R.id.dataInfo);

        Form.init(new EditText[]{etZavod, etStredisko, etObdobiOd});
        Form.hide(dataInfo);

        // Single-element arrays let the lambda below change the flag and reach the Runnable,
        // because captured locals must be effectively final.
        final Boolean[] nacitaniZavod = {false};
        final Runnable[] zavodRun = new Runnable[1];
        zavodRun[0] = () -> getEntry().listFormHodnotDialog("manazerNaklVynos", "zavod", getString(R.string.popis_zavod), etZavod, null);

        Form.setComboBox(etZavod, false, () -> {

            if (!nacitaniZavod[0]) {
                // The first open loads the list and passes the dialog Runnable as the callback;
                // later opens skip the load and show the dialog directly.
                getEntry().listObecnyNacist("manazerNaklVynos", "zavod", "UDENIK_VYHODNOCENI", "ZAVOD", zavodRun[0]);
                // The flag is set as soon as the load is requested, not when it completes, so a
                // second tap goes straight to the dialog.
                nacitaniZavod[0] = true;
            } else {
                zavodRun[0].run();
            }

        });

        etZavod.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts its own query with the current values of all three
                // fields; every finishing task clears and refills grafModels, so the result
                // applied last is what stays on screen.
                new nakladyVynosy(Form.getText(etObdobiOd), Form.getText(etZavod), Form.getText(etStredisko)).execute();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final Boolean[] nacitaniStredisko = {false};
        final Runnable[] stredRun = new Runnable[1];
        stredRun[0] = () -> getEntry().listFormHodnotDialog("manazerNaklVynos", "stredisko", getString(R.string.popis_stredisko), etStredisko, null);

        Form.setComboBox(etStredisko, false, () -> {

            if (!nacitaniStredisko[0]) {
                // Same lazy load-once pattern as the zavod field, with its own flag and column.
                getEntry().listObecnyNacist("manazerNaklVynos", "stredisko", "UDENIK_VYHODNOCENI", "STREDISKO", stredRun[0]);
                nacitaniStredisko[0] = true;
            } else {
                stredRun[0].run();
            }

        });

        etStredisko.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                new nakladyVynosy(Form.getText(etObdobiOd), Form.getText(etZavod), Form.getText(etStredisko)).execute();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The picker writes popis into the field only when FC.je accepts it, and that write fires
        // the etObdobiOd watcher below.
        Form.setMonthBox(etObdobiOd, false, (popis, val) -> {
            if (FC.je(popis)) Form.setText(etObdobiOd, popis);
        });

        etObdobiOd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped here, unlike the other two watchers, because the task
                // constructor parses this value as MM/yyyy.
                if (s.length() > 0) new nakladyVynosy(s.toString(), Form.getText(etZavod), Form.getText(etStredisko)).execute();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button buttonPred = (Button) getRoot().findViewById(R.id.button_pred);
        // Moves the start month back by one; requireNonNull throws if the field text cannot be
        // read as MM/yyyy, and the resulting setText triggers a reload through the watcher.
        buttonPred.setOnClickListener(v -> Form.setText(etObdobiOd, FC.getDatumFormat(FC.addMesic(Objects.requireNonNull(FC.getCalendar(Form.getText(etObdobiOd), "MM/yyyy")), -1), "MM/yyyy")));

        Button buttonNasled = (Button) getRoot().findViewById(R.id.button_nasled);
        // Same as the previous button, moving the start month forward by one.
        buttonNasled.setOnClickListener(v -> Form.setText(etObdobiOd, FC.getDatumFormat(FC.addMesic(Objects.requireNonNull(FC.getCalendar(Form.getText(etObdobiOd), "MM/yyyy")), 1), "MM/yyyy")));

        graphView = (BarChart) getRoot().findViewById(R.id.graph);
        // The chart stays hidden until grafNacist has data to show.
        Form.hide(graphView);

        swipeLayout = (SwipeRefreshLayout) getRoot().findViewById(R.id.swipeContainer);

        // The layout may have no swipe container, so the listener is attached only when one is
        // found.
        if (swipeLayout != null) swipeLayout.setOnRefreshListener(() -> new nakladyVynosy(Form.getText(etObdobiOd), Form.getText(etZavod), Form.getText(etStredisko)).execute());

        // This comes last on purpose: the etObdobiOd watcher is already attached, so setting the
        // start month here starts the first load. The offset is -(pocetObdobi - 1): with 3 periods
        // the start is 2 months back, and with 6 it is 5 months back.
        Form.setText(etObdobiOd, FC.getDatumFormat(FC.addMesic(Calendar.getInstance(), ((pocetObdobi - 1) * -1)), "MM/yyyy"));

    }

    private void vypocetObdobi() {
        // The value 2 is Configuration.ORIENTATION_LANDSCAPE; portrait and any other value give 3.
        if (getResources().getConfiguration().orientation == 2) pocetObdobi = 6; else pocetObdobi = 3;
    }

    private void grafNacist() {
        try {

            // With no rows, the chart and table are cleared and hidden and dataInfo is shown in
            // their place.
            if (grafModels.size() == 0) {

                Form.hide(graphView);
                graphView.clear();
                Form.hide(tabulka);
                tabulka.removeAllViews();
                Form.show(dataInfo);
                return;

            }

            // Sorting by poradi (yyyyMM) puts the periods in chronological order whatever order
            // the server returns them in.
            Collections.sort(grafModels, new GrafModel.PoradiComparator());

            graphView.setDescription(null);
            graphView.setPinchZoom(false);
            graphView.setScaleEnabled(false);
            graphView.setDrawBarShadow(false);
            graphView.setDrawGridBackground(false);

            graphView.animateY(500, Easing.EaseInBack);

            final ArrayList<String> labels = new ArrayList<>();

            final ArrayList<BarEntry> vstupniHodnoty1 = new ArrayList<>();
            final ArrayList<BarEntry> vstupniHodnoty2 = new ArrayList<>();
            final ArrayList<BarEntry> vstupniHodnoty3 = new ArrayList<>();

            int aktZaznam = 0;

            for (GrafModel m : grafModels) {

                // The x values start at 1, but groupBars below moves every entry to its group
                // position, so only the index order matters.
                aktZaznam++;

                labels.add(m.getObdobi());

                vstupniHodnoty1.add(new BarEntry(aktZaznam, m.getNaklady().getFloatValue()));
                vstupniHodnoty2.add(new BarEntry(aktZaznam, m.getVynosy().getFloatValue()));
                vstupniHodnoty3.add(new BarEntry(aktZaznam, m.getZisk().getFloatValue()));

            }

            BarDataSet set1 = new BarDataSet(vstupniHodnoty1, getString(R.string.naklady));
            set1.setColor(ContextCompat.getColor(requireContext(), R.color.naklady));

            BarDataSet set2 = new BarDataSet(vstupniHodnoty2, getString(R.string.vynosy));
            set2.setColor(ContextCompat.getColor(requireContext(), R.color.vynosy));

            BarDataSet set3 = new BarDataSet(vstupniHodnoty3, getString(R.string.zisk));
            set3.setColor(ContextCompat.getColor(requireContext(), R.color.zisk));

            BarData data = new BarData(set1, set2, set3);
            // Returning an empty string hides the value labels drawn above each bar.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return "";
                }
            });

            graphView.setData(data);

            // These values give each group a width of exactly one x unit: 3 × (0.24666667 + 0.02)
            // + 0.2 = 0.8 + 0.2 = 1.0. The axis labels and the maximum below depend on this, so
            // adding a dataset means changing barWidth.
            float barWidth = 0.24666667f;
            float barSpace = 0.02f;
            float groupSpace = 0.2f;
            graphView.getBarData().setBarWidth(barWidth);
            // groupBars needs the data and the bar width set first; it lays out groups from x = 0.
            graphView.groupBars(0, groupSpace, barSpace);
            ((BarData) graphView.getData()).setHighlightEnabled(false);
            graphView.invalidate();

            Legend l = graphView.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setYOffset(20f);
            l.setXOffset(0f);
            l.setYEntrySpace(0f);
            l.setTextSize(8f);
            l.setTextSize(12f);

            YAxis rightAxis = graphView.getAxisRight();
            rightAxis.setEnabled(false);
            YAxis leftAxis = graphView.getAxisLeft();
            // Left-axis ticks are formatted through Numeric and followed by the mena string.
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return new Numeric(value).numStrFormat() + " " + getString(R.string.mena);
                }
            });
            leftAxis.setDrawGridLines(true);
            leftAxis.setTextSize(12f);

            final XAxis xAxis = graphView.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            // With groups one unit wide starting at 0, the centred labels fall at 0.5, 1.5 and so
            // on, which IndexAxisValueFormatter truncates to label indices 0, 1 and so on.
            xAxis.setCenterAxisLabels(true);
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(12f);
            xAxis.setAxisMinimum(0);
            // For 3 periods this is 1.0 × 3 = 3.0, so the axis spans exactly the three groups.
            xAxis.setAxisMaximum(0 + graphView.getBarData().getGroupWidth(groupSpace, barSpace) * aktZaznam);
            xAxis.setCenterAxisLabels(true);

            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));

            if (tabulka != null) {

                String a1 = getString(R.string.naklady);
                String a2 = getString(R.string.vynosy);
                String a3 = getString(R.string.zisk);

                tabulka.setStretchAllColumns(true);

                tabulka.removeAllViews();

                // The header row starts with a blank corner cell, then gets one column per period
                // and finally a totals column.
                TableRow radek = (TableRow) getLayoutInflater().inflate(R.layout.table_hlavicka_radek, null);
                tabulka.addView(radek);

                TextView pole;

                pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_center_pole, null);
                Form.setText(pole, " ");
                radek.addView(pole);

                // The three data rows are created on the first period, each starting with its
                // coloured label cell; every later period only appends value cells.
                TableRow radekN = null;
                TableRow radekV = null;
                TableRow radekZ = null;

                Numeric celkemN = Numeric.NULA;
                Numeric celkemV = Numeric.NULA;
                Numeric celkemZ = Numeric.NULA;

                for (int i = 0; i < grafModels.size(); i++) {

                    GrafModel m = grafModels.get(i);

                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    TextViewCompat.setTextAppearance(pole, R.style.tabulkaHlavickaCenter);
                    Form.setText(pole, m.getObdobi());
                    radek.addView(pole);

                    if (radekN == null) {

                        radekN = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                        tabulka.addView(radekN);

                        pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(pole, a1);
                        pole.setTextColor(ContextCompat.getColor(requireContext(), R.color.naklady));
                        radekN.addView(pole);

                    }

                    // Totals add the values already rounded to 0 places, so they match the cells
                    // shown: 1.4 and 1.4 display as 1 and 1 and total 2, where the raw sum of 2.8
                    // would round to 3.
                    celkemN = celkemN.plus(m.getNaklady().round(0));

                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(pole, m.getNaklady().round(0).numStrFormat() + " " + getString(R.string.mena));
                    radekN.addView(pole);

                    if (radekV == null) {

                        radekV = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                        tabulka.addView(radekV);

                        pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(pole, a2);
                        pole.setTextColor(ContextCompat.getColor(requireContext(), R.color.vynosy));
                        radekV.addView(pole);

                    }

                    celkemV = celkemV.plus(m.getVynosy().round(0));

                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(pole, m.getVynosy().round(0).numStrFormat() + " " + getString(R.string.mena));
                    radekV.addView(pole);

                    if (radekZ == null) {

                        radekZ = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                        tabulka.addView(radekZ);

                        pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(pole, a3);
                        pole.setTextColor(ContextCompat.getColor(requireContext(), R.color.zisk));
                        radekZ.addView(pole);

                    }

                    celkemZ = celkemZ.plus(m.getZisk().round(0));
                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(pole, m.getZisk().round(0).numStrFormat() + " " + getString(R.string.mena));
                    radekZ.addView(pole);

                }

                // The totals column is added only when all three data rows were created.
                if (radekN != null && radekV != null && radekZ != null) {

                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    TextViewCompat.setTextAppearance(pole, R.style.tabulkaHlavickaCenter);
                    Form.setText(pole, getString(R.string.popis_celkem));
                    radek.addView(pole);

                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    pole.setTypeface(null, Typeface.BOLD);
                    Form.setText(pole, celkemN.numStrFormat() + " " + getString(R.string.mena));
                    radekN.addView(pole);

                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    pole.setTypeface(null, Typeface.BOLD);
                    Form.setText(pole, celkemV.numStrFormat() + " " + getString(R.string.mena));
                    radekV.addView(pole);

                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    pole.setTypeface(null, Typeface.BOLD);
                    Form.setText(pole, celkemZ.numStrFormat() + " " + getString(R.string.mena));
                    radekZ.addView(pole);

                }

                // The table is shown only after all its rows are filled.
                Form.show(tabulka);

            }

            Form.hide(dataInfo);
            Form.show(graphView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One period's row: naklady and vynosy as received, zisk derived from them, and a poradi key
     * used to sort by time.
     */
    private static class GrafModel {

        private String obdobi = "";
        private String poradi = "";
        private Numeric naklady = Numeric.NULA;
        private Numeric vynosy = Numeric.NULA;
        private Numeric zisk = Numeric.NULA;

        public GrafModel(String obdobi, Numeric naklady, Numeric vynosy) {
            set(obdobi, naklady, vynosy);
        }

        public void set(String obdobi, Numeric naklady, Numeric vynosy) {

            this.obdobi = obdobi;
            // The sort key is computed once here, so obdobi must not change except through set.
            this.poradi = getPoradiObdobi(obdobi);

            this.naklady = naklady;
            this.vynosy = vynosy;

            // zisk is vynosy minus naklady; naklady 100 and vynosy 150 give 50, and it goes
            // negative when naklady is larger.
            this.zisk = vynosy.minus(naklady);

        }

        /**
         * Swaps the parts around the slash, turning MM/yyyy into yyyyMM, so string order matches
         * time order when both parts have fixed widths. Without a slash, indexOf returns -1 and
         * substring(0, -1) throws.
         */
        public static String getPoradiObdobi(String obdobi) {
            return obdobi.substring(obdobi.indexOf("/") + 1) + obdobi.substring(0, obdobi.indexOf("/"));
        }

        public String getObdobi() {
            return obdobi;
        }

        public String getPoradi() {
            return poradi;
        }

        public Numeric getNaklady() {
            return naklady;
        }

        public Numeric getVynosy() {
            return vynosy;
        }

        public Numeric getZisk() {
            return zisk;
        }

        public static class PoradiComparator implements Comparator<GrafModel> {
            @Override
            public int compare(GrafModel o1, GrafModel o2) {
                // Plain lexical comparison of the yyyyMM keys.
                return o1.getPoradi().compareTo(o2.getPoradi());
            }
        }

    }

    /**
     * The constructor runs on the calling thread, doInBackground runs the query, and onPreExecute
     * and onPostExecute update the UI around it.
     */
    private class nakladyVynosy extends MyAsyncTask<String, Integer, SQLRes> {
        private final Progress progressDialog = new Progress();
        private final String obdobi;
        private final String zavod;
        private final String stredisko;
        
        public nakladyVynosy(String obdobi, String zavod, String stredisko) {
            // The progress indicator is tied to the swipe layout, so a swipe refresh and a typed
            // change share the same spinner.
            progressDialog.setSwipeLayout(swipeLayout);
            // The query expects the period as yyyyMM, so the MM/yyyy text from the field is
            // converted here.
            this.obdobi = FC.getDatumParseFormat(obdobi, "MM/yyyy", "yyyyMM");
            this.zavod = zavod;
            this.stredisko = stredisko;
        }

        @Override
        protected SQLRes doInBackground(String... params) {

            // pocetObdobi is read when the query runs, not when the task is built, so it uses
            // whatever count applies at that moment.
            return getMain().getQExt().query("/EMS/manazer/nakladyvynosymesicne", new Uri.Builder()
                    .appendQueryParameter("obdobi", obdobi)
                    .appendQueryParameter("pocet", pocetObdobi + "")
                    .appendQueryParameter("zavod", zavod)
                    .appendQueryParameter("stredisko", stredisko));

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Only the first progress value is passed to the indicator.
            progressDialog.stav(null, progress[0]);
        }
        
        @Override
        protected void onPostExecute(SQLRes result) {
            super.onPostExecute(result);
            // The indicator is closed before the result is checked, so it also closes on failure.
            progressDialog.ukoncit();

            // On failure grafModels and the chart keep their previous content; only a logged-out
            // result triggers navigation to odhlaseni.
            if (result.isOk()) {

                // The list is cleared only after a successful result, so the rows below fully
                // replace the previous set.
                grafModels.clear();

                while (result.next()) {

                    GrafModel model = new GrafModel(result.getNameStr("obdobi", ""), result.getNameNumeric("naklady"), result.getNameNumeric("vynosy"));
                    grafModels.add(model);

                }

                grafNacist();

            } else {

                if (result.isUserLoggedOut()){
                    getEntry().navigace.odhlaseni();
                }

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading message is shown before the query starts and closed again in
            // onPostExecute.
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
        
    }

}
