/*
 * Shows a grouped bar chart and a table of the castka_obj and castka_prod amounts per week, month
 * or year, filtered by country, status and a from/to period. nastaveni wires the filter fields,
 * and every filter change, period pick or swipe refresh starts a new objednavkyDosleGraf task.
 * That task reads the fields in the background, queries "/EMS/manazer/objednavkydosle", and on
 * success hands the rows and its own filter values to grafNacist. grafNacist builds one GrafModel
 * bucket per period in the range, fills the buckets from matching rows, then redraws the chart and
 * the table. Tapping a bar opens a bottom sheet that starts ManazerObjednavkyDosleDetail with
 * those same filter values.
 */
package com.example.entrymobile.manazer;

import static com.hj.commonlib.HJ.Numeric.NULA;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hj.commonlib.HJ.DateBox;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The view fields are looked up once in nastaveni and then shared by the filter listeners, the
 * async task and grafNacist. They stay null when isPristup() is false, because nastaveni never
 * runs in that case.
 */
public class ManazerObjednavkyDosleGrafFragment extends MainFragment {
    /**
     * Hidden in nastaveni and shown only at the end of a grafNacist run that completes without an
     * exception.
     */
    private BarChart graphView = null;
    private TableLayout tabulka = null;
    private AutoCompleteTextView etStat = null;
    /**
     * Its text decides the period mode (week, month or year), and with it the format and picker
     * type of etObdobiOd and etObdobiDo.
     */
    private AutoCompleteTextView etTypObdobi = null;
    private AutoCompleteTextView etObdobiOd = null;
    private AutoCompleteTextView etObdobiDo = null;
    private AutoCompleteTextView etStatus = null;
    private SwipeRefreshLayout swipeLayout = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // init must run first, because every later getRoot() call, including those inside
        // nastaveni, reads the root view it sets up.
        super.init(new MainFragment.Builder().
                setInflater(inflater).
                setContainer(container).
                setSavedInstanceState(savedInstanceState).
                setLayoutId(R.layout.fragment_manazer_objednavky_dosle_graf).
                setNavId(R.id.nav_manazer_objednavky_dosle).
                setCallBackPressed(true));
        // Without access the method returns the bare root: no fields are bound, no listeners are
        // attached and no query is started.
        if(isPristup()) {
            nastaveni();
        }
        return getRoot();
    }

    /**
     * Binds the filter fields, gives them defaults and pickers, and attaches listeners that rerun
     * the query. The first load is deferred until the country list call invokes the nacteni
     * runnable.
     */
    private void nastaveni() {
        this.etStat = getRoot().findViewById(R.id.pole_stat);
        this.etTypObdobi = getRoot().findViewById(R.id.pole_typ_obdobi);
        this.etObdobiOd = getRoot().findViewById(R.id.pole_obdobi_od);
        this.etObdobiDo = getRoot().findViewById(R.id.pole_obdobi_do);
        this.etStatus = getRoot().findViewById(R.id.pole_status);

        // The "select all" text is a sentinel: doInBackground turns it into an empty stat or
        // status parameter.
        Form.setText(this.etStat, getString(R.string.popis_vyber_vse));
        Form.setText(this.etTypObdobi, getString(R.string.popis_mesic));
        Form.setText(this.etStatus, getString(R.string.popis_vyber_vse));

        // One listener is shared by all month, week and year pickers, so picking any bound starts
        // a fresh query with the current values of all filters.
        DateBox.OnSelectListener datumSelect = new DateBox.OnSelectListener() {
            @Override
            public void onSelect(String datum, View view) {
                new objednavkyDosleGraf().execute();
            }
        };

        // The default range runs from the calendar shifted by -5 through FC.addMesic to the
        // current date, both as MM/yyyy. With the month arithmetic grafNacist relies on, a current
        // month of 06/2024 gives 01/2024–06/2024, which is six buckets.
        Form.setText(this.etObdobiOd, FC.getDatumFormat(FC.addMesic(FC.getCalendar(), -5), "MM/yyyy"));
        Form.setText(this.etObdobiDo, FC.getDateTime("MM/yyyy"));
        Form.setMonthBox(this.etObdobiOd, false, false, datumSelect);
        Form.setMonthBox(this.etObdobiDo, false, false, datumSelect);

        // The order here is the order of choices in the spinner; the month entry matches the
        // default set above.
        ArrayList<String> list = new ArrayList();
        list.add(getString(R.string.popis_tyden));
        list.add(getString(R.string.popis_mesic));
        list.add(getString(R.string.popis_rok));
        Form.setSpinner(this.etTypObdobi, list);
        // When the period type changes, both bounds are rewritten into the new format and given
        // the matching picker, and the query is rerun.
        this.etTypObdobi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Form.clearClick(etObdobiOd, etObdobiDo);
                // Year mode keeps only the text after the last "/", so "03/2024" becomes "2024". A
                // value without "/" is replaced by the current year.
                if (Form.getText(etTypObdobi).equals(getString(R.string.popis_rok))) {
                    String text = Form.getText(etObdobiOd);
                    if(text.contains("/")) {
                        Form.setText(etObdobiOd, text.substring(text.lastIndexOf("/") + 1));
                    } else {
                        Form.setText(etObdobiOd, FC.getDateTime("yyyy"));
                    }

                    text = Form.getText(etObdobiDo);
                    if(text.contains("/")) {
                        Form.setText(etObdobiDo, text.substring(text.lastIndexOf("/") + 1));
                    } else {
                        Form.setText(etObdobiDo, FC.getDateTime("yyyy"));
                    }

                    Form.setYearBox(etObdobiOd, false, false, datumSelect);
                    Form.setYearBox(etObdobiDo, false, false, datumSelect);
                } else if (Form.getText(etTypObdobi).equals(getString(R.string.popis_tyden))) {
                    // Week mode resets the range to run from the calendar shifted by -1 through
                    // FC.addMesic up to the current date, in the "w/YYYY" format. doInBackground
                    // later parses this text with "w/yyyy".
                    Form.setText(etObdobiOd, FC.getDatumFormat(FC.addMesic(FC.getCalendar(), -1), "w/YYYY"));
                    Form.setText(etObdobiDo, FC.getDateTime("w/YYYY"));
                    Form.setWeekBox(etObdobiOd, false, false, datumSelect);
                    Form.setWeekBox(etObdobiDo, false, false, datumSelect);
                } else {
                    Form.setText(etObdobiOd, FC.getDatumFormat(FC.addMesic(FC.getCalendar(), -5), "MM/yyyy"));
                    Form.setText(etObdobiDo, FC.getDateTime("MM/yyyy"));
                    Form.setMonthBox(etObdobiOd, false, false, datumSelect);
                    Form.setMonthBox(etObdobiDo, false, false, datumSelect);
                }
                // This runs for every text change of the type field, including the change made by
                // Form.setSpinner, so each change costs one server query.
                new objednavkyDosleGraf().execute();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.tabulka = getRoot().findViewById(R.id.tabulka);
        this.graphView = getRoot().findViewById(R.id.graph);
        // The chart stays hidden until data has been drawn, so an empty chart is never shown on
        // first entry.
        Form.hide(this.graphView);
        this.swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        // The swipe container is optional in the layout; without it, refreshing happens only
        // through the filters.
        if (this.swipeLayout != null) {
            this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new objednavkyDosleGraf().execute();
                }
            });
        }

        // Handed to listObecnyNacist as its last argument. The country picker, the status picker
        // and the first query are all set up inside it, so none of them exist until that call
        // invokes the runnable.
        Runnable nacteni = new Runnable() {
            @Override
            public void run() {
                Form.setComboBox(etStat, false, false, new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same "firmyStaty" key and "stat" column as the listObecnyNacist
                        // call below, so the dialog offers the values that call loaded. Confirming
                        // a choice reruns the query.
                        getEntry().
                                listFormHodnotDialog(
                                        "firmyStaty",
                                        "stat",
                                        getString(R.string.popis_stat),
                                        etStat,
                                        true, new Runnable() {
                                            @Override
                                            public void run() {
                                                new objednavkyDosleGraf().execute();
                                            }
                                        });
                    }
                });

                // Each status entry pairs the code sent to the server (O, U, V, C or N) with its
                // display text and a "code = text" line for the list.
                List<RecyclerAdapter.DataModel> dataModelsStatus = new ArrayList<>();
                dataModelsStatus.add(new RecyclerAdapter.DataModel("O", getString(R.string.popis_status_o), "O = " + getString(R.string.popis_status_o)));
                dataModelsStatus.add(new RecyclerAdapter.DataModel("U", getString(R.string.popis_status_u), "U = " + getString(R.string.popis_status_u)));
                dataModelsStatus.add(new RecyclerAdapter.DataModel("V", getString(R.string.popis_status_v), "V = " + getString(R.string.popis_status_v)));
                dataModelsStatus.add(new RecyclerAdapter.DataModel("C", getString(R.string.popis_status_c), "C = " + getString(R.string.popis_status_c)));
                dataModelsStatus.add(new RecyclerAdapter.DataModel("N", getString(R.string.popis_status_n), "N = " + getString(R.string.popis_status_n)));
                Form.setComboBox(etStatus, false, false, new Runnable() {
                    @Override
                    public void run() {
                        getEntry().
                                listHodnotDialog(getString(R.string.popis_status),
                                        etStatus,
                                        dataModelsStatus,
                                        true, new Runnable() {
                                            @Override
                                            public void run() {
                                                new objednavkyDosleGraf().execute();
                                            }
                                        });
                    }
                });

                // The first query of the screen; it waits for the country list because it runs
                // inside this callback.
                new objednavkyDosleGraf().execute();
            }
        };

        // The two empty string arguments are passed through as they stand; nacteni is the callback
        // that finishes the setup.
        getEntry().listObecnyNacist("firmyStaty",
                "stat",
                "FFIRMY",
                "stat",
                "",
                "",
                nacteni);
    }

    /**
     * One chart bucket per period. obdobi is the key matched against the "obdobi" column of the
     * server rows, and popis is the axis and table label. The calendar is kept as a yyyy-MM-dd
     * string and parsed back on each getCalendar call. The same object is also attached to both
     * bar entries, so the tap handler can recover it.
     */
    private static class GrafModel {
        private String obdobi = "";
        private String popis = "";
        /**
         * Amounts start at NULA, so a period with no matching server row is drawn and tabulated as
         * zero.
         */
        private Numeric castkaObj = NULA;
        private Numeric castkaProd = NULA;
        private String calendar = null;

        public GrafModel(String obdobi, Numeric castkaObj, Numeric castkaProd, String popis, Calendar calendar) {
            set(obdobi, castkaObj, castkaProd, popis, calendar);
        }

        public void set(String obdobi, Numeric castkaObj, Numeric castkaProd, String popis, Calendar calendar) {
            this.obdobi = obdobi;
            this.castkaObj = castkaObj;
            this.castkaProd = castkaProd;
            this.popis = popis;
            // Keeps only the day part of the calendar; any time of day is dropped by the
            // yyyy-MM-dd format.
            this.calendar = FC.getDatumFormat(calendar, "yyyy-MM-dd");
        }

        /**
         * Used while reading the results; a later row with the same key overwrites an earlier one,
         * so the last matching row wins.
         */
        public void set(Numeric castkaObj, Numeric castkaProd) {
            this.castkaObj = castkaObj;
            this.castkaProd = castkaProd;
        }

        public String getObdobi() {
            return obdobi;
        }

        public Numeric getCastkaObj() {
            return castkaObj;
        }

        public Numeric getCastkaProd() {
            return castkaProd;
        }

        /**
         * Linear search that returns the first bucket whose key equals obdobi. It returns null
         * when the list is null, when FC.je rejects obdobi, or when no bucket matches; callers
         * skip rows in that case.
         */
        public static GrafModel najit(ArrayList<GrafModel> list, String obdobi) {
            GrafModel grafModel = null;
            if (list != null && FC.je(obdobi)) {
                for (GrafModel grafModel1 : list) {
                    if (grafModel1.getObdobi().equals(obdobi)) {
                        grafModel = grafModel1;
                        break;
                    }
                }
            }
            return grafModel;
        }

        public String getPopis() {
            return popis;
        }

        /**
         * Parses the stored string on each call, so the Calendar handed out is not the one kept in
         * the model.
         */
        public Calendar getCalendar() {
            return FC.getCalendar(this.calendar, "yyyy-MM-dd");
        }
    }

    /**
     * Receives the filter values of the task that produced results, not the current field texts,
     * so a tap on a bar later repeats exactly the query that was drawn. Period codes are "R"
     * (year), "T" (week) and "M" (month, the default).
     */
    private void grafNacist(SQLRes results, String obdobi, String datumod, String datumdo, String stat, String status) {
        try {
            //seznam měsíců a položek
            ArrayList<GrafModel> list = new ArrayList<>();

            //datum od a do rozsah použitý pro graf
            Calendar calendarOd;
            Calendar calendarDo;
            // In year mode the bounds are bare years. For example, "2023" and "2024" become
            // 2023-01-01 and 2024-12-31.
            if (obdobi.equals("R")) {
                calendarOd = FC.getCalendar(datumod + "-01-01", "yyyy-MM-dd");
                calendarDo = FC.getCalendar(datumdo + "-12-31", "yyyy-MM-dd");
            } else if (obdobi.equals("T")) {
                // In week mode doInBackground has already turned both bounds into full yyyy-MM-dd
                // dates.
                calendarOd = FC.getCalendar(datumod, "yyyy-MM-dd");
                calendarDo = FC.getCalendar(datumdo, "yyyy-MM-dd");
            } else {
                // In month mode the bounds are yyyy-MM, so "2024-01" becomes 2024-01-01.
                calendarOd = FC.getCalendar(datumod + "-01", "yyyy-MM-dd");

                //výpočet konce období
                calendarDo = FC.getCalendar(datumdo + "-01", "yyyy-MM-dd"); //první den v měsíci
                // Example: "2024-06" gives 2024-06-01, then 2024-07-01, and finally 2024-06-30, so
                // the whole last month is inside the range.
                calendarDo = FC.addMesic(calendarDo, 1);                    //první den v příštím měsíci
                calendarDo = FC.addDen(calendarDo, -1);                     //posledí den v měsíci
            }

            // If either bound fails to parse to a Calendar, the list stays empty and the method
            // takes the clearing branch below.
            if (calendarOd != null && calendarDo != null) {
                int posunuti = 0;

                //Nastavení posunutého pro den na první den v týdnu
                if (obdobi.equals("T")) {
                    // Shifts the start back to the first day of its week. For example, if
                    // FC.getDenVTydnu returns 3, posunuti is -2 days.
                    posunuti = (FC.getDenVTydnu(calendarOd) - 1) * -1;
                }

                //začátek rozsahu se bere z původního data od
                Calendar calendarZacatek = calendarOd;

                //Posunuté datumod
                if (posunuti != 0) {
                    calendarOd = FC.addDen(calendarOd, posunuti);
                }

                // Dates are compared as yyyyMMdd integers (2024-06-30 becomes 20240630), so the
                // numeric order matches the date order. The loop adds buckets while the current
                // date lies within the inclusive bounds, and each branch moves calendarOd forward
                // by one period. For example, years 2023–2024 produce buckets for 2023 and 2024,
                // and the loop stops at 2025-01-01.
                boolean cykluj = true;
                int int_calendarOd = FC.getInt(FC.getDatumFormat(calendarZacatek, "yyyyMMdd"));
                int int_calendarDo = FC.getInt(FC.getDatumFormat(calendarDo, "yyyyMMdd"));
                while (cykluj) {
                    int int_calendar = FC.getInt(FC.getDatumFormat(calendarOd, "yyyyMMdd"));
                    if (int_calendarOd <= int_calendar && int_calendarDo >= int_calendar) {
                        if (obdobi.equals("R")) {
                            GrafModel grafModel = new GrafModel(FC.getDatumFormat(calendarOd, "yyyy"),
                                    NULA,
                                    NULA,
                                    FC.getDatumFormat(calendarOd, "yyyy"),
                                    calendarOd);
                            list.add(grafModel);

                            calendarOd = FC.addRok(calendarOd, 1);
                        } else if (obdobi.equals("T")) {
                            // The week number is paired with a corrected year. Week 1 falling in
                            // December counts toward the next year, and a week above 49 falling in
                            // January counts toward the previous year. For example, a December
                            // date in week 1 of 2024 gets the key "2025-01" and the label
                            // "01/2025".
                            String tyden = FC.getDatumFormat(calendarOd, "w");
                            String rok = FC.getDatumFormat(calendarOd, "yyyy");
                            if (tyden.equals("1") && FC.getDatumFormat(calendarOd, "MM").equals("12")) {
                                rok = "" + (FC.getInt(rok) + 1);
                            } else if (FC.getInt(tyden) > 49 && FC.getDatumFormat(calendarOd, "MM").equals("01")) {
                                rok = "" + (FC.getInt(rok) - 1);
                            }
                            // Single-digit weeks are zero-padded, so keys read like "2024-05"
                            // rather than "2024-5".
                            if (tyden.length() == 1) {
                                tyden = "0" + tyden;
                            }
                            GrafModel grafModel = new GrafModel(rok + "-" + tyden,
                                    NULA,
                                    NULA,
                                    tyden + "/" + rok,
                                    calendarOd);
                            list.add(grafModel);
                            calendarOd = FC.addDen(calendarOd, 7);
                        } else {
                            // Month buckets use the key "2024-03" for matching and the label
                            // "03/2024" for display.
                            GrafModel grafModel = new GrafModel(FC.getDatumFormat(calendarOd, "yyyy-MM"),
                                    NULA,
                                    NULA,
                                    FC.getDatumFormat(calendarOd, "MM/yyyy"),
                                    calendarOd);
                            list.add(grafModel);
                            calendarOd = FC.addMesic(calendarOd, 1);
                        }
                    } else {
                        cykluj = false;
                    }
                }
            }

            // With no buckets, the chart and the table are emptied and the method returns before
            // Form.show, so the chart's visibility is left as it was.
            if (list.size() == 0) {
                this.graphView.clear();
                this.graphView.removeAllViews();
                tabulka.removeAllViews();
                return;
            }

            //nastavení údajů
            results.reset();
            while (results.next()) {
                GrafModel grafModel = GrafModel.najit(list, results.getNameStr("obdobi", ""));
                if (grafModel != null) {
                    grafModel.set(results.getNameNumeric("castka_obj"), results.getNameNumeric("castka_prod"));
                }
            }

            this.graphView.setPinchZoom(false);
            this.graphView.setScaleEnabled(true);
            this.graphView.setDrawBarShadow(false);
            this.graphView.setDrawGridBackground(false);
            this.graphView.animateY(500, Easing.EaseInBack);

            // The bar index i is also the label index, so xVals1, yVals1 and yVals2 stay aligned
            // one to one with the list.
            ArrayList<String> xVals1 = new ArrayList<>();
            ArrayList<BarEntry> yVals1 = new ArrayList<>();
            ArrayList<BarEntry> yVals2 = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                GrafModel grafModel = list.get(i);
                xVals1.add(grafModel.getPopis());
                yVals1.add(new BarEntry(i, grafModel.getCastkaObj().getFloatValue(), grafModel));
                yVals2.add(new BarEntry(i, grafModel.getCastkaProd().getFloatValue(), grafModel));
            }

            BarDataSet set1 = new BarDataSet(yVals1, getString(R.string.objednavky));
            set1.setColor(getContext().getResources().getColor(R.color.naklady));
            BarDataSet set2 = new BarDataSet(yVals2, getString(R.string.prodeje));
            set2.setColor(getContext().getResources().getColor(R.color.vynosy));

            int max_pocet = xVals1.size();

            BarData data = new BarData(set1, set2);
            // Returns an empty string, so no value is drawn above the bars; the amounts appear in
            // the table instead.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return "";
                }
            });

            this.graphView.setData(data);
            // With a bar width of 0.43, a bar space of 0.02 and a group space of 0.1, one group is
            // 2 × (0.43 + 0.02) + 0.1 = 1.0, so each period fills exactly one x unit starting at
            // 0.
            this.graphView.getBarData().setBarWidth(0.43f);
            this.graphView.groupBars(0f, 0.1f, 0.02f);

            ((BarData) this.graphView.getData()).setHighlightEnabled(true);

            Legend legend = this.graphView.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setYOffset(20f);
            legend.setXOffset(0f);
            legend.setYEntrySpace(0f);
            legend.setTextSize(12f);

            Description description = this.graphView.getDescription();
            description.setText(getString(R.string.info_ceny_jsou_zobrazeny_bez_dph));
            description.setPosition(397, 89);
            description.setTextSize(12);
            description.setEnabled(true);

            // Only the left axis carries values; disabling the right one keeps the two sides from
            // duplicating the scale.
            this.graphView.getAxisRight().setEnabled(false); // No right axis

            YAxis leftAxis = this.graphView.getAxisLeft();
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Axis values are formatted through Numeric and followed by the currency
                    // string.
                    return (new Numeric(value)).numStrFormat() + " " + getString(R.string.mena);
                }
            });
            leftAxis.setDrawGridLines(true);
            leftAxis.setTextSize(12);

            XAxis xAxis = this.graphView.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(12);

            // restrict the x-axis range
            xAxis.setAxisMinimum(0f);
            // These must equal the literals passed to groupBars above; otherwise the axis length
            // computed below would not match the drawn groups.
            float groupSpace = 0.1f;
            float barSpace = 0.02f;

            //Nastavení délky osy horizontální
            xAxis.setAxisMaximum(0f + this.graphView.getBarData().getGroupWidth(groupSpace, barSpace) * max_pocet);
            xAxis.setCenterAxisLabels(true);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xVals1));
            xAxis.setLabelCount(max_pocet);

            // Only a single tap is handled; the other gesture callbacks are left empty.
            this.graphView.setOnChartGestureListener(new OnChartGestureListener() {
                @Override
                public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                }

                @Override
                public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                }

                @Override
                public void onChartLongPressed(MotionEvent me) {

                }

                @Override
                public void onChartDoubleTapped(MotionEvent me) {

                }

                @Override
                public void onChartSingleTapped(MotionEvent me) {
                    Entry entry = graphView.getEntryByTouchPoint(me.getX(), me.getY());
                    if (entry != null) {
                        // The entry data is the GrafModel attached when the bars were built. An
                        // entry without data is ignored.
                        GrafModel grafModel = (GrafModel) entry.getData();
                        if (grafModel != null) {
                            Intent i = new Intent(getContext(), ManazerObjednavkyDosleDetail.class);
                            // stat, obdobi and status come from grafNacist's parameters, so the
                            // detail view gets the filter values of the drawn query even if the
                            // fields have since been edited.
                            i.putExtra("stat", stat);
                            i.putExtra("obdobi", obdobi);
                            i.putExtra("status", status);
                            if (obdobi.equals("T")) {
                                // A week bucket is sent as its start date plus six days. For
                                // example, 2024-03-04 is sent as 2024-03-04 to 2024-03-10. Month
                                // and year buckets instead send their key, such as "2024-03" or
                                // "2024", as both bounds.
                                Calendar calendar = grafModel.getCalendar();
                                i.putExtra("datum_od", FC.getDatumFormat(calendar, "yyyy-MM-dd"));
                                i.putExtra("datum_do", FC.getDatumFormat(FC.addDen(calendar, 6), "yyyy-MM-dd"));
                            } else {
                                i.putExtra("datum_od", grafModel.getObdobi());
                                i.putExtra("datum_do", grafModel.getObdobi());
                            }

                            // Both buttons share one Intent. Each button sets its own "prehled"
                            // value just before starting the activity, so the extra always matches
                            // the button pressed.
                            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheet);
                            dialog.setContentView(R.layout.vyber_dialog);

                            TextView textView = dialog.findViewById(R.id.popis);
                            Form.setText(textView, getString(R.string.vyber_prehledu) + "\n" + getString(R.string.popis_obdobi) + ": " + grafModel.getPopis());

                            Button tlacitko;
                            tlacitko = dialog.findViewById(R.id.button_1);
                            tlacitko.setText(getString(R.string.objednavky));
                            tlacitko.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    i.putExtra("prehled", "objednavky");
                                    startActivity(i);
                                    dialog.dismiss();
                                }
                            });

                            tlacitko = dialog.findViewById(R.id.button_2);
                            tlacitko.setText(getString(R.string.prodeje));
                            tlacitko.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    i.putExtra("prehled", "prodejky_doklady");
                                    startActivity(i);
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                            // Clears the bar highlight as soon as the sheet opens, so the chart
                            // does not stay in a selected state.
                            graphView.highlightValues(null);
                        }
                    }
                }

                @Override
                public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

                }

                @Override
                public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

                }

                @Override
                public void onChartTranslate(MotionEvent me, float dX, float dY) {

                }
            });

            // Forces a redraw, because the data and axis settings above were changed on a chart
            // that may already be on screen.
            this.graphView.invalidate();

            // The table is rebuilt from scratch each time. It has a header row with a blank corner
            // cell and one label per bucket, followed by two data rows, so there are bucket count
            // + 1 columns.
            if (tabulka != null) {
                tabulka.setStretchAllColumns(true);
                tabulka.removeAllViews();

                TableRow hlavicka = (TableRow) getLayoutInflater().inflate(R.layout.table_hlavicka_radek, null);
                tabulka.addView(hlavicka);

                TextView pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_center_pole, null);
                Form.setText(pole, " ");
                hlavicka.addView(pole);

                TableRow radek_obj = null;
                TableRow radek_prod = null;
                for (int z = 0; z < list.size(); z++) {
                    GrafModel grafModel = list.get(z);
                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_cislo_pole, null);
                    pole.setTextAppearance(getContext(), R.style.tabulkaHlavickaCenter);
                    Form.setText(pole, grafModel.getPopis());
                    hlavicka.addView(pole);

                    // Each data row is created lazily on the first bucket, together with its label
                    // cell, so the amount cells that follow line up under the bucket headers.
                    if (radek_obj == null) {
                        radek_obj = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                        tabulka.addView(radek_obj);
                        pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(pole, getString(R.string.objednavky));
                        radek_obj.addView(pole);
                    }
                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    // Amounts are rounded to whole units before formatting, unlike the chart,
                    // which plots the unrounded float values.
                    Form.setText(pole, grafModel.getCastkaObj().round(0).numStrFormat() + " " + getString(R.string.mena));
                    radek_obj.addView(pole);

                    if (radek_prod == null) {
                        radek_prod = (TableRow) getLayoutInflater().inflate(R.layout.table_data_radek, null);
                        tabulka.addView(radek_prod);
                        pole = (TextView) getLayoutInflater().inflate(R.layout.table_hlavicka_pole, null);
                        Form.setText(pole, getString(R.string.prodeje));
                        radek_prod.addView(pole);
                    }
                    pole = (TextView) getLayoutInflater().inflate(R.layout.table_data_cislo_pole, null);
                    Form.setText(pole, grafModel.getCastkaProd().round(0).numStrFormat() + " " + getString(R.string.mena));
                    radek_prod.addView(pole);
                }
            }

            // Reached only when every step above succeeded; an exception skips it.
            Form.show(this.graphView);
        } catch (Exception ex) {
            // Failures are only printed. The screen keeps whatever partial chart or table state it
            // reached before the exception.
            ex.printStackTrace();
        }
    }

    /**
     * One instance per query. The filter values are captured in the background step and kept in
     * fields, so onPostExecute forwards the same values that were sent. Several instances can run
     * at once, and each successful one ends in its own redraw.
     */
    private class objednavkyDosleGraf extends AsyncTask<String, Integer, SQLRes> {
        private Progress progressDialog = null;
        /**
         * "M" is only the initial value; doInBackground always overwrites it with "T", "R" or "M".
         */
        private String obdobi = "M";
        private String datumod = "";
        private String datumdo = "";
        private String stat = "";
        private String status = "";

        /**
         * Runs on the calling thread when the task is created. Linking the progress helper to
         * swipeLayout lets it use the refresh indicator.
         */
        public objednavkyDosleGraf() {
            this.progressDialog = new Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected SQLRes doInBackground(String... params) {
            // The spinner text is mapped to a period code; any text other than the week or year
            // string counts as month.
            this.obdobi = Form.getText(etTypObdobi);
            if (this.obdobi.equals(getString(R.string.popis_tyden))) {
                this.obdobi = "T";
            } else if (this.obdobi.equals(getString(R.string.popis_rok))) {
                this.obdobi = "R";
            } else {
                this.obdobi = "M";
            }

            // Converts the bounds to the server format. Year text is sent unchanged ("2024"). Week
            // text "w/yyyy" is parsed and moved to day 1 and day 7 of its week as yyyy-MM-dd.
            // Month text "03/2024" becomes "2024-03".
            if (obdobi.equals("R")) {
                this.datumod = Form.getText(etObdobiOd);
                this.datumdo = Form.getText(etObdobiDo);
            } else if (obdobi.equals("T")) {
                this.datumod = FC.getDatumFormat(FC.setDenVTydnu(FC.getCalendar(Form.getText(etObdobiOd), "w/yyyy"), 1), "yyyy-MM-dd");
                this.datumdo = FC.getDatumFormat(FC.setDenVTydnu(FC.getCalendar(Form.getText(etObdobiDo), "w/yyyy"), 7), "yyyy-MM-dd");
            } else {
                this.datumod = FC.getDatumParseFormat(Form.getText(etObdobiOd), "MM/yyyy", "yyyy-MM");
                this.datumdo = FC.getDatumParseFormat(Form.getText(etObdobiDo), "MM/yyyy", "yyyy-MM");
            }

            this.stat = Form.getText(etStat);
            // "Select all" is sent as an empty stat parameter rather than the display text.
            if (this.stat.equals(getString(R.string.popis_vyber_vse))) {
                this.stat = "";
            }

            this.status = Form.getText(etStatus);
            if (this.status.equals(getString(R.string.popis_vyber_vse))) {
                this.status = "";
            }

            // All filters travel as query parameters. An empty stat or status is still appended,
            // but with an empty value.
            SQLRes results = getMain().getQExt().query("/EMS/manazer/objednavkydosle",
                    new Uri.Builder().
                            appendQueryParameter("obdobi", this.obdobi).
                            appendQueryParameter("stat", this.stat).
                            appendQueryParameter("datumod", this.datumod).
                            appendQueryParameter("datumdo", this.datumdo).
                            appendQueryParameter("status", status));
            return results;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.stav(null, values[0]);
        }

        @Override
        protected void onPostExecute(SQLRes results) {
            super.onPostExecute(results);
            // The progress indicator is closed before the result is inspected, so it ends on
            // success and on failure alike.
            progressDialog.ukoncit();
            // Only an OK result is drawn. A logged-out result triggers the app's logout
            // navigation, and any other failure leaves the current chart unchanged.
            if (results.isOk()) {
                grafNacist(results, this.obdobi, this.datumod, this.datumdo, this.stat, this.status);
            } else if(results.isUserLoggedOut()) {
                getEntry().navigace.odhlaseni();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background query starts.
            this.progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
