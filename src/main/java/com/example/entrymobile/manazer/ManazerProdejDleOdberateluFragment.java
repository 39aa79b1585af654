/*
 * Hosts two chart tabs for sales by customer, a pie view and a line view, and keeps the filter
 * values they share. nastaveni first starts loading the list of states and passes a callback. Only
 * when that callback runs are the state spinner filled, the tabs and pager built and the first tab
 * loaded, so pager and tab stay null until then. When a tab loses selection, its count, state and
 * date fields are copied into this fragment; when a tab loads, it calls nacistVychHodnoty to write
 * them back into its own fields. The child tabs also read listStaty through getListStaty.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class ManazerProdejDleOdberateluFragment extends MainFragment {

    /**
     * Starts with the all-states label added in nastaveni; the same list object is handed to the
     * spinner here and to each child.
     */
    private final List<String> listStaty = new ArrayList<>();
    /**
     * An empty string means nothing is chosen yet; the count and state getters substitute
     * defaults.
     */
    private String vyberPocet = "";
    private String vyberStat = "";
    private String vyberDatumOd = "";
    private String vyberDatumDo = "";
    private ViewPager pager;
    private TabLayout tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_top_objem)
                .setNavId(R.id.nav_manazer_prodej_dle_odberatelu)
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
    private void nastaveni() {
        final AutoCompleteTextView etStat = getRoot().findViewById(R.id.pole_stat);
        // Given as the callback to listObecnyNacist below. tabObnovit and the value methods
        // dereference pager, so they must not run before this has.
        Runnable o = new Runnable() {
            @Override
            public void run() {
                Form.setSpinner(etStat, getEntry().listFormHodnotList("manazarTopObjem", "stat", listStaty));
                ArrayList<ListFragment> listTaby = new ArrayList<>();
                listTaby.add(new ListFragment(getString(R.string.tab_graf_top_odberatele), new ManazerProdejDleOdberateluGrafFragment(R.layout.fragment_manazer_top_objem_pie)));
                listTaby.add(new ListFragment(getString(R.string.tab_graf_dle_odberatelu), new ManazerProdejDleOdberateluGrafFragment(R.layout.fragment_manazer_top_objem_line)));
                pager = getRoot().findViewById(R.id.viewpager);
                tab = getRoot().findViewById(R.id.tablayout);
                ListFragment.tabAdd(listTaby, tab);
                // All tabs stay in memory, so the views that nastavitVychHodnoty reads exist for
                // every tab, not only for the neighbours of the current one.
                pager.setOffscreenPageLimit(tab.getTabCount());
                pager.setAdapter(new ListFragment.TabAdapter(getChildFragmentManager(), tab, listTaby));
                // Swiping the pager moves the tab strip, which then fires the selection listener
                // below, so both ways of switching go through tabObnovit.
                pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabSelected(TabLayout.Tab tabl) {
                        tabObnovit(tabl.getPosition());
                    }
                    @Override
                    public void onTabUnselected(TabLayout.Tab tabl) {
                        // TabLayout reports the old tab as unselected before the new one as
                        // selected, so the old tab's values are stored before the new tab's load
                        // reads them.
                        nastavitVychHodnoty(tabl.getPosition());
                    }
                    @Override
                    public void onTabReselected(TabLayout.Tab tabl) {
                    }
                });
                // The first tab is already selected when the listener is added, so it is loaded
                // explicitly.
                tabObnovit(0);
            }
        };


        // Cleared so a recreated view does not add the all-states label twice.
        listStaty.clear();
        listStaty.add(getString(R.string.menu_vsechny_staty));
        getEntry().listObecnyNacist("manazarTopObjem", "stat", "FFIRMY", "stat", "", "", o);
    }

    /**
     *  Metoda, kterou zavolám, kdykoli je potřeba obnovit vybraný tab
     */
    public void tabObnovit(int pos) {
        // Shows the tab, then lets its child load without forcing; the child decides whether to
        // build its chart or reload it.
        pager.setCurrentItem(pos);
        ListFragment.TabAdapter adapter = ((ListFragment.TabAdapter)pager.getAdapter());
        if(adapter != null) {
            ((ManazerProdejDleOdberateluGrafFragment) adapter.getItem(pos)).nacist(false);
        }
    }

    /**
     *  Metoda, která načte uložené hodnoty do polí aktuálního grafu.
     */
    public void nacistVychHodnoty() {
        ListFragment.TabAdapter adapter = ((ListFragment.TabAdapter)pager.getAdapter());
        if(adapter != null) {
            // Targets the tab on screen, which is the child that calls this from its nacist.
            Fragment frag = adapter.getItem(pager.getCurrentItem());
            Form.setText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_pocet)), getVyberPocet());
            Form.setText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_stat)), getVyberStat());
            Form.setText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_datum_od)), getVyberDatumOd());
            Form.setText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_datum_do)), getVyberDatumDo());
        }
    }

    /**
     *  Metoda, která uloží všechny hodnoty z grafu na zadané pozici.
     */
    public void nastavitVychHodnoty(int pos) {
        ListFragment.TabAdapter adapter = ((ListFragment.TabAdapter)pager.getAdapter());
        if(adapter != null) {
            Fragment frag = adapter.getItem(pos);
            setVyberPocet(Form.getText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_pocet))));
            setVyberStat(Form.getText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_stat))));
            setVyberDatumOd(Form.getText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_datum_od))));
            setVyberDatumDo(Form.getText(((AutoCompleteTextView) frag.getView().findViewById(R.id.pole_datum_do))));
        }
    }

    // ****************************** TŘÍDNÍ GETTERY A SETTERY ************************************ /

    public List<String> getListStaty() {
        return listStaty;
    }

    public String getVyberPocet() {
        // An unset count falls back to 5.
        return vyberPocet.equals("") ? "5" : vyberPocet;
    }

    public void setVyberPocet(String vyberPocet) {
        this.vyberPocet = vyberPocet;
    }

    public String getVyberStat() {
        // An unset state falls back to the all-states label.
        return vyberStat.equals("") ? getString(R.string.menu_vsechny_staty) : vyberStat;
    }

    public void setVyberStat(String vyberStat) {
        this.vyberStat = vyberStat;
    }

    public String getVyberDatumOd() {
        // Dates have no default; an empty string is written into the fields as it is.
        return vyberDatumOd;
    }

    public void setVyberDatumOd(String vyberDatumOd) {
        this.vyberDatumOd = vyberDatumOd;
    }

    public String getVyberDatumDo() {
        return vyberDatumDo;
    }

    public void setVyberDatumDo(String vyberDatumDo) {
        this.vyberDatumDo = vyberDatumDo;
    }

}
