/*
 * Hosts two chart tabs in a ViewPager. Each tab is a ManazerZavazkyPoSplatnostiGrafFragment built
 * with a different layout, and that layout decides which chart it draws. Selecting a tab moves the
 * pager and calls nacist(false) on that page, so each page loads its chart on its first selection.
 * The first tab is loaded through a posted runnable once setup finishes. A company-code list and
 * the current company selection are kept here with accessors.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class ManazerZavazkyPoSplatnostiFragment extends MainFragment {

    private ViewPager pager;
    private TabLayout tab;
    private final List<String> listKodFirmy =new ArrayList<>(); // výběr kodu firmy
    private String vyberKodFirmy = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {


        this.init( new Builder().setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_po_splatnosti).setNavId(R.id.nav_manazer_zavazky_po_splatnosti).setCallBackPressed(true)
        );

        // Without access, the root is returned with no tabs set up.
        if (isPristup())
            nastaveni();

        return this.getRoot();
    }

    private void nastaveni() {
        // The top panel of this layout is hidden for this screen.
        Form.hide(getRoot().findViewById(R.id.vrchniPanel));

        final ArrayList<ListFragment> listFrag = new ArrayList<>();

        // Both pages use the same class; the layout id given here is what nacist later matches to
        // choose the chart.
        listFrag.add(new ListFragment(getString(R.string.tab_graf_posplatnosti),new ManazerZavazkyPoSplatnostiGrafFragment (R.layout.fragment_manazer_po_splatnosti_obdobi)));
        listFrag.add(new ListFragment(getString(R.string.tab_graf_firem), new ManazerZavazkyPoSplatnostiGrafFragment (R.layout.fragment_manazer_po_splatnosti_firmy)));

        pager = getRoot().findViewById(R.id.viewpager);
        tab = getRoot().findViewById(R.id.tablayout);

        ListFragment.tabAdd(listFrag,tab); // nastavit tab

        // The limit is the tab count, here 2, which keeps every page in memory instead of letting
        // the pager drop pages on a swipe.
        pager.setOffscreenPageLimit(tab.getTabCount());
        pager.setAdapter(new ListFragment.TabAdapter(getChildFragmentManager(), tab, listFrag) );
        // Swiping the pager selects the matching tab, which in turn calls tabObnovit through the
        // listener below.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(TabLayout.Tab tabItem) {
                tabObnovit(tabItem.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });


        // čekat na nastavení tab
        getRoot().post(new Runnable() {
            @Override
            public void run() {

                // udělat refresh dat
                tabObnovit(0);

            }
        });

    }

    /**
     * Shows the page at index and asks its fragment to load without forcing. The cast holds only
     * because every page added in nastaveni is a ManazerZavazkyPoSplatnostiGrafFragment.
     */
    public void tabObnovit(int index) {

        pager.setCurrentItem(index);

        final ListFragment.TabAdapter adapter =  (ListFragment.TabAdapter) pager.getAdapter();
        // The adapter is null if this is called before nastaveni has set it.
        if (adapter != null)
        {
            ((ManazerZavazkyPoSplatnostiGrafFragment)adapter.getItem(index)).nacist(false);
        }


    }


    /**
     * Returns the live list rather than a copy, so changes made by callers are visible here.
     */
    public List<String> getListKodFirmy() {
        return listKodFirmy;
    }

    public String getVyberKodFirmy() {
        return vyberKodFirmy;
    }

    public void setVyberKodFirmy(String vyberString) {
        vyberKodFirmy = vyberString;
    }

}
