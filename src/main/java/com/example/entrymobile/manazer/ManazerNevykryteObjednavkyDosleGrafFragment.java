/*
 * Shows one chart page of the open-orders screen, either the order chart or the chart by customer,
 * chosen by the layout id it was built with. nastaveni fills the filter fields for that layout
 * from the parent. It wires each field to a pick dialog, and each dialog's callback writes the
 * choice back to the parent and redraws the chart once the page has loaded. nacist draws a new
 * chart on the first call or when a change is forced. The click listener passed in is handed to
 * each chart it builds.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.Nullable;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hj.commonlib.HJ.Form;

public class ManazerNevykryteObjednavkyDosleGrafFragment extends MainFragment
{
    /**
     * Layout resource id. It selects both the fields set up in nastaveni and the chart kind built
     * in nacist.
     */
    private       int                      layout;
    private       ManazerNevykryteObjednavkyDosleFragment fragParent;
    private       OnChartValueSelectedListener grafClick    = null;

    private       AutoCompleteTextView etKodFirmy       = null;
    private       AutoCompleteTextView etKodRady        = null;
    /**
     * False until the first nacist. The field callbacks redraw only after it turns true, so a
     * choice made before the first load does not draw early.
     */
    private       boolean              nacteno         = false;

    /**
     * The fragment manager rebuilds the tab with this constructor; the layout then comes back from
     * the saved state.
     */
    public ManazerNevykryteObjednavkyDosleGrafFragment()
    {

    }

    /**
     * The click listener comes from the parent and is forwarded to each ManazerGraf built in
     * nacist.
     */
    public ManazerNevykryteObjednavkyDosleGrafFragment( int resourcesLayout, OnChartValueSelectedListener click )
    {
        layout   = resourcesLayout;
        grafClick = click;
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putInt( "layout", layout );
    }

    @Nullable @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // A page rebuilt with the no-argument constructor gets its layout id back from the saved
        // "layout" key.
        if( savedInstanceState != null ) layout = savedInstanceState.getInt( "layout", layout );
        super.init( new Builder().setInflater( inflater ).setContainer( container ).setSavedInstanceState( savedInstanceState ).setLayoutId( layout ).setNavId( R.id.nav_manazer_nevykryte_objednavky_dosle ).setCallBackPressed( true ) );

        // The cast requires this page to sit in ManazerNevykryteObjednavkyDosleFragment's pager.
        fragParent = ( ManazerNevykryteObjednavkyDosleFragment ) getParentFragment();

        if( isPristup() ) nastaveni();

        return getRoot();
    }

    public void nastaveni()
    {
        //---------------------------------------------------
        if( layout == R.layout.fragment_manazer_nevykryte_objednavky_dosle_graf )
        {
            etKodFirmy = getRoot().findViewById( R.id.pole_kod_firmy );
            Form.setText( etKodFirmy, fragParent.getVyberKodFirmy() );
            Form.setComboBox( etKodFirmy, false, false,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getEntry().listFormHodnotDialog( "manazarNevykryteObjednavky", "kod_firmy", getString( R.string.popis_kod_firmy ), etKodFirmy , false, 
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String kod = Form.getText( etKodFirmy );
                                    fragParent.setVyberKodFirmy( kod );
                                    // An empty pick is stored empty in the parent, but the field
                                    // shows the all-customers label.
                                    if( kod.equals( "" ) ) Form.setText( etKodFirmy, getString( R.string.menu_vsichni_odberatele ) );

                                    if( nacteno ) nacist( true );
                                }
                            }
                        );
                    }
                }
            );

            //---------------------------------------------------
            etKodRady = getRoot().findViewById( R.id.pole_kod_rady );
            Form.setText( etKodRady, fragParent.getVyberKodRady() );
            Form.setComboBox( etKodRady, false, false,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getEntry().listFormHodnotDialog( "manazarNevykryteObjednavky", "kod_rady", getString( R.string.popis_kod_rady ), etKodRady , true, 
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String rada = Form.getText( etKodRady );
                                    fragParent.setVyberKodRady( rada );
                                    // An empty series is saved to preferences as empty, while the
                                    // field shows the select-all label.
                                    if( rada.equals( "" ) ) Form.setText( etKodRady, getString( R.string.popis_vyber_vse ) );

                                    if( nacteno ) nacist( true );
                                }
                            }
                        );
                    }
                }
            );
        }
        else if( layout == R.layout.fragment_manazer_nevykryte_objednavky_dosle_odberatele_graf )
        {
            etKodRady = getRoot().findViewById( R.id.pole_kod_rady );
            Form.setText( etKodRady, fragParent.getVyberKodRady() );
            Form.setComboBox( etKodRady, false, false,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getEntry().listFormHodnotDialog( "manazarNevykryteObjednavky", "kod_rady", getString( R.string.popis_kod_rady ), etKodRady , true, 
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String rada = Form.getText( etKodRady );
                                    // Unlike the order chart branch, an empty series is left empty
                                    // in the field here.
                                    fragParent.setVyberKodRady( rada );

                                    if( nacteno ) nacist( true );
                                }
                            }
                        );
                    }
                }
            );
        }
    }

    public void nacist( boolean vynutitZmenu )
    {
        // The first call is always forced. Example: the parent's tabObnovit calls nacist(false):
        // the first time the chart is drawn, and afterwards nothing happens until a field callback
        // calls nacist(true).
        if( !nacteno )
        {
            vynutitZmenu = true;
            nacteno      = true;
        }

        //---------------------------------------------------
        if( vynutitZmenu )
        {
            //---------------------------------------------------
            if( layout == R.layout.fragment_manazer_nevykryte_objednavky_dosle_graf )
            {
                // A new ManazerGraf is built on each forced load and is not stored in this class.
                if( vynutitZmenu ) new ManazerGraf( getRoot(), getMain(), ManazerGraf.NEVYKRYTEOBJDOSLE, grafClick );
            }
            else if( layout == R.layout.fragment_manazer_nevykryte_objednavky_dosle_odberatele_graf )
            {
                if( vynutitZmenu ) new ManazerGraf( getRoot(), getMain(), ManazerGraf.NEVYKRYTEOBJDOSLEODBERATELE, grafClick );
            }
        }
    }

}
