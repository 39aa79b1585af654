/*
 * Shows one record in a pager of five tabs, and every tab reads the same query result. The record
 * id and a list of ids arrive as intent extras. The background task loads the row set and the form
 * settings into activity fields, builds the pager and tabs on its first successful run, and then
 * selects the starting tab. Each tab fragment reads those fields back through the getters and
 * refills its form only when the record id has changed. The menu's previous and next actions rerun
 * the task with a neighbouring id and refresh the current tab.
 */
package com.example.entrymobile.ostatni;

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

public class DokladyOffDetail extends MainActivityChild {
    /**
     * Id of the record currently shown; it is replaced only after a successful move, so the next
     * move starts from it.
     */
    private String idDetailu="";
    /**
     * Written by the background task and read by the tab fragments; it stays null until the first
     * query returns.
     */
    private SQLRes resDetail=null;
    /**
     * Fetched on the first run only, because the task loads it only while it is null, and reused
     * for every later record.
     */
    private ArrayList<Form.FormNastav> formNastav=null;
    private ViewPager pager;
    private TabLayout tab;
    /**
     * Preference key under which the default tab index is stored.
     */
    private final String iDVychZalozky = "dokladyoffvychzal";
    private final ArrayList<String> zaznamy=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(new Builder()
                .setLayoutId(R.layout.tab_ovl_1)
                .setDisplayHomeAsUpEnabled(true)
        );
        nastaveni();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The previous/next menu appears only when the id list has two or more entries; with one
        // id or no list the other menu is inflated.
        int posunMenu=(getZaznamy()!=null && getZaznamy().size()>1) ? R.menu.posun : (R.menu.posun_off);

        getMenuInflater().inflate(posunMenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()){
                case R.id.action_predchozi:
                    posunZaznamu(false);
                    return true;
                case R.id.action_dalsi:
                    posunZaznamu(true);
                    return true;
                case R.id.action_nastav_vychozi_zalozku :
                    // The current page index becomes the default tab, and the toast names it:
                    // index 1 shows the second tab's label.
                    int id = pager.getCurrentItem();
                    getEntry().setPref(iDVychZalozky, id);
                   Alert.toast(getString(R.string.vychozi_zalozka_nasatvena)+"\n("+ tab.getTabAt(id).getText() +")");
                    return true;
            };
        return super.onOptionsItemSelected(item);
    }

    private void posunZaznamu(boolean dopredu) {
        // An empty string from the inherited lookup means there is nowhere to move, so the current
        // record stays and nothing reloads.
        String id = posunZaznamu(dopredu, idDetailu);
        if (!id.equals("")){
            idDetailu=id;
            // Passing the current page index keeps the user on the same tab when the next record
            // loads.
            new detail(idDetailu, pager.getCurrentItem()).execute();
        }
    }

    public SQLRes getResDetail() {
        return resDetail;
    }

    public ArrayList<Form.FormNastav> getFormNastav() {
        return formNastav;
    }

    private void nastaveni() {
        // Without extras there is no id to show, so the activity closes instead of loading.
        Bundle extras=getIntent().getExtras();
        if (extras!=null){
            idDetailu = extras.getString("id_detailu");
            setZaznamy(extras.getStringArrayList("zaznamy"));
            // Starts on the saved default tab, or tab 0 when none was stored.
            new detail(idDetailu, getEntry().getPrefInt(iDVychZalozky, 0)).execute();
        } else{
            zavrit();
        }


    }
    /**
     * Moves the pager and asks that page's fragment to refill from the current result; this runs
     * after each load and on every tab selection.
     */
    public void tabObnovit(int tabPozice){
        pager.setCurrentItem(tabPozice);
      ListFragment.TabAdapter tb = (ListFragment.TabAdapter)pager.getAdapter();
      if (tb!=null){
          DokladyOffVychoziFragment t =  (DokladyOffVychoziFragment)tb.getItem(tabPozice);
          t.nacist();

      }
    }

    /**
     * Runs the query off the UI thread, then builds or refreshes the UI in onPostExecute; vychZal
     * is the tab to select when it finishes.
     */
    private class detail extends AsyncTask<String,Integer,Boolean>{
        private String id_detail;
        private  int vychZal;
        private Progress progressDialog = null;

        public detail(String id_detail, int vychZal) {
            this.id_detail = id_detail;
            this.vychZal = vychZal;
            progressDialog = new Progress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean vysledek;
            try {

                // apostrophes are doubled so the id cannot break out of the SQL literal
                resDetail=getMain().getQMain().query("SELECT * FROM offdoklpformy WHERE doklad='"+ String.valueOf(id_detail).replace("'", "''") +"'");
                // Positions the result on its first row before any fragment reads it.
                resDetail.first();
                if (formNastav==null){
                    formNastav = getEntry().formNastavPole("","");
                }

                vysledek=true;
            }catch (Exception e){
                // Any exception from the query or the settings load becomes false, and
                // onPostExecute answers that with a toast and closes.
                vysledek=false;
                e.printStackTrace();

            }
            return vysledek;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The progress is closed before branching, so it disappears on every outcome.
            progressDialog.ukoncit();
            if (aBoolean){
                    if (resDetail.isOk() ) {
                        // The pager and tabs are built only once; later records reuse them and
                        // only refill the selected page.
                        if (pager==null){
                            ArrayList<ListFragment> listFragments = new ArrayList<>();
                            listFragments.add(new ListFragment(getString(R.string.tab_hlavicka), new DokladyOffVychoziFragment(R.layout.fragment_doklady_off_obecne)));
                            listFragments.add(new ListFragment(getString(R.string.tab_polozky), new DokladyOffVychoziFragment(R.layout.fragment_doklady_off_polozky)));
                            listFragments.add(new ListFragment(getString(R.string.tab_duvod), new DokladyOffVychoziFragment(R.layout.fragment_doklady_off_duvod)));
                            listFragments.add(new ListFragment(getString(R.string.tab_poznamka_pripravy), new DokladyOffVychoziFragment(R.layout.fragment_doklady_off_poznamka_pripravy)));
                            listFragments.add(new ListFragment(getString(R.string.tab_poznamka_odeslani), new DokladyOffVychoziFragment(R.layout.fragment_doklady_off_poznamka_odeslani)));


                            pager = (ViewPager) getRoot().findViewById(R.id.viewpager);
                            tab = (TabLayout)getRoot().findViewById(R.id.tablayout);

                            ListFragment.tabAdd(listFragments, tab);
                            // The off-screen limit equals the tab count, so no page is destroyed
                            // while swiping and each keeps its view for later refills.
                            pager.setOffscreenPageLimit(tab.getTabCount());

                            pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(),tab, listFragments));
                            // The two listeners keep the pager and the tabs in step: swiping
                            // selects the matching tab, and selecting a tab calls tabObnovit,
                            // which moves the pager and refreshes that page.
                            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                            tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    tabObnovit(tab.getPosition());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });
                        }
                        // An empty result, meaning no row for this id, closes the screen.
                        if (resDetail.first()) {
                            getActivity().setTitle(getString(R.string.dodaci_list)+": "+resDetail.getNameStr("doklad",""));
                            // Out-of-range indices fall back to the first tab: a saved 7 with 5
                            // tabs, or any negative value, becomes 0.
                            if (vychZal>tab.getTabCount()-1 || vychZal<0) vychZal=0;
                            tabObnovit(vychZal);
                        } else zavrit();
                    } else {
                        // If the failure comes from a logged-out session, the logout navigation
                        // runs before the screen closes.
                        if (resDetail.isUserLoggedOut()){
                            getEntry().navigace.odhlaseni();
                        }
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
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
