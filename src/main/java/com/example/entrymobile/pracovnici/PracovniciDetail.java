/*
 * Shows the detail of one record, chosen by the osobniCislo passed in the intent extras, on a
 * tabbed ViewPager. nastaveni reads the extras and starts the detail AsyncTask. That task runs the
 * "/EMS/pracovnici" query off the UI thread and loads formNastav once. Back on the UI thread it
 * builds the tabs on the first success, sets the title and loads the chosen tab through
 * tabObnovit. The query result and form settings are kept in shared fields that are exposed
 * through getters. The options menu moves to the next or previous record and can save the current
 * tab as the default.
 */
package com.example.entrymobile.pracovnici;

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

public class PracovniciDetail extends MainActivityChild {

    private TabLayout tab;
    private ViewPager pager;
    private SQLRes resDetail;
    private ArrayList<Form.FormNastav> formNastav=null;

    private String osobniCislo;
    private final int posunIndex=-1;



    public PracovniciDetail(){ super();
    osobniCislo="";}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(
                new Builder()
                        .setLayoutId(R.layout.tab_ovl_1)
                        .setNavId(R.id.nav_pracovnici)
                        .setDisplayHomeAsUpEnabled(true));
        // Without access nothing is read or loaded, so pager and tab stay null.
        if (isPristup()) nastaveni();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The next/previous menu appears only when the record list holds two or more entries; a
        // null or single-entry list gets the menu without them.
        boolean multi = getZaznamy() != null && getZaznamy().size()>1;
        int menuID=multi ? R.menu.posun : R.menu.posun_off ;
        getMenuInflater().inflate(menuID, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_dalsi   :
                posunZaznamu(true);
                return true;

            case R.id.action_predchozi:
                posunZaznamu(false);
                return true;

            case R.id.action_nastav_vychozi_zalozku :
                // The page index is saved under "pracdetvychzal", and nastaveni reads it as the
                // starting tab the next time a detail opens.
                int zal=pager.getCurrentItem();
                getEntry().setPref( "pracdetvychzal" , zal);
                String cz=getString(R.string.vychozi_zalozka_nasatvena) +"\n(" + tab.getTabAt(zal).getText() + ")";
                Alert.toast(cz );
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void posunZaznamu(boolean zpetD){
        // An empty result means there is no move, so the current record stays. Otherwise the new
        // record reloads on the same page index.
        String cislo=posunZaznamu(zpetD, osobniCislo );
        if (!cislo.equals(""))
        {
            osobniCislo=cislo;
            new detail(osobniCislo, pager.getCurrentItem()).execute();
        }
    }


    public SQLRes getResDetail() {return resDetail;}
    public ArrayList<Form.FormNastav> getFormNastav(){ return formNastav; }

    private void nastaveni() {
        // Without extras there is no record to show, so the activity closes.
        Bundle b=getIntent().getExtras();
        if (b!=null) {
            osobniCislo=b.getString("osobni_cislo");
            setZaznamy(b.getStringArrayList("zaznamy"));
            // The saved default tab is 0 when the preference is absent; an index past the tabs
            // built later is reset to 0 in onPostExecute.
            new detail(osobniCislo, getEntry().getPrefInt("pracdetvychzal", 0)).execute();
        } else zavrit();
    }


    @SuppressLint("StaticFieldLeak")
    private class detail extends AsyncTask<String, Integer, Boolean  >
    {
        private Progress progressDialog = null;
        private String osobni_cislo;
        private int vychZal;

        public detail(String matricka, int vychZal) {
            super();
            this.osobni_cislo = matricka;
            this.vychZal = vychZal;
            progressDialog = new Progress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ok=true;
            try {

                    resDetail =getMain().getQExt().query("/EMS/pracovnici",
                            new Uri.Builder()
                                    .appendQueryParameter("osobnicislo",osobni_cislo) );
                    // formNastav is fetched only on the first run and reused when moving between
                    // records.
                    if (formNastav==null)
                        formNastav=getEntry().formNastavPole("P","%MATR%");

            } catch (Exception e) { ok=false; e.printStackTrace(); }
            return ok;
        }

        @Override protected void onProgressUpdate(Integer... values) {   super.onProgressUpdate(values); }

        @Override protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            // There are three outcomes. A failed task shows a toast and closes. A result that is
            // not ok triggers logout navigation if the user was logged out, then closes. An ok
            // result builds or reuses the tabs and shows the row.
            if (result) {
                if (resDetail.isOk()) {
                // The tabs and listeners are created only once. Later record moves reuse the pager
                // and only reload the selected page.
                if (pager==null) {
                    ArrayList<ListFragment>  fragmentList= new ArrayList<>();
                    fragmentList.add(new ListFragment (getString(R.string.tab_obecne),           new PracovniciVychoziFragment(R.layout.fragment_pracovnici_obecne)));
                    fragmentList.add(new ListFragment (getString(R.string.tab_role),             new PracovniciVychoziFragment(R.layout.fragment_pracovnici_role)));
                    // The firm and OOPP tabs depend on user rights, so there are three to six
                    // tabs. With both left out there are three.
                    if (getEntry().prava.getMenu(R.id.nav_adresar_firmy).getZobrazit()) fragmentList.add(new ListFragment (getString(R.string.tab_prirazene_firmy),      new PracovniciVychoziFragment(R.layout.fragment_pracovnici_firmy)));

                    if (getEntry().prava.getNazev(getString(R.string.menu_pracovnici_oopp)).getZobrazit()) {
                        fragmentList.add(new ListFragment (getString(R.string.tab_oopp),           new PracovniciVychoziFragment(R.layout.fragment_pracovnici_oopp)));
                        fragmentList.add(new ListFragment (getString(R.string.tab_oopp_velikosti), new PracovniciVychoziFragment(R.layout.fragment_pracovnici_oopp_velikosti)));
                    }

                    fragmentList.add(new ListFragment (getString(R.string.tab_poznamka), new PracovniciVychoziFragment(R.layout.fragment_poznamka)));

                    pager=getRoot().findViewById(R.id.viewpager);
                    tab=getRoot().findViewById(R.id.tablayout);

                    ListFragment.tabAdd(fragmentList , tab);

                    pager.setOffscreenPageLimit(tab.getTabCount());  // preload vsechny stranky

                    pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(),  tab, fragmentList));
                    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab)); // na prepinac
                    // Selecting a tab, including through a swipe relayed from the pager listener,
                    // reloads that page through tabObnovit.
                    tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {   // na pager
                        @Override public void onTabSelected(TabLayout.Tab t) {   tabObnovit(t.getPosition());  }
                        @Override public void onTabUnselected(TabLayout.Tab tab) {}
                        @Override public void onTabReselected(TabLayout.Tab tab) {}
                    });

                }
                // Only the first row is used, and an empty result closes the activity.
                if (resDetail.next()) {
                    getActivity().setTitle(resDetail.getNameStr("osobni_cislo"  , "") + " - " +
                                           resDetail.getNameStr("prijmeni"      , "") + " " +
                                           resDetail.getNameStr("jmeno"         , "") );
                     // For example, a saved index of 4 with only three tabs (indices 0 to 2) falls
                     // back to 0.
                     if (vychZal > (tab.getTabCount()-1) || vychZal < 0) vychZal=0;
                     tabObnovit(vychZal);
                } else zavrit(); }
                else { if (resDetail.isUserLoggedOut()) getEntry().navigace.odhlaseni(); zavrit();}
            } else {
                Alert.toast(getString(R.string.nelze_zobrazit));
                zavrit();
            }

        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }

    }

    /**
     * The pager must already exist. After switching the page, the fragment at that index is taken
     * from the adapter and told to load its data. When called from onTabSelected the page is
     * usually current already, so this mainly triggers the load.
     */
    public void tabObnovit(int zaloz) {
        pager.setCurrentItem(zaloz);
        ListFragment.TabAdapter a=(ListFragment.TabAdapter) pager.getAdapter();
        if (a != null) {
            PracovniciVychoziFragment p=(PracovniciVychoziFragment)a.getItem(zaloz);
            p.nacist();
        }
    }
}
