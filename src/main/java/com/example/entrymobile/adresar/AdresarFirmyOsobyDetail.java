/*
 * Shows the detail of one person from the company address book in two tabs, loaded from the server
 * by the inner detail task. onCreate checks access, reads the person id and the optional list of
 * record ids from the intent extras, and starts the task with the saved default tab. The task
 * fetches the row into resDetail and caches the form settings in formNastav. On its first success
 * it builds the pager and tabs, then sets the title and opens a tab through tabObnovit, which
 * tells that tab's fragment to map the shared row. The next and previous menu items change idOsoby
 * and rerun the task on the current tab, reusing the existing pager.
 */
package com.example.entrymobile.adresar;

import android.net.Uri;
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
import com.hj.commonlib.HJ.MyAsyncTask;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;

public class AdresarFirmyOsobyDetail extends MainActivityChild {

    /**
     * Form field settings, fetched by the first successful detail task and kept for later moves
     * between records; the fragments read them through getFormNastav.
     */
    private ArrayList<Form.FormNastav> formNastav = null;
    /**
     * Id of the person shown; replaced by posunZaznamu when the user moves to another record, and
     * sent as the idosoby query parameter.
     */
    private String idOsoby = "";                    // id osoby
    private final ArrayList<String> zaznamy = null; // idcka

    /**
     * Result of the last detail query, shared with the tab fragments, which read its current row;
     * null until the first task has run.
     */
    private SQLRes resDetail;
    private TabLayout tab;
    /**
     * Stays null until the first successful load, which is how onPostExecute knows whether the
     * tabs still need building.
     */
    private ViewPager pager;



    // ------------------------------------------------------------------------
    // Konstruktor

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init(new Builder()
                .setLayoutId(R.layout.tab_ovl_1)
                .setNavId(R.id.nav_adresar_firmy)
                .setDisplayHomeAsUpEnabled(true));

        // Without access nothing is loaded and nastaveni is skipped.
        if (isPristup())
            nastaveni();
    }



    // ------------------------------------------------------------------------
    // MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The next/previous arrows only make sense with more than one record; e.g. a list of 3 ids
        // gives the posun menu, while a single id or no list gives posun_off.
        final int menuLayout = (getZaznamy() != null) && (getZaznamy().size() > 1) ? R.menu.posun : R.menu.posun_off;

        getMenuInflater().inflate(menuLayout, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        if (id == R.id.action_dalsi) {
            posunZaznamu(true);
            return true;
        }
        else if (id == R.id.action_predchozi) {
            posunZaznamu(false);
            return true;
        }
        else if (id == R.id.action_nastav_vychozi_zalozku) {
            // Saves the index of the tab now shown under the preference key read by nastaveni, so
            // the next person opened starts on it; e.g. on the note tab it stores 1.
            final int p = pager.getCurrentItem();

            getEntry().setPref("adrfrmyosobydetvychzal", p);
            Alert.toast(getString(R.string.vychozi_zalozka_nasatvena) + "\n(" + tab.getTabAt(p).getText() + ")");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    // ------------------------------------------------------------------------
    // Posun mezi záznamy

    private void posunZaznamu(boolean dalsi)
    {
        // The overload returns the neighbouring id in the given direction, or an empty string when
        // there is none, in which case the current person stays shown.
        final String id = posunZaznamu(dalsi, idOsoby);

        if (!id.equals("")) {
            // The reload keeps the tab the user is on rather than the saved default.
            idOsoby = id;
            (new detail(idOsoby, pager.getCurrentItem())).execute();
        }
    }



    // ------------------------------------------------------------------------
    // core ...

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
        // získání ID osoby
        Bundle b = getIntent().getExtras();

        if (b != null) {
            idOsoby = b.getString("id_osoby");
            // The optional id list drives the menu arrows and the moves in posunZaznamu; the load
            // then opens the saved default tab, 0 if none was saved.
            setZaznamy(b.getStringArrayList("zaznamy"));

            // načtení detailů osoby
            (new detail(idOsoby, getEntry().getPrefInt("adrfrmyosobydetvychzal", 0))).execute();
        }
        else {
            // pokud jsme neobdrželi ID osoby, nemá cenu detail zobrazovat
            zavrit();
        }
    }



    /**
     * Switches the pager to tab p and asks that tab's fragment to remap the current row; called on
     * tab selection and after each load. The cast relies on every page being an
     * AdresarFirmyOsobyVychoziFragment, as built in onPostExecute.
     */
    public void tabObnovit(int p)
    {
        pager.setCurrentItem(p);
        ListFragment.TabAdapter td1 = (ListFragment.TabAdapter) pager.getAdapter();

        // The adapter is null until onPostExecute has set it.
        if (td1 != null)
            ((AdresarFirmyOsobyVychoziFragment) td1.getItem(p)).nacist();
    }



    // ------------------------------------------------------------------------
    // Načtení detailu osoby

    private class detail extends MyAsyncTask<String, Integer, Boolean>
    {

        private final String id_osoby;
        private int vychZal;
        private final Progress progressDialog;



        /**
         * Carries the person id to query and the tab index to open once loaded; the progress
         * dialog is created here and shown in onPreExecute.
         */
        public detail(String id_osoby, int vychZal)
        {
            this.id_osoby = id_osoby;
            this.vychZal = vychZal;
            progressDialog = new Progress();
        }



        @Override
        protected Boolean doInBackground(String... voids)
        {
            try {
                // get adresy
                Uri.Builder b = new Uri.Builder();
                // Builds the query string with the person id for the address book endpoint.
                b.appendQueryParameter("idosoby", id_osoby);

                // Runs on the background thread; the result goes into the activity field, so
                // onPostExecute and the fragments read the same object.
                resDetail = getMain().getQExt().query("/EMS/adresar/firmy", b);

                // Only the first load fetches the settings; later moves reuse them.
                if (formNastav == null)
                    formNastav = getEntry().formNastavPole("P", "%FIRMY%");

                return true;
            } catch (Exception e) {
                e.printStackTrace();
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
            // The dialog is closed first, so every branch below, including the ones that close the
            // activity, leaves no dialog open.
            progressDialog.ukoncit();

            if (result) {
                if (resDetail.isOk()) {
                    // Tabs and pager are built only on the first successful load; later moves
                    // reuse them and just remap through tabObnovit.
                    if (pager == null) {
                        ArrayList<ListFragment> fragments = new ArrayList<>();

                        // tabu
                        fragments.add(new ListFragment(getString(R.string.tab_obecne),
                                new AdresarFirmyOsobyVychoziFragment(R.layout.fragment_adresar_firmy_osoby_obecne)));
                        fragments.add(new ListFragment(getString(R.string.tab_poznamka),
                                new AdresarFirmyOsobyVychoziFragment(R.layout.fragment_poznamka)));

                        pager = getRoot().findViewById(R.id.viewpager);
                        tab = getRoot().findViewById(R.id.tablayout);

                        ListFragment.tabAdd(fragments, tab);
                        // Keeping all pages alive lets tabObnovit reach each fragment without it
                        // being recreated.
                        pager.setOffscreenPageLimit(tab.getTabCount());
                        pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(), tab, fragments));
                        // The two listeners keep the pager and the tabs in step both ways: swiping
                        // selects the tab, and selecting a tab calls tabObnovit, which moves the
                        // pager and remaps that fragment.
                        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));

                        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

                    // next moves to the first row of the result; an ok result without rows falls
                    // through to zavrit.
                    if (resDetail.next()) {
                        // The title is first and last name joined by a space; the tab index is
                        // then clamped, e.g. a stored 5 with two tabs becomes 0, as does a
                        // negative value.
                        getActivity().setTitle(resDetail.getNameStr("jmeno", "") + " " + resDetail.getNameStr("prijmeni", ""));

                        // zobrazení výchozí záložky
                        if ((vychZal > (tab.getTabCount() - 1)) || (vychZal < 0))
                            vychZal = 0;

                        // Returning here skips the zavrit call below, which closes the activity in
                        // every other case.
                        tabObnovit(vychZal);
                        return;
                    }
                }
                else if (resDetail.isUserLoggedOut()) {
                    // přesměrování na přihlašovací okno
                    getEntry().navigace.odhlaseni();
                }

                // Reached when the server result is not ok or has no row; after a logout the login
                // screen is opened before closing.
                zavrit();
            }
            else {
                // Reached when doInBackground caught an exception.
                Alert.toast(getString(R.string.nelze_zobrazit));
                zavrit();
            }
        }



        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Shown before the background query starts, and closed at the start of onPostExecute.
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }

    }

}
