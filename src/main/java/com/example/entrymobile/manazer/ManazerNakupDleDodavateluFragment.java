/*
 * Hosts a two-tab purchase screen in which each tab is a supplier chart page. It also keeps the
 * filter values the tabs share: count, country and date range. onCreateView resets the country
 * list and hands runNastaveni to a list loader, and runNastaveni builds the country spinner, the
 * pager, the tab listeners and the first load. On a tab switch, nastavitVychHodnoty saves the
 * leaving tab's fields into this parent. tabObnovit then shows the new page and calls its nacist,
 * which copies the saved values back in through nacistVychHodnoty. The getters turn empty values
 * into defaults.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class ManazerNakupDleDodavateluFragment extends MainFragment
{
    private TabLayout tab;
    private ViewPager pager;
    //---------------------------------------------------
    private final List< String > listStaty = new ArrayList<>();
    /**
     * Shared filter values, where the empty string means not chosen yet. The getters for count and
     * country turn that into a default; the two dates are returned as stored.
     */
    private String vyberPocet   = "";
    private String vyberStat    = "";
    private String vyberDatumOd = "";
    private String vyberDatumDo = "";

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        super.init( new Builder().setInflater( inflater ).setContainer( container ).setSavedInstanceState( savedInstanceState ).setLayoutId( R.layout.fragment_manazer_top_objem ).setNavId( R.id.nav_manazer_nakup_dle_dodavatelu ).setCallBackPressed( true ) );

        // Without access, nastaveni never runs, so no spinner, pager or tabs are set up and the
        // inflated root is returned as is.
        if( isPristup() ) nastaveni();

        return getRoot();
    }

    private void nastaveni()
    {
        AutoCompleteTextView etStat = getRoot().findViewById( R.id.pole_stat );

        // Builds the spinner and the tabs. It is passed to listObecnyNacist below, so this work
        // happens only when that call runs it, not during onCreateView.
        Runnable runNastaveni = new Runnable()
        {
            @Override
            public void run()
            {
                Form.setSpinner( etStat, getEntry().listFormHodnotList( "manazarTopObjem", "stat", listStaty ) );

                //taby
                //---------------------------------------------------
                ArrayList< ListFragment > list = new ArrayList<>();
                // Both pages are the same class and differ only by layout: the pie layout becomes
                // the top-suppliers chart and the line layout the by-supplier chart.
                list.add( new ListFragment( getString( R.string.tab_graf_top_dodavatele ), new ManazerNakupDleDodavateluGrafFragment( R.layout.fragment_manazer_top_objem_pie  ) ) );
                list.add( new ListFragment( getString( R.string.tab_graf_dle_dodavatelu  ), new ManazerNakupDleDodavateluGrafFragment( R.layout.fragment_manazer_top_objem_line ) ) );
                pager = getRoot().findViewById( R.id.viewpager );
                tab = getRoot().findViewById( R.id.tablayout );
                ListFragment.tabAdd( list, tab );
                // The limit equals the tab count (2), which keeps every page's view alive.
                // nacistVychHodnoty and nastavitVychHodnoty read fields through getView() on pages
                // that may not be on screen.
                pager.setOffscreenPageLimit( tab.getTabCount() );
                pager.setAdapter( new ListFragment.TabAdapter( getChildFragmentManager(), tab, list ) );
                // Keeps the selected tab in step with swipes. A swipe therefore also fires
                // onTabUnselected and onTabSelected below, so swiping and tapping both save and
                // reload.
                pager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener( tab ) );
                tab.addOnTabSelectedListener(
                    new TabLayout.OnTabSelectedListener()
                    {
                        @Override
                        public void onTabSelected( TabLayout.Tab tab )
                        {
                            tabObnovit( tab.getPosition() );
                        }

                        @Override
                        public void onTabUnselected( TabLayout.Tab tab )
                        {
                            // Saves the leaving tab's filter fields into the parent before
                            // onTabSelected loads the new tab, so the new tab can copy them in.
                            // The leaving tab's values are read by its position, because the pager
                            // may already report the new page when the user swipes.
                            nastavitVychHodnoty( tab.getPosition() );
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
        listStaty.clear();
        // The all-countries label is always the first entry. getVyberStat returns this same label
        // when no country is chosen.
        listStaty.add( getString( R.string.menu_vsechny_staty ) );

        getEntry().listObecnyNacist( "manazarTopObjem", "stat", "FFIRMY", "stat", "", "", runNastaveni );
    }

    public void tabObnovit( int tabCislo )
    {
        // The current item must be set before the page loads. nacistVychHodnoty, reached from the
        // page's nacist, fills the page at pager.getCurrentItem().
        pager.setCurrentItem( tabCislo );

        ListFragment.TabAdapter adapter = ( ListFragment.TabAdapter ) pager.getAdapter();

        if( adapter != null )
        {
            // The cast holds because both pages built in nastaveni are
            // ManazerNakupDleDodavateluGrafFragment.
            ManazerNakupDleDodavateluGrafFragment frag = ( ManazerNakupDleDodavateluGrafFragment ) adapter.getItem( tabCislo );
            frag.nacist( false );
        }
    }

    public void nacistVychHodnoty()
    {
        ListFragment.TabAdapter adapter = ( ListFragment.TabAdapter ) pager.getAdapter();

        if( adapter != null )
        {
            // Writes into whichever page the pager currently shows, not a page chosen by the
            // caller.
            Fragment item = adapter.getItem( pager.getCurrentItem() );

            // Getters supply defaults: an unset count is written as "5" and an unset country as
            // the all-countries label, while dates stay as stored, including "".
            Form.setText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_pocet ),    getVyberPocet() );
            Form.setText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_stat ),     getVyberStat() );
            Form.setText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_datum_od ), getVyberDatumOd() );
            Form.setText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_datum_do ), getVyberDatumDo() );
        }
    }

    /**
     * Reads the given tab's fields back into the parent; the reverse of nacistVychHodnoty.
     */
    public void nastavitVychHodnoty( int pozice )
    {
        ListFragment.TabAdapter adapter = ( ListFragment.TabAdapter ) pager.getAdapter();

        if( adapter != null )
        {
            Fragment item = adapter.getItem( pozice );

            setVyberPocet(    Form.getText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_pocet    ) ) );
            setVyberStat(     Form.getText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_stat     ) ) );
            setVyberDatumOd(  Form.getText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_datum_od ) ) );
            setVyberDatumDo(  Form.getText( ( AutoCompleteTextView ) item.getView().findViewById( R.id.pole_datum_do ) ) );
        }
    }
    //-----------------------------------------------------------
    public List< String > getListStaty()
    {
        return listStaty;
    }

    public String getVyberPocet()
    {
        // Example: never set gives "5"; after setVyberPocet("10") it gives "10"; if the field is
        // later saved empty, it gives "5" again.
        return ( vyberPocet.equals( "" ) ? "5" : vyberPocet );
    }

    public void setVyberPocet( String vyberPocet )
    {
        this.vyberPocet = vyberPocet;
    }

    public String getVyberStat()
    {
        return ( vyberStat.equals( "" ) ? getString( R.string.menu_vsechny_staty ) : vyberStat );
    }

    public void setVyberStat( String vyberStat )
    {
        this.vyberStat = vyberStat;
    }

    public String getVyberDatumOd()
    {
        return vyberDatumOd;
    }

    public void setVyberDatumOd( String vyberDatumOd )
    {
        this.vyberDatumOd = vyberDatumOd;
    }

    public String getVyberDatumDo()
    {
        return vyberDatumDo;
    }

    public void setVyberDatumDo( String vyberDatumDo )
    {
        this.vyberDatumDo = vyberDatumDo;
    }
}
