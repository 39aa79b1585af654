/*
 * Shows the detail of one company record as a twelve-tab pager, opened with the extras "kod_firmy"
 * and "zaznamy" and closed at once when no extras arrive. The inner task detail queries
 * "/EMS/adresar/firmy" for the current code off the UI thread, stores the result in resDetail and
 * loads formNastav once. Back on the UI thread it builds the tabs on the first successful run and
 * then loads the chosen tab's fragment through tabObnovit. The public getters expose resDetail and
 * formNastav to other classes. The previous/next menu actions replace kodFirmy and rerun detail on
 * the same tab.
 */
package com.example.entrymobile.adresar;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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

public class AdresarFirmyDetail extends MainActivityChild {

    private TabLayout tab;
    private ViewPager pager;
    /**
     * Holds the result of the latest detail query; each run of detail replaces it before
     * onPostExecute reads it.
     */
    private SQLRes resDetail;
    /**
     * Stays null until the first background run loads it; later record moves reuse the same list
     * instead of loading it again.
     */
    private ArrayList<Form.FormNastav> formNastav = null;

    private final ArrayList<String> zaznamy = null;
    /**
     * Code of the record on screen; posunZaznamu overwrites it before it starts the next query for
     * the neighbouring record.
     */
    private String kodFirmy = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(new Builder()
                .setLayoutId(R.layout.tab_ovl_1)
                .setNavId(R.id.nav_adresar_firmy)
                .setDisplayHomeAsUpEnabled(true));
        // Without access, nastaveni is skipped, so no query runs and no tabs are built.
        if (isPristup()) {
            nastaveni();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuId;
        // The previous/next menu appears only when the passed record list has at least two
        // entries; with one entry or no list, posun_off is inflated instead.
        if (getZaznamy() != null && getZaznamy().size() > 1) {
            menuId = R.menu.posun;
        } else {
            menuId = R.menu.posun_off;
        }
        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case R.id.action_predchozi:
                posunZaznamu(false);
                b = true;
                break;
            case R.id.action_dalsi:
                posunZaznamu(true);
                b = true;
                break;

            case R.id.action_nastav_vychozi_zalozku:
                // Remember the current tab as the default one for the detail
                int currentItem = pager.getCurrentItem();
                // nastaveni reads this saved index back with a default of 0 when the detail is
                // next opened, and onPostExecute resets it to 0 if it is out of range.
                getEntry().setPref("adrfrmydetvychzal", currentItem);
                Alert.toast(getString(R.string.vychozi_zalozka_nasatvena) + "\n(" + tab.getTabAt(currentItem).getText() + ")");
                b = true;
                break;

            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    private void posunZaznamu(boolean dalsi) {
        // An empty result leaves kodFirmy as it is and starts no query, so the screen keeps the
        // current record.
        String s = posunZaznamu(dalsi, kodFirmy);
        if (!s.equals("")) {
            kodFirmy = s;
            // Passing the current pager index keeps the user on the same tab when moving between
            // records.
            new detail(kodFirmy, pager.getCurrentItem()).execute();
        }
    }

    public SQLRes getResDetail() {
        return resDetail;
    }

    public ArrayList<Form.FormNastav> getFormNastav() {
        return formNastav;
    }

    private void nastaveni() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            kodFirmy = extras.getString("kod_firmy");
            setZaznamy(extras.getStringArrayList("zaznamy"));
            // The starting tab comes from the saved preference, or 0 when none is stored.
            new detail(kodFirmy, getEntry().getPrefInt("adrfrmydetvychzal", 0)).execute();
        } else {
            zavrit();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class detail extends AsyncTask<String, Integer, Boolean> {
        private Progress progressDialog = null;
        private String kod_firmy = "";
        private int vychZal = 0;

        public detail(String kod_firmy, int vychZal) {
            this.kod_firmy = kod_firmy;
            this.vychZal = vychZal;
            progressDialog = new Progress();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean b = false;

            try {
                resDetail = getMain().getQExt().query("/EMS/adresar/firmy",
                        new Uri.Builder().appendQueryParameter("kodfirmy", kod_firmy));
                // Checked on every run, so the form settings are fetched only by the first
                // successful run and then cached in the activity field.
                if (formNastav == null) {
                    formNastav = getEntry().formNastavPole("P", "%FIRMY%");
                }
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog opened in onPreExecute is closed before any branch, so it also
            // goes away on failure or logout.
            progressDialog.ukoncit();
            if (result) {

                if (resDetail.isOk()) {

                    // pager is still null only until the first successful result arrives, so the
                    // tabs, adapter and listeners are created once; later runs only move to a tab
                    // and reload it.
                    if (pager == null) {

                        ArrayList<ListFragment> tabSeznam = new ArrayList<>();
                        tabSeznam.add(new ListFragment(getString(R.string.tab_obecne), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_obecne)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_obchod), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_obchod)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_ostatni), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_ostatni)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_bankovni_ucty), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_bankovni_ucty)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_pobocky), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_pobocky)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_skupiny), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_skupiny)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_osoby), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_osoby)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_pohyby), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_pohyby)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_kategorie), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_kategorie)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_poznamka), new AdresarFirmyVychoziFragment(R.layout.fragment_poznamka)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_dokumenty), new AdresarFirmyVychoziFragment(R.layout.fragment_dokumenty)));
                        tabSeznam.add(new ListFragment(getString(R.string.tab_dealslevy), new AdresarFirmyVychoziFragment(R.layout.fragment_adresar_firmy_dealslevy)));

                        pager = (ViewPager) getRoot().findViewById(R.id.viewpager);
                        tab = (TabLayout) getRoot().findViewById(R.id.tablayout);

                        ListFragment.tabAdd(tabSeznam, tab);
                        // A page limit equal to the tab count keeps every tab's fragment in
                        // memory, so switching tabs does not destroy pages that were already
                        // loaded.
                        pager.setOffscreenPageLimit(tab.getTabCount());
                        pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(), tab, tabSeznam));
                        // The page listener moves the tab strip when the user swipes, and the tab
                        // listener loads the selected page's data through tabObnovit.
                        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab t) {
                                tabObnovit(t.getPosition());
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });
                    }

                    // next() moves to the first row of the result; an empty result closes the
                    // activity instead of showing an empty detail.
                    if (resDetail.next()) {
                        getActivity().setTitle(resDetail.getNameStr("kod_firmy", ""));
                        // Clamps the starting tab to the twelve tabs built above, for example a
                        // stored 15 or -1 becomes 0.
                        if (vychZal > tab.getTabCount() - 1 || vychZal < 0) vychZal = 0;
                        tabObnovit(vychZal);
                    } else {
                        zavrit();
                    }
                } else if (resDetail.isUserLoggedOut()) {
                    // When the server reports a logged-out user, the app's logout navigation runs
                    // first and then this activity closes.
                    getEntry().navigace.odhlaseni();
                    zavrit();
                } else {
                    zavrit();
                }
            } else {
                Alert.toast(getString(R.string.nelze_zobrazit));
                zavrit();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before doInBackground starts and is closed in
            // onPostExecute.
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Moves the pager to pos and asks that page's fragment to load its data; the cast holds
     * because every page added in onPostExecute is an AdresarFirmyVychoziFragment.
     */
    public void tabObnovit(int pos) {
        pager.setCurrentItem(pos);
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) pager.getAdapter();
        if (adapter != null) {
            ((AdresarFirmyVychoziFragment) adapter.getItem(pos)).nacist();
        }
    }
}
