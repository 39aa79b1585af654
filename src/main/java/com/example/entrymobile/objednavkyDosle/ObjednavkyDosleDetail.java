/*
 * A detail screen for one received order, identified by the "doklad" intent extra. onCreate closes
 * the screen at once if MainActivity has no instance or the user is not logged in. It loads the
 * order only when the user's rights allow viewing it. A background task fetches the order record
 * and form settings into fields exposed through getResDetail and getFormNastav. After a successful
 * load, the seven-tab pager is built once, the title is set from the first row and tab 0 is
 * loaded. Each later tab selection reloads that tab through tabObnovit.
 */
package com.example.entrymobile.objednavkyDosle;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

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

public class ObjednavkyDosleDetail extends AppCompatActivity {
    private Activity activity;
    private Context context;
    private MainActivity main;
    private ViewPager pager;
    private TabLayout tab;

    private View root;

    private SQLRes resDetail;
    private ArrayList<Form.FormNastav> formNastav = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_objednavky_dosle_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        context = this;
        main = MainActivity.getInstance();
        if (main == null) {
            // Without the main activity there is no entry or query object to work with. The screen
            // closes, and the return stops the rest of onCreate.
            zavrit();
            return;
        }

        FC.setChildInstatnce(activity);

        root = findViewById(android.R.id.content).getRootView();

        if (main.getEntry().isPrihlasen()) {
            if (main.getEntry().prava.getMenu(R.id.nav_manazer_nevykryte_objednavky_dosle).getZobrazit()) {
                nastaveni(root);
            } else {
                // Without the right, only an alert is shown and the screen stays open without
                // content.
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }
        } else {
            // Not logged in: the screen closes and the app-wide logout runs.
            zavrit();
            main.getEntry().navigace.odhlaseni();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            zavrit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with FC.setChildInstatnce in onCreate.
        FC.childInstatnceDestroy(activity);
    }

    public void zavrit() {
        activity.finish();
    }

    public SQLRes getResDetail() {
        return resDetail;
    }
    public ArrayList<Form.FormNastav> getFormNastav() {return formNastav;}

    private void nastaveni(View v) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String doklad = bundle.getString("doklad");
            new detail(doklad).execute();
        } else {
            // With no extras there is no order to show, so the screen closes.
            zavrit();
        }
    }

    /**
     * Works only after onPostExecute has built the pager; before that, pager is null. The cast
     * holds because every page added there is an ObjednavkyDosleVychoziFragment. Selecting a page
     * and then loading its fragment keeps the visible tab and its data in step.
     */
    public void tabObnovit(int pos) {
        pager.setCurrentItem(pos);
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) pager.getAdapter();
        if (adapter != null) {
            ObjednavkyDosleVychoziFragment vfr = (ObjednavkyDosleVychoziFragment) adapter.getItem(pos);
            vfr.nacist();
        }
    }

    /**
     * doInBackground fills resDetail and formNastav on a worker thread, and onPostExecute reads
     * them on the main thread afterwards. The progress dialog is opened in onPreExecute and closed
     * in onPostExecute.
     */
    private class detail extends AsyncTask<String, Integer, Boolean> {

        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String doklad;

        public detail(String doklad) {
            this.doklad = doklad;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ok;
            try {
                // An exception from either call makes the task return false, which leads to a
                // toast and closing the screen.
                resDetail = main.getQExt().query("/EMS/objednavky/dosle", new Uri.Builder().appendQueryParameter("doklad", doklad));
                formNastav = main.getEntry().formNastavPole("P", "%OBJ%");
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            }
            return ok;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            progressDialog.ukoncit();
            if (ok) {
                if (resDetail.isOk()) {

                    // The null check builds the tabs, adapter and listeners only on the first
                    // successful load, so a repeated load does not add them twice.
                    if (pager == null) {
                        ArrayList<ListFragment> arrListFr = new ArrayList<>();

                        arrListFr.add(new ListFragment(getString(R.string.tab_obecne), new ObjednavkyDosleVychoziFragment(R.layout.fragment_objednavky_dosle_obecne)));
                        arrListFr.add(new ListFragment(getString(R.string.tab_polozky), new ObjednavkyDosleVychoziFragment(R.layout.fragment_objednavky_dosle_polozky)));
                        arrListFr.add(new ListFragment(getString(R.string.tab_dokumenty), new ObjednavkyDosleVychoziFragment(R.layout.fragment_dokumenty)));
                        arrListFr.add(new ListFragment(getString(R.string.tab_uvodni_text), new ObjednavkyDosleVychoziFragment(R.layout.fragment_objednavky_dosle_uvodni_text)));
                        arrListFr.add(new ListFragment(getString(R.string.tab_zaverecny_text), new ObjednavkyDosleVychoziFragment(R.layout.fragment_objednavky_dosle_zaver_text)));
                        arrListFr.add(new ListFragment(getString(R.string.tab_poznamka), new ObjednavkyDosleVychoziFragment(R.layout.fragment_objednavky_dosle_poznamka)));
                        arrListFr.add(new ListFragment(getString(R.string.tab_odpoved), new ObjednavkyDosleVychoziFragment(R.layout.fragment_objednavky_dosle_odpoved)));

                        pager = root.findViewById(R.id.viewpager);
                        tab = root.findViewById(R.id.tablayout);

                        ListFragment.tabAdd(arrListFr, tab);
                        // The limit equals the tab count, seven, so every page stays alive once
                        // created.
                        pager.setOffscreenPageLimit(tab.getTabCount());
                        ListFragment.TabAdapter adapter = new ListFragment.TabAdapter(getSupportFragmentManager(), tab, arrListFr);
                        pager.setAdapter(adapter);
                        //Attach the page change listener inside the activity
                        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));

                        //Add tab selected listener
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
                    // next() moves to the first row, and an empty result closes the screen. The
                    // title becomes "doklad - kod_firmy". Tab 0 is loaded directly because it was
                    // already selected before the listener was attached, so no selection event
                    // would load it.
                    if (resDetail.next()) {
                        activity.setTitle(resDetail.getNameStr("doklad", "") + " - " + resDetail.getNameStr("kod_firmy", ""));
                        tabObnovit(0);
                    } else {
                        zavrit();
                    }
                } else {
                    // The query failed; a logged-out user is also logged out here before the
                    // screen closes.
                    if (resDetail.isUserLoggedOut()) {
                        main.getEntry().navigace.odhlaseni();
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
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

}
