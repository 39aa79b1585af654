/*
 * Hosts a three-tab screen for open received orders: an order chart, a chart by customer, and an
 * order list. The customer and series lists are loaded one after the other before runNastaveni
 * builds the tabs. Touching a value on either chart passes a filter to the list page, which is
 * always the last tab, and switches to it. The parent keeps the chosen customer code in a field.
 * It also stores the chosen order series in preferences, so the series is kept across visits.
 * tabObnovit dispatches a load to the right page type.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.ListFragment;

import java.util.ArrayList;

public class ManazerNevykryteObjednavkyDosleFragment extends MainFragment
{
    private TabLayout tab;
    private ViewPager pager;

    /**
     * Customer code chosen on the order chart page. Empty means not chosen, and getVyberKodFirmy
     * replaces it with the all-customers label.
     */
    private String vyberKodFirmy = "";
    /**
     * Order series code. The getter reads it again from preferences on every call, so this field
     * is only a copy of the last read or write.
     */
    private String vyberKodRady  = "";

    @Nullable @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        super.init( new Builder().setInflater( inflater ).setContainer( container ).setSavedInstanceState( savedInstanceState ).setLayoutId( R.layout.fragment_manazer_nevykryte_objednavky_dosle ).setNavId( R.id.nav_manazer_nevykryte_objednavky_dosle ).setCallBackPressed( true ) );
        if( isPristup() ) nastaveni();
        return getRoot();
    }

    private void nastaveni()
    {
        // Builds the three pages and wires the pager. It runs only at the end of the chain of list
        // loads below.
        Runnable runNastaveni = new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList< ListFragment > list = new ArrayList<>();
                list.add( new ListFragment( getString( R.string.tab_graf_objednavek   ), new ManazerNevykryteObjednavkyDosleGrafFragment( R.layout.fragment_manazer_nevykryte_objednavky_dosle_graf, 
                    //--------------------------------------------------------------------
                    new OnChartValueSelectedListener() 
                    {
                        @Override
                        public void onValueSelected( Entry entry, Highlight highlight )
                        {
                            ListFragment.TabAdapter adapter = ( ListFragment.TabAdapter ) pager.getAdapter();
                            if( adapter != null )
                            {
                                //nastavit atributy
                                int tabCislo = adapter.getCount() - 1;
                                // The list page is found as the last adapter item (count 3, so
                                // index 2). It must stay the last entry added in runNastaveni.
                                ManazerNevykryteObjednavkyDosleSeznamFragment myFragment = ( ManazerNevykryteObjednavkyDosleSeznamFragment ) adapter.getItem( tabCislo );
                                // The order chart passes the touched entry's x value as the
                                // period, together with the current customer and series filters.
                                myFragment.setObdobi( entry.getX(), getVyberKodFirmy(), getVyberKodRady() );

                                //otevřít dané tab
                                tabObnovit( tabCislo );
                            }
                        }
                        @Override
                        public void onNothingSelected(){}
                    }
                ) ) );

                list.add( new ListFragment( getString( R.string.tab_graf_odberatele  ), new ManazerNevykryteObjednavkyDosleGrafFragment( R.layout.fragment_manazer_nevykryte_objednavky_dosle_odberatele_graf, 
                    //--------------------------------------------------------------------
                    new OnChartValueSelectedListener() 
                    {
                        @Override
                        public void onValueSelected( Entry entry, Highlight highlight )
                        {
                            ListFragment.TabAdapter adapter = ( ListFragment.TabAdapter ) pager.getAdapter();
                            if( adapter != null )
                            {
                                //nastavit atributy
                                int tabCislo = adapter.getCount() - 1;
                                ManazerNevykryteObjednavkyDosleSeznamFragment myFragment = ( ManazerNevykryteObjednavkyDosleSeznamFragment ) adapter.getItem( tabCislo );
                                // The customer chart passes -1 as the period. The customer comes
                                // from the DataGraf attached to the touched entry, so entries on
                                // that chart must carry a ManazerGraf.DataGraf.
                                myFragment.setObdobi( -1, ( ( ManazerGraf.DataGraf ) entry.getData() ).getX(), getVyberKodRady() );

                                //otevřít dané tab
                                tabObnovit( tabCislo );
                            }
                        }
                        @Override
                        public void onNothingSelected(){}
                    }
                ) ) );

                // Must remain the last page: both chart listeners address it by count minus one.
                list.add( new ListFragment( getString( R.string.tab_seznam_objednavek     ), new ManazerNevykryteObjednavkyDosleSeznamFragment() ) );

                //---------------------------------------------------
                pager = getRoot().findViewById( R.id.viewpager );
                tab = getRoot().findViewById( R.id.tablayout );
                ListFragment.tabAdd( list, tab );
                // The limit equals the tab count (3), so every page's view stays created, and the
                // list page can be given its filter before it is shown.
                pager.setOffscreenPageLimit( tab.getTabCount() );
                pager.setAdapter( new ListFragment.TabAdapter( getChildFragmentManager(), tab, list ) );
                pager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener( tab ) );
                tab.addOnTabSelectedListener(
                    new TabLayout.OnTabSelectedListener()
                    {
                        @Override
                        public void onTabSelected( TabLayout.Tab tab )
                        {
                            // Tapping a tab and swiping both end here, because the page change
                            // listener above selects the tab.
                            tabObnovit( tab.getPosition() );
                        }

                        @Override
                        public void onTabUnselected( TabLayout.Tab tab )
                        {

                        }

                        @Override
                        public void onTabReselected( TabLayout.Tab tab )
                        {

                        }
                    }
                );

                //---------------------------------------------------
                //načíst 1. data
                tabObnovit( 0 );
            }
        };

        //---------------------------------------------------
        //načíst číselníky
        getEntry().listObecnyNacist( "manazarNevykryteObjednavky", "kod_firmy", "SOBJDT", "kod_firmy", "((STATUS='O') AND (VYKRYTI in('N','C')))", "", 
            new Runnable()
            {
                // The chain runs in order: first customer codes of open, not fully covered orders,
                // then order series codes, and only after that the tab setup in runNastaveni.
                @Override
                public void run()
                {
                    //načíst Rady objednávek
                    getEntry().listObecnyNacist( "manazarNevykryteObjednavky", "kod_rady", "SOBJDT", "kod_rady", "", "", runNastaveni );
                }
            }
        );
    }

    public void tabObnovit( int tabCislo )
    {
        // Switches the pager first, so the page is the visible one when its nacist runs.
        pager.setCurrentItem( tabCislo );

        ListFragment.TabAdapter adapter = ( ListFragment.TabAdapter ) pager.getAdapter();

        if( adapter != null )
        {
            // Pages are told apart by their tab title. The page titled tab_seznam_objednavek is
            // the list, and every other page is cast to the chart class.
            if( adapter.getTabText( tabCislo ).equals( getString( R.string.tab_seznam_objednavek   ) ) )
            {
                ManazerNevykryteObjednavkyDosleSeznamFragment frag = ( ManazerNevykryteObjednavkyDosleSeznamFragment ) adapter.getItem( tabCislo );
                frag.nacist( false );
            }
            else
            {
                ManazerNevykryteObjednavkyDosleGrafFragment frag = ( ManazerNevykryteObjednavkyDosleGrafFragment   ) adapter.getItem( tabCislo );
                frag.nacist( false );
            }
        }
    }

    //------------------------------------------------------------------------------
    public String  getVyberKodFirmy()
    {
        // An unset value is replaced by the all-customers label and stored, so later calls return
        // that label directly.
        if( vyberKodFirmy.equals( "" ) ) vyberKodFirmy = getString( R.string.menu_vsichni_odberatele );
        return vyberKodFirmy;
    }
    public void setVyberKodFirmy( String  vyberKodFirmy ) { this.vyberKodFirmy = vyberKodFirmy; }

    public String  getVyberKodRady()
    {
        // Default when nothing is stored yet: the select-all label. The returned value always
        // reflects the stored preference.
        vyberKodRady = getEntry().getPref( "manazarNevykryteObjednavkyKodRady", getString( R.string.popis_vyber_vse ) ) ;
        return vyberKodRady;
    }
    public void setVyberKodRady( String  vyberKodRady )
    {
        this.vyberKodRady = vyberKodRady;
        // Persists the choice, so getVyberKodRady returns it on later calls and later visits.
        getEntry().setPref( "manazarNevykryteObjednavkyKodRady", this.vyberKodRady );
    }



}
