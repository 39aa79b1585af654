/*
 * A screen that shows one record, identified by the "sys_klic" extra, across seven tabs. A
 * background task fetches both the record and the form settings from formNastavPole("P", "%CRM%")
 * and stores them in resDetail and formNastav, which are exposed through public getters. On the
 * first successful load it builds the tabs and pager, then sets the title from the "nazev" column
 * and loads the first tab. Selecting a tab goes through tabObnovit, which moves the pager and asks
 * that page's fragment to reload.
 */
package com.example.entrymobile.crm;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.MainActivityChild;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;

public class CrmPrilezitostiDetail extends MainActivityChild {

    private TabLayout tab;
    private ViewPager pager;
    /**
     * Stays null until the detail task has finished, so callers before then get null.
     */
    private ArrayList<Form.FormNastav> formNastav = null;
    /**
     * After a successful load, onPostExecute's next() leaves this result positioned on the first
     * row.
     */
    private SQLRes resDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(new Builder()
                .setLayoutId(R.layout.activity_crm_prilezitosti_detail)
                .setNavId(R.id.nav_crm_prilezitosti)
                .setDisplayHomeAsUpEnabled(true)
        );
        if (isPristup()) nastaveni();
    }

    public SQLRes getResDetail() {
        return this.resDetail;
    }

    public ArrayList<Form.FormNastav> getFormNastav() {
        return this.formNastav;
    }

    private void nastaveni() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the screen closes; otherwise the task queries by sys_klic.
            new detail( extras.getString("sys_klic")).execute();
        } else {
            this.zavrit();
        }
    }

    /**
     * The cast relies on every page being a CrmPrilezitostiVychoziFragment, which holds for all
     * seven pages built in onPostExecute.
     */
    public void tabObnovit(int position) {
        pager.setCurrentItem(position);
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) pager.getAdapter();
        if (adapter != null) {
            CrmPrilezitostiVychoziFragment fragment = (CrmPrilezitostiVychoziFragment) adapter.getItem(position);
            fragment.nacist();
        }
    }

    private class detail extends AsyncTask<String, Integer, Boolean> {
        private Progress progressDialog = null;
        private String sys_klic;

        public detail(String sys_klic) {
            this.sys_klic = sys_klic;
            this.progressDialog = new Progress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Both fetches run in one background step, and an exception from either makes the
                // result false.
                resDetail = getMain().getQExt().query("/EMS/crm/prilezitosti", new Uri.Builder()
                        .appendQueryParameter("sys_klic", sys_klic));
                formNastav = getEntry().formNastavPole("P", "%CRM%");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            if (result) {
                if (resDetail.isOk()) {
                    // The null check means tabs, adapter and listeners are built only once, even
                    // if the task runs again.
                    if (pager == null) {
                        ArrayList<ListFragment> list = new ArrayList();
                        list.add(new ListFragment(getString(R.string.tab_obecne), new CrmPrilezitostiVychoziFragment(R.layout.fragment_crm_prilezitosti_obecne)));
                        list.add(new ListFragment(getString(R.string.tab_subjekt), new CrmPrilezitostiVychoziFragment(R.layout.fragment_crm_prilezitosti_subjekt)));
                        list.add(new ListFragment(getString(R.string.tab_polozky), new CrmPrilezitostiVychoziFragment(R.layout.fragment_crm_prilezitosti_polozky)));
                        list.add(new ListFragment(getString(R.string.tab_denik), new CrmPrilezitostiVychoziFragment(R.layout.fragment_crm_prilezitosti_denik)));
                        list.add(new ListFragment(getString(R.string.tab_dokumenty), new CrmPrilezitostiVychoziFragment(R.layout.fragment_dokumenty)));
                        list.add(new ListFragment(getString(R.string.tab_vyhodnoceni), new CrmPrilezitostiVychoziFragment(R.layout.fragment_crm_prilezitosti_vyhodnoceni)));
                        list.add(new ListFragment(getString(R.string.tab_poznamka), new CrmPrilezitostiVychoziFragment(R.layout.fragment_crm_prilezitosti_poznamka)));
                        pager = (ViewPager) getRoot().findViewById(R.id.viewpager);
                        tab = (TabLayout) getRoot().findViewById(R.id.tablayout);
                        ListFragment.tabAdd(list, tab);
                        // An offscreen limit equal to the tab count (seven) keeps every page alive
                        // instead of letting the pager destroy distant ones.
                        pager.setOffscreenPageLimit(tab.getTabCount());
                        pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(), tab, list));
                        // A swipe selects the matching tab, which fires onTabSelected. Each page
                        // change therefore ends in tabObnovit and a fresh nacist() call.
                        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                tabObnovit(tab.getPosition());
                            }
                            @Override
                            public void onTabReselected(TabLayout.Tab tab) { }
                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) { }
                        });
                    }
                    // If the query returned no row, the screen closes. Otherwise the title comes
                    // from that row and the first tab is loaded explicitly.
                    if (resDetail.next()) {
                        getActivity().setTitle(resDetail.getNameStr("nazev", ""));
                        tabObnovit(0);
                        return;
                    }
                } else if (resDetail.isUserLoggedOut()){
                    // A logged-out response triggers logout before the screen is closed.
                    getEntry().navigace.odhlaseni();
                }
                zavrit();
            } else {
                // An exception in either query gives a toast and closes the screen.
                Alert.toast(getString(R.string.nelze_zobrazit));
                zavrit();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
