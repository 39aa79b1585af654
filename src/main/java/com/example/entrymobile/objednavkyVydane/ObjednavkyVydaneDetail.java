/*
 * Shows the detail of an issued order as seven tabs, each an ObjednavkyVydaneVychoziFragment that
 * reads the record through getResDetail. The order id and the list of neighbouring records come
 * from the Intent extras. The record is queried on a background task; the first successful load
 * builds the pager and tabs, and every load then selects a tab and tells that tab's fragment to
 * reload. The menu moves to the previous or next record, saves the current tab as the default, and
 * signs the order when the right allows it; moving and signing reload while keeping the current
 * tab. A failed or empty load closes the activity.
 */
package com.example.entrymobile.objednavkyVydane;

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

public class ObjednavkyVydaneDetail extends MainActivityChild
{
    /**
     * Replaced by each detail task from its background thread and read by the tab fragments.
     */
    private SQLRes resDetail;
    /**
     * Form settings are fetched on the first load only and reused for later records.
     */
    private ArrayList<Form.FormNastav> formNastav = null;
    private String idDetailu = "";
    private ViewPager pager;
    private TabLayout tab;
    private final ArrayList<String> zaznamy = null;
    /**
     * Preference key under which the default tab index is stored.
     */
    private final String iDVychZalozky = "objdvydvychzal";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init(new Builder().setLayoutId(R.layout.tab_ovl_1).setNavId(R.id.nav_objednavky_vydane).setDisplayHomeAsUpEnabled(true));

        if (isPristup())
        {
            nastaveni();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {// Inflate the menu; this adds items to the action bar if it is present.
        // The navigation menu with arrows is used only when more than one record is available to
        // move through.
        int idMenu = R.menu.posun_off;
        if (this.getZaznamy() != null)
        {
            if (this.getZaznamy().size() > 1)
            {
                idMenu = R.menu.posun;
            }
        }

        getMenuInflater().inflate(idMenu, menu);
        // The sign action is made visible only when the signing menu entry is allowed to be shown.
        if (getEntry().prava.getNazev(getString(R.string.menu_objednavky_vydane_podpis)).getZobrazit())
        {
            MenuItem item = menu.findItem(R.id.action_podepsat);
            if (item != null)
            {
                item.setVisible(true);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_predchozi:
                posunZaznamu(false);
                return true;
            case R.id.action_dalsi:
                posunZaznamu(true);
                return true;
            case R.id.action_nastav_vychozi_zalozku:
                // Stores the current pager index as the tab that opens first next time.
                int iTab = pager.getCurrentItem();
                getEntry().setPref(iDVychZalozky, iTab);
                TabLayout.Tab tabEl = tab.getTabAt(iTab);
                Alert.toast(getString(R.string.vychozi_zalozka_nasatvena) + "\n" + "(" + tabEl.getText() + ")");
                return true;
        }

        if (item.getItemId() == R.id.action_podepsat)
        {
            // After the signing dialog, the list fragment is flagged to refresh on resume and this
            // record is reloaded on the same tab.
            getEntry().obednavkuVydanouPodepsatDilog(getContext(), idDetailu, new Runnable()
            {

                @Override
                public void run()
                {
                    ObjednavkyVydaneFragment.resumeUpdate = true;
                    new detail(idDetailu, pager.getCurrentItem()).execute();
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void posunZaznamu(boolean dalsi)
    {
        // The inherited overload returns the neighbouring record id, or "" when there is none, in
        // which case nothing changes.
        String nRID = posunZaznamu(dalsi, idDetailu);
        if (!nRID.equals(""))
        {
            idDetailu = nRID;

            new detail(idDetailu, pager.getCurrentItem()).execute();
        }
    }

    public SQLRes getResDetail()
    {
        return resDetail;
    }

    public ArrayList<Form.FormNastav> getFormNastav()
    {
        return formNastav;
    }

    private void nastaveni()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            idDetailu = extras.getString("id_detailu");
            setZaznamy(extras.getStringArrayList("zaznamy"));
            // Opens on the saved default tab, or tab 0 when no preference exists.
            new detail(idDetailu, getEntry().getPrefInt(iDVychZalozky, 0)).execute();
        }
        else
        {
            // Without extras there is no order id to show, so the activity closes.
            zavrit();
        }
    }

    /**
     * Switches the pager to the given page and asks that page's fragment to reload from the
     * current record.
     */
    public void tabObnovit(int position)
    {
        pager.setCurrentItem(position);
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) pager.getAdapter();
        if (adapter != null)
        {
            ((ObjednavkyVydaneVychoziFragment) adapter.getItem(position)).nacist();
        }
    }

    private class detail extends AsyncTask<String, Integer, Boolean>
    {
        private Progress progressDialog = null;
        private String id_detail;
        private int vychZal;

        public detail(String id_detail, int vychZal)
        {
            this.id_detail = id_detail;
            this.vychZal = vychZal;
            progressDialog = new Progress();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // Runs off the UI thread; the result is stored in the field the tab fragments
                // read.
                resDetail = getMain().getQExt().query("/EMS/objednavky/vydane", new Uri.Builder().appendQueryParameter("doklad", id_detail));
                if (formNastav == null)
                {
                    formNastav = getEntry().formNastavPole("N", "%OBJV%");
                }

                return true;
            }
            catch (Exception ex)
            {
                // Any failure returns false, and onPostExecute then shows a toast and closes the
                // activity.
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            if (result)
            {
                if (resDetail.isOk())
                {
                    // The tabs are built once; later loads reuse the same pager and fragments.
                    if (pager == null)
                    {
                        {
                            ArrayList<ListFragment> listTab = new ArrayList<>();
                            listTab.add(new ListFragment(getString(R.string.tab_obecne), new ObjednavkyVydaneVychoziFragment(R.layout.fragment_objednavky_vydane_obecne)));
                            listTab.add(new ListFragment(getString(R.string.tab_podpis), new ObjednavkyVydaneVychoziFragment(R.layout.fragment_objednavky_vydane_podpis)));
                            listTab.add(new ListFragment(getString(R.string.tab_polozky), new ObjednavkyVydaneVychoziFragment(R.layout.fragment_objednavky_vydane_polozky)));
                            listTab.add(new ListFragment(getString(R.string.tab_dokumenty), new ObjednavkyVydaneVychoziFragment(R.layout.fragment_dokumenty)));
                            listTab.add(new ListFragment(getString(R.string.tab_uvodni_text), new ObjednavkyVydaneVychoziFragment(R.layout.fragment_objednavky_vydane_uvodni_text)));
                            listTab.add(new ListFragment(getString(R.string.tab_zaverecny_text), new ObjednavkyVydaneVychoziFragment(R.layout.fragment_objednavky_vydane_zaver_text)));
                            listTab.add(new ListFragment(getString(R.string.tab_poznamka), new ObjednavkyVydaneVychoziFragment(R.layout.fragment_poznamka)));

                            pager = getRoot().findViewById(R.id.viewpager);
                            tab = getRoot().findViewById(R.id.tablayout);

                            ListFragment.tabAdd(listTab, tab);

                            // Keeps as many neighbouring pages as there are tabs, so all seven
                            // fragments stay alive while switching.
                            pager.setOffscreenPageLimit(tab.getTabCount());
                            pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(), tab, listTab));
                            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));

                            tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
                            {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab)
                                {
                                    tabObnovit(tab.getPosition());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab)
                                {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab)
                                {

                                }
                            });
                        }
                    }

                    // Advances to the first row; when the query returned no rows, control falls
                    // through to zavrit.
                    if (resDetail.next())
                    {
                        getActivity().setTitle(resDetail.getNameStr("doklad", ""));

                        // Clamps a stale saved index; for example, 9 with 7 tabs becomes 0.
                        if (vychZal > tab.getTabCount() - 1 || vychZal < 0)
                        {
                            vychZal = 0;
                        }
                        tabObnovit(vychZal);

                        return;
                    }
                }
                else if (resDetail.isUserLoggedOut())
                {
                    // A logged-out session triggers logout navigation before the activity closes.
                    getEntry().navigace.odhlaseni();
                }

                zavrit();
            }
            else
            {
                Alert.toast(getString(R.string.nelze_zobrazit));
                zavrit();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
