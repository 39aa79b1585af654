/*
 * Shows one supplier chart inside the parent's pager, with the chart kind picked by the layout id
 * the page was created with. The layout id is saved in the instance state so a rebuilt page keeps
 * its chart kind. Every load first asks the parent to copy the shared filter values into this
 * page's fields. After that, the page either creates its ManazerGraf on the first load or reloads
 * the existing one.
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

public class ManazerNakupDleDodavateluGrafFragment extends MainFragment
{
    /**
     * Layout resource id. It decides both the inflated view and the chart kind in nacist.
     */
    private       int                      layout;
    private       OnChartValueSelectedListener grafClick    = null;

    private       ManazerNakupDleDodavateluFragment fragParent;

    private       AutoCompleteTextView etStat         = null;
    private       boolean              nacteno         = false;
    /**
     * Created on the first nacist and reused afterwards; while it is null, the next nacist takes
     * the create branch.
     */
    private       ManazerGraf          manazerGraf     = null;

    public ManazerNakupDleDodavateluGrafFragment()
    {
    }

    public ManazerNakupDleDodavateluGrafFragment( int resourcesLayout )
    {
        layout = resourcesLayout;
    }

    public ManazerNakupDleDodavateluGrafFragment( int resourcesLayout, OnChartValueSelectedListener click )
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

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // A page rebuilt through the no-argument constructor has layout 0, so the id is read back
        // from the saved "layout" key.
        if( savedInstanceState != null ) layout = savedInstanceState.getInt( "layout", layout );
        super.init( new Builder().setInflater( inflater ).setContainer( container ).setSavedInstanceState( savedInstanceState ).setLayoutId( layout ).setNavId( R.id.nav_manazer_nakup_dle_dodavatelu ).setCallBackPressed( true ) );

        // The cast requires this page to be a child of ManazerNakupDleDodavateluFragment, which is
        // what that parent's TabAdapter sets up.
        fragParent = ( ManazerNakupDleDodavateluFragment ) getParentFragment();

        if( isPristup() ) nastaveni();

        return getRoot();
    }

    public void nastaveni()
    {
        //---------------------------------------------------
        etStat = getRoot().findViewById( R.id.pole_stat );
        // Uses the parent's shared country list, so the entries match the parent's spinner.
        Form.setSpinner( etStat, fragParent.getListStaty() );
    }

    public void nacist( boolean vynutitZmenu )
    {
        if( !nacteno ) nacteno = true;

        //---------------------------------------------------
        if( manazerGraf == null )
        {
            // Filling the fields comes before the ManazerGraf is created, so the new chart starts
            // with the shared filter values already in this page's fields.
            fragParent.nacistVychHodnoty();

            // The layout picks the chart kind: TOPNAKUP for the pie layout, TOPNAKUPLINE for the
            // line layout. Any other layout leaves manazerGraf null, and the next call would try
            // this branch again.
            if( layout == R.layout.fragment_manazer_top_objem_pie  ) manazerGraf = new ManazerGraf( getRoot(), getMain(), ManazerGraf.TOPNAKUP );
            if( layout == R.layout.fragment_manazer_top_objem_line ) manazerGraf = new ManazerGraf( getRoot(), getMain(), ManazerGraf.TOPNAKUPLINE );
        }
        else
        {
            // The shared values are copied in between setNacitam(true) and setNacitam(false), and
            // the explicit nacist call comes only after the flag is cleared.
            manazerGraf.setNacitam( true );
            fragParent.nacistVychHodnoty();
            manazerGraf.setNacitam( false );
            manazerGraf.nacist();
        }
    }
}
