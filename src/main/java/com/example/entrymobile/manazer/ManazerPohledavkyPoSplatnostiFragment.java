/*
 * Screen for receivables grouped by days past due, with a state filter and a day-count filter
 * above three tabs. onCreateView initialises through MainFragment's builder and configures the
 * screen only when access is granted. nastaveni first asks the entry object to load the list of
 * company states. In that callback it wires both filter dialogs, builds three
 * ManazerPohledavkyPoSplatnostiVychoziFragment tabs with different layouts and loads the first
 * tab. A filter change or tab switch calls tabObnovit, which makes the tab current and tells its
 * fragment to nacist. The public getters expose the filter values and the company-code state kept
 * here.
 */
package com.example.entrymobile.manazer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;
import com.hj.commonlib.HJ.RecyclerAdapter.DataModel;

import java.util.ArrayList;
import java.util.List;

public class ManazerPohledavkyPoSplatnostiFragment extends MainFragment {
    /**
     * getListKodFirmy returns this same list instance, so changes made by callers are visible
     * here.
     */
    private final List<String> listKodFirmy = new ArrayList<>();
    private ViewPager pager;
    private TabLayout tab;
    /**
     * Selected company code, empty until setVyberKodFirmy is called.
     */
    private String vyberKodFirmy = "";
    private AutoCompleteTextView etStat = null;
    private AutoCompleteTextView etPocetDnuPoSplat = null;

    /**
     * Vytvoření instance
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     *
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new Builder().setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_po_splatnosti)
                .setNavId(R.id.nav_manazer_pohledavky_po_splatnosti)
                .setCallBackPressed(true));

        // Without access the layout is returned unconfigured and the pager stays unset.
        if (isPristup())
            nastaveni();

        return getRoot();
    }

    /**
     * Nastavení formuláře
     */
    private void nastaveni() {
        etStat = getRoot().findViewById(R.id.pole_stat);
        etPocetDnuPoSplat = getRoot().findViewById(R.id.pole_pocet_dnu_pospaltnosti);

        Form.show(getRoot().findViewById(R.id.vrchniPanel));
        // Both fields start with the select-all text, which getStat and getPocetDnuPoSplat turn
        // into an empty string.
        Form.setText(etStat, getString(R.string.popis_vyber_vse));
        Form.setText(etPocetDnuPoSplat, getString(R.string.popis_vyber_vse));

        // Passed as the callback of listObecnyNacist below, so the dialogs and tabs are built only
        // after the state list is loaded.
        Runnable nacistPoSplatnosti = new Runnable() {
            @Override
            public void run() {
                Form.setComboBox(etStat, false, false, new Runnable() {
                    @Override
                    public void run() {
                        // The state dialog is fed from the "firmyStaty" list loaded below; after a
                        // choice the current tab reloads without forcing.
                        getEntry().listFormHodnotDialog("firmyStaty", "stat", getString(R.string.popis_stat), etStat, true, new Runnable() {
                            @Override
                            public void run() {
                                tabObnovit(false);
                            }
                        });
                    }
                });
                // Fixed day-count options keyed 30, 60, 90 and 180, plus key 9999 for older items.
                List<DataModel> dataModelsPocetDnuPoSplat = new ArrayList<>();
                dataModelsPocetDnuPoSplat.add(new DataModel("30", getString(R.string.do_dnu) + " 30 " + getString(R.string.dnu)));
                dataModelsPocetDnuPoSplat.add(new DataModel("60", getString(R.string.do_dnu) + " 60 " + getString(R.string.dnu)));
                dataModelsPocetDnuPoSplat.add(new DataModel("90", getString(R.string.do_dnu) + " 90 " + getString(R.string.dnu)));
                dataModelsPocetDnuPoSplat.add(new DataModel("180", getString(R.string.do_dnu) + " 180 " + getString(R.string.dnu)));
                dataModelsPocetDnuPoSplat.add(new DataModel("9999", getString(R.string.starsi)));
                Form.setComboBox(etPocetDnuPoSplat, false, false, new Runnable() {
                    @Override
                    public void run() {
                        getEntry().listHodnotDialog(getString(R.string.popis_pocet_dnu_po_spaltnosti), etPocetDnuPoSplat, dataModelsPocetDnuPoSplat, true, new Runnable() {
                            @Override
                            public void run() {
                                tabObnovit(false);
                            }
                        });
                    }
                });

                ArrayList<ListFragment> seznamZalozek = new ArrayList<>();

                seznamZalozek.add(new ListFragment(getString(R.string.tab_graf_posplatnosti), new ManazerPohledavkyPoSplatnostiVychoziFragment(R.layout.fragment_manazer_po_splatnosti_obdobi)));
                seznamZalozek.add(new ListFragment(getString(R.string.tab_graf_firem), new ManazerPohledavkyPoSplatnostiVychoziFragment(R.layout.fragment_manazer_po_splatnosti_firmy)));
                seznamZalozek.add(new ListFragment(getString(R.string.tab_seznam_firem), new ManazerPohledavkyPoSplatnostiVychoziFragment(R.layout.fragment_vychozi_list)));

                pager = getRoot().findViewById(R.id.viewpager);
                tab = getRoot().findViewById(R.id.tablayout);
                ListFragment.tabAdd(seznamZalozek, tab);

                // With the limit equal to the tab count, all three tab fragments stay alive while
                // switching tabs.
                pager.setOffscreenPageLimit(tab.getTabCount());
                pager.setAdapter(new ListFragment.TabAdapter(getChildFragmentManager(), tab, seznamZalozek));
                pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                // Pager swipes move the tab strip, and selecting a tab reloads that tab's fragment
                // through tabObnovit.
                tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tabItem) {
                        tabObnovit(tabItem.getPosition(), false);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tabItem) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tabItem) {
                    }
                });

                // Posted to the root view, so the first tab loads after the pager and adapter
                // set-up above has taken effect.
                getRoot().post(new Runnable() {
                    @Override
                    public void run() {
                        tabObnovit(0);
                    }
                });
            }
        };

        getEntry().listObecnyNacist("firmyStaty", "stat", "FFIRMY", "stat", "", "", nacistPoSplatnosti);
    }

    /**
     * Obnovení plochy prvků na záložce
     *
     * @param pozice
     * @param vynucene
     */
    public void tabObnovit(int pozice, boolean vynucene) {
        // The pager is moved first; the cast holds because every tab built in nastaveni is a
        // ManazerPohledavkyPoSplatnostiVychoziFragment, and vynucene is passed on to nacist.
        pager.setCurrentItem(pozice);
        ListFragment.TabAdapter adapterView = (ListFragment.TabAdapter) pager.getAdapter();
        if (adapterView != null)
            ((ManazerPohledavkyPoSplatnostiVychoziFragment) adapterView.getItem(pozice)).nacist(vynucene);
    }

    /**
     * Obnovení plochy prvků na záložce
     *
     * @param pozice
     */
    public void tabObnovit(int pozice) {
        tabObnovit(pozice, false);
    }

    /**
     * Obnovení plochy prvků na aktuální záložce
     *
     * @param vynucene
     */
    public void tabObnovit(boolean vynucene) {
        // Used by the filter dialogs to reload whichever tab is showing.
        int pozice = pager.getCurrentItem();
        tabObnovit(pozice, vynucene);
    }

    public List<String> getListKodFirmy() {
        return listKodFirmy;
    }

    public String getVyberKodFirmy() {
        return vyberKodFirmy;
    }

    public void setVyberKodFirmy(String vyberKodFirmy) {
        this.vyberKodFirmy = vyberKodFirmy;
    }

    /**
     * Vrácení vybraného statu
     *
     * @return
     */
    public String getStat() {
        // Any text other than the select-all label is returned unchanged as the state filter.
        String vybrano = Form.getText(etStat);
        String stat = "";
        if (!vybrano.equals(getString(R.string.popis_vyber_vse))) {
            stat = vybrano;
        }
        return stat;
    }

    /**
     * Vrácení vybraného počtu dnů po splatnosti
     *
     * @return
     */
    public String getPocetDnuPoSplat() {
        // Returns the keys of the chosen day counts, which the dialog writes into the field, such
        // as "30,60". It is an empty string when "select all" is shown.
        String vybrano = Form.getText(etPocetDnuPoSplat);
        String pocetDnuPoSplat = "";
        if (!vybrano.equals(getString(R.string.popis_vyber_vse))) {
            pocetDnuPoSplat = vybrano;
        }
        return pocetDnuPoSplat;
    }
}
