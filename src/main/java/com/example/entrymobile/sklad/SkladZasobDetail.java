/*
 * Activity with a tabbed detail of one stock item, identified by the sklad, cmat and zakmat
 * extras. After the login and right checks, a background task loads the stock record and the SNPZ
 * form settings, then builds the tab pager once, sets the title and loads the first tab. Each tab
 * is a SkladZasobVychoziFragment whose layout picks its content, and selecting a tab asks that
 * fragment to load. The activity also holds the product-norm query result shared by fragments as a
 * cache, plus the form settings and the detail result, all exposed through getters.
 */
package com.example.entrymobile.sklad;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;

public class SkladZasobDetail extends AppCompatActivity {

    private Activity activity = null;
    private View root = null;
    private Context context = null;
    private MainActivity main = null;
    private ViewPager pager;
    private TabLayout tab;

    private ArrayList<Form.FormNastav> formNastav = null;
    private SQLRes resDetail = null;
    private SQLRes resVyrobekNorma = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sklad_zasob_detail);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        activity = this;
        context = this;
        main = MainActivity.getInstance();
        // Without the main activity instance, nothing else can run, so the screen closes at once.
        if (main == null){
            finish();
            return;
        }

        // Registers this activity with the shared helper; onDestroy undoes it.
        FC.setChildInstatnce(activity);

        root = findViewById(android.R.id.content).getRootView();

        if (main.getEntry().isPrihlasen()){
            if (main.getEntry().prava.getMenu(R.id.nav_sklad_stav_zasob).getZobrazit()) {
                nastaveni(root);
            }else  Alert.show(getString(R.string.nemate_povoleny_pristup));
        }else {
            finish();
            main.getEntry().navigace.odhlaseni();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen like back.
        if (item.getItemId() == android.R.id.home) this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override public void onDestroy(){
        super.onDestroy();
        FC.childInstatnceDestroy(activity);
    }

    public ArrayList<Form.FormNastav> getFormNastav() {
        return formNastav;
    }

    public SQLRes getResDetail(){
        return resDetail;
    }

    private void nastaveni(View root){
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            new detail(extras.getString("sklad"), extras.getString("cmat"), extras.getString("zakmat")).execute();
        else
            finish();
    }

    /**
     * Precondition: call isResVyrobekNorma first, since a null cache would throw here. The cursor
     * is reset before returning, so each reader starts from the first row.
     */
    public SQLRes getResVyrobekNorma() {
        resVyrobekNorma.reset();
        return resVyrobekNorma;
    }

    public boolean isResVyrobekNorma(){
        return resVyrobekNorma != null;
    }

    public void setResVyrobekNorma(SQLRes resVyrobekNorma) {
        this.resVyrobekNorma = resVyrobekNorma;
    }

    @SuppressWarnings("unchecked")
    public void tabObnovit(int pozice){
        pager.setCurrentItem(pozice);
        ListFragment.TabAdapter tabAdapter = (ListFragment.TabAdapter) pager.getAdapter();
        if (tabAdapter != null){
            // Every adapter page is assumed to be a SkladZasobVychoziFragment, which is true for
            // all pages built in onPostExecute.
            SkladZasobVychoziFragment fragv = (SkladZasobVychoziFragment) tabAdapter.getItem(pozice);
            fragv.nacist();
        }
    }

    /**
     * Loads the stock record and form settings off the UI thread; it returns true only if both
     * calls finished without throwing.
     */
    private class detail extends AsyncTask<String, Integer, Boolean> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private String sklad;
        private String cmat;
        private String zakmat;

        public detail(String sklad, String cmat, String zakmat) {
            this.sklad = sklad;
            this.cmat = cmat;
            this.zakmat = zakmat;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean out = false;

            try{
                resDetail = main.getQExt().query("/EMS/sklad/stavzasob", new Uri.Builder()
                        .appendQueryParameter("sklad", sklad)
                        .appendQueryParameter("cmat", cmat)
                        .appendQueryParameter("zakmat", zakmat));

                // Form settings come from the same background pass and are available through
                // getFormNastav once the task ends.
                formNastav = main.getEntry().formNastavPole("SNPZ", "");

                out = true;
            }catch (Exception ex){
                ex.printStackTrace();
            }

            return out;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Boolean out) {
            super.onPostExecute(out);
            progressDialog.ukoncit();
            if (out){
                if (resDetail.isOk()){
                    // The pager and tabs are built only once, even if this task runs again.
                    if (pager == null){

                        ArrayList<ListFragment> fragments = new ArrayList<>();
                        fragments.add(new ListFragment(getString(R.string.tab_obecne), new SkladZasobVychoziFragment(R.layout.fragment_sklad_zasob_obecne)));
                        fragments.add(new ListFragment(getString(R.string.tab_pohyby), new SkladZasobVychoziFragment(R.layout.fragment_sklad_zasob_pohyby)));
                        // The selling-price tab is added only when the user has the right to view
                        // selling prices.
                        if (main.getEntry().prava.getNazev(R.string.pravo_zobrazit_ceny_prodejni).getZobrazit()){
                            fragments.add(new ListFragment(getString(R.string.tab_prodejni_ceny), new SkladZasobVychoziFragment(R.layout.fragment_sklad_prodejni_ceny)));
                        }
                        fragments.add(new ListFragment(getString(R.string.tab_volitelne), new SkladZasobVychoziFragment(R.layout.fragment_sklad_zasob_volitelne)));
                        fragments.add(new ListFragment(getString(R.string.tab_dokumenty), new SkladZasobVychoziFragment(R.layout.fragment_dokumenty)));
                        fragments.add(new ListFragment(getString(R.string.tab_umisteni), new SkladZasobVychoziFragment(R.layout.fragment_sklad_zasob_umisteni)));
                        fragments.add(new ListFragment(getString(R.string.tab_normy), new SkladZasobVychoziFragment(R.layout.fragment_sklad_vyrobkove_normy_strom)));
                        fragments.add(new ListFragment(getString(R.string.tab_nahradni_dily), new SkladZasobVychoziFragment(R.layout.fragment_sklad_norma_nahradni_dily)));

                        pager = (ViewPager) root.findViewById(R.id.viewpager);
                        tab = (TabLayout) root.findViewById(R.id.tablayout);

                        ListFragment.tabAdd(fragments, tab);
                        // The offscreen limit equals the tab count, so every tab's fragment stays
                        // alive and keeps its loaded data when swiped away.
                        pager.setOffscreenPageLimit(tab.getTabCount());
                        pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(), tab, fragments));
                        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Each selection forwards to tabObnovit, so the fragment gets its
                                // nacist call whenever its tab is chosen.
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

                    // An empty result closes the screen; otherwise the first row gives the title
                    // in the form warehouse / code - name.
                    if (resDetail.next()){
                        activity.setTitle(resDetail.getNameStr("sklad","") + " / " + resDetail.getNameStr("cmat","") + " - " + resDetail.getNameStr("nazev",""));
                        // The listener is added after the tabs exist, so it does not fire for the
                        // starting tab; the first tab is loaded here directly.
                        tabObnovit(0);
                    }else finish();

                }else {
                    // A server error closes the screen in any case; it triggers the app-wide
                    // logout only when the session has ended.
                    if (resDetail.isUserLoggedOut())
                        main.getEntry().navigace.odhlaseni();
                    finish();
                }
            }else {
                // out is false only when a call in doInBackground threw; the user sees a
                // cannot-display toast and the screen closes.
                Alert.toast(getString(R.string.nelze_zobrazit));
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

}
