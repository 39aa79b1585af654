/*
 * A single chart page whose layout id selects the chart it builds. The layout is saved in the
 * instance state and restored in onCreateView, so a page recreated through the no-argument
 * constructor keeps its chart type. nacist builds the chart on its first call and later only when
 * forced. Calls come from the parent ManazerZavazkyPoSplatnostiFragment through tabObnovit.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class ManazerZavazkyPoSplatnostiGrafFragment extends MainFragment {

    /**
     * Set in onCreateView by casting the parent fragment; hosting this page anywhere else fails at
     * that cast with ClassCastException.
     */
    private ManazerZavazkyPoSplatnostiFragment fragParent;
    private OnChartValueSelectedListener grafClick = null;
    private Spinner etKodFirmy = null;
    /**
     * One of the two po_splatnosti layouts, or 0 from the no-argument constructor until the saved
     * state supplies a value.
     */
    private int layout;
    /**
     * Not kept in the saved state, so a recreated page loads again on its next nacist call.
     */
    private boolean nacteno = false;

    /**
     * No-argument form for fragment recreation; layout then comes from the saved state.
     */
    public ManazerZavazkyPoSplatnostiGrafFragment (){
        super();
    }

    public ManazerZavazkyPoSplatnostiGrafFragment (int layout){
        super();
        this.layout = layout;
    }

    public ManazerZavazkyPoSplatnostiGrafFragment (int layout, OnChartValueSelectedListener grafClick){
        super();
        this.layout = layout;
        this.grafClick = grafClick;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the layout lets a recreated page rebuild the same chart.
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The saved value wins; the constructor value is only the fallback.
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);

        this.init(new Builder().setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState)
                .setLayoutId(layout).setNavId(R.id.nav_manazer_zavazky_po_splatnosti).setCallBackPressed(true)
        );

        // fragment rodič
        fragParent = (ManazerZavazkyPoSplatnostiFragment) this.getParentFragment();

        // práva
        if (isPristup())
            nastaveni();

        return this.getRoot();
    }

    public void nastaveni() {


    }

    /**
     * The first call always loads and sets nacteno. Later calls load only with forceNacist true,
     * so tabObnovit's nacist(false) builds a chart once: selecting the same tab a second time does
     * nothing.
     */
    public void nacist(boolean forceNacist) {
        // první načtení proběhne vždy
        if (!nacteno) {
            forceNacist = true;
            nacteno = true;
        }
        if(forceNacist)
        {
            // The layout picks ZAVAZKYPOSPLAT or ZAVAZKYPOSPLATFIRMY. Any other layout builds
            // nothing, even though nacteno is already set. The ManazerGraf instance is created
            // with this page's root and the main object, and it is not stored.
            if(layout == R.layout.fragment_manazer_po_splatnosti_obdobi) {
                if(forceNacist)
                    new ManazerGraf(this.getRoot(), getMain(), ManazerGraf.ZAVAZKYPOSPLAT);
            }
            else if(layout == R.layout.fragment_manazer_po_splatnosti_firmy) {

                if(forceNacist)
                    new ManazerGraf(this.getRoot(), getMain(), ManazerGraf.ZAVAZKYPOSPLATFIRMY);
            }
        }
    }

}
