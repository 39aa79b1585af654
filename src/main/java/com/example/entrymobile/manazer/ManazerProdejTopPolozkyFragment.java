/*
 * Shows the top-selling items as a horizontal bar chart. nastaveni starts loading the states list
 * with a callback; when that callback runs, the state spinner is filled and the chart is created
 * with a click listener. Tapping a bar whose x value is set opens ManazerProdejTopPolozkyDetail.
 * It passes the current count, state and dates, with that x value as the item.
 */
package com.example.entrymobile.manazer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;

import java.util.ArrayList;
import java.util.List;

public class ManazerProdejTopPolozkyFragment extends MainFragment {

    /**
     * Starts with the all-states label and is passed to the state spinner.
     */
    private final List<String> listStaty = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_top_bar_h)
                .setNavId(R.id.nav_manazer_top_polozky)
                .setCallBackPressed(true)
        );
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
        final AutoCompleteTextView etStat = getRoot().findViewById(R.id.pole_stat);
        // Runs only as the callback of listObecnyNacist below, so the chart is not created before
        // that.
        Runnable o = new Runnable() {
            @Override
            public void run() {
                Form.setSpinner(etStat, getEntry().listFormHodnotList("manazarTopPolozky", "stat", listStaty));
                new ManazerGraf(getRoot(), getMain(), ManazerGraf.TOPPOLOZKY, new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        // Bars with no attached data or with an empty x value are ignored.
                        ManazerGraf.DataGraf model = (ManazerGraf.DataGraf)e.getData();
                        if(model != null && FC.je(model.getX())) {
                            // The fields are read at tap time, so the detail screen gets the
                            // filter in effect when the bar was tapped.
                            AutoCompleteTextView etPocet = getRoot().findViewById(R.id.pole_pocet);
                            AutoCompleteTextView etStat = getRoot().findViewById(R.id.pole_stat);
                            AutoCompleteTextView etDatumOd = getRoot().findViewById(R.id.pole_datum_od);
                            AutoCompleteTextView etDatumDo = getRoot().findViewById(R.id.pole_datum_do);
                            Intent intent = new Intent(getContext(), ManazerProdejTopPolozkyDetail.class);
                            intent.putExtra("pocet", Form.getText(etPocet));
                            intent.putExtra("stat", Form.getText(etStat));
                            // The detail screen hides this field and closes when it is empty, a
                            // case the check above rules out.
                            intent.putExtra("polozka", model.getX());
                            intent.putExtra("datum_od", Form.getText(etDatumOd));
                            intent.putExtra("datum_do", Form.getText(etDatumDo));
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
        };

        // Cleared first so calling nastaveni again does not add the label twice.
        listStaty.clear();
        listStaty.add(getString(R.string.menu_vsechny_staty));
        getEntry().listObecnyNacist("manazarTopPolozky", "stat", "FFIRMY", "stat", "", "", o);
    }

}
