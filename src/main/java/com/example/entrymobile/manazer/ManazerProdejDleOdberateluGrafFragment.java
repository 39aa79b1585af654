/*
 * One chart tab under ManazerProdejDleOdberateluFragment. nastaveni fills its state spinner from
 * the parent's shared list. The first nacist writes the parent's stored filter values into the
 * tab's fields and then creates the chart. Later calls set the chart's loading flag while the
 * values are written, clear it, and ask the same chart to reload.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hj.commonlib.HJ.Form;

/**
 * One chart tab of the sales-by-customer screen. The layout id decides whether the pie chart
 * (TOPPRODEJ) or the line chart (TOPPRODEJLINE) is built.
 */
public class ManazerProdejDleOdberateluGrafFragment extends MainFragment {

    private OnChartValueSelectedListener grafClick = null;                                 // Event na click grafu
    private ManazerProdejDleOdberateluFragment fragParent;                                 // instance hlavního fragmentu
    private boolean nacteno = false;                                                       // Flag, že už jsem načetl vlastní data
    private int layout;
    private AutoCompleteTextView etStat = null;
    /**
     * Null until the first nacist; after that, nacist reuses this instance instead of creating
     * another chart.
     */
    private ManazerGraf manazerGraf = null;                                                // Nastavim grafùm třídu

    public ManazerProdejDleOdberateluGrafFragment() {
        super();
    }

    public ManazerProdejDleOdberateluGrafFragment(int layout) {
        super();
        this.layout = layout;
    }

    public ManazerProdejDleOdberateluGrafFragment(int layout, OnChartValueSelectedListener grafClick) {
        super();
        this.layout = layout;
        this.grafClick = grafClick;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so the chart type survives recreation through the no-arg constructor.
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(layout)
                .setNavId(R.id.nav_manazer_prodej_dle_odberatelu)
                .setCallBackPressed(true)
        );
        // nastaveni and nacist depend on this parent, so the tab must sit inside that parent
        // fragment.
        fragParent = (ManazerProdejDleOdberateluFragment) getParentFragment();
        if(isPristup()) {
            nastaveni();
        }
        return getRoot();
    }


    // ********************************************************************************************** //
    //                                      5. pøepinací metody                                       //
    // ********************************************************************************************** //


    /**
     *  Metoda, pro specialní nastavení fragmentu
     */
    public void nastaveni() {
        // Uses the states list owned by the parent; the view is also kept in etStat.
        Form.setSpinner((AutoCompleteTextView)(etStat = getRoot().findViewById(R.id.pole_stat)), fragParent.getListStaty());
    }

    /**
     *  Metoda, kterou nechám správce layoutu zavolat, kdykoli je tøeba nìco obnovit.
     */
    public void nacist(boolean obnovit) {
        if(!nacteno) {
            nacteno = true;
        }

        if(manazerGraf == null) {
            // The shared selection is written into this tab's fields before the chart object is
            // created.
            fragParent.nacistVychHodnoty();
            if (layout == R.layout.fragment_manazer_top_objem_pie) {
                // The pie and line layouts pick the chart variant; any other layout leaves
                // manazerGraf null, so the next call tries creation again.
                manazerGraf = new ManazerGraf(getRoot(), getMain(), ManazerGraf.TOPPRODEJ);
            } else if (layout == R.layout.fragment_manazer_top_objem_line) {
                manazerGraf = new ManazerGraf(getRoot(), getMain(), ManazerGraf.TOPPRODEJLINE);
            }
        } else {
            ((ManazerGraf) manazerGraf).setNacitam(true);
            fragParent.nacistVychHodnoty();
            ((ManazerGraf) manazerGraf).setNacitam(false);
            ((ManazerGraf) manazerGraf).nacist();
        }
    }
}
