/*
 * Shows one product, named by the "vyrobek" and "popis" intent extras, in two tabs, each a
 * SkladVyrobkoveNormyVychoziFragment built on a different layout. onCreate finishes the activity
 * when MainActivity.getInstance() is null or the entry is not logged in, and shows an alert
 * instead of the tabs when the menu right is not granted. nastaveni() also finishes when the
 * extras are missing or "vyrobek" is empty. Selecting a tab calls tabObnovit(), which switches the
 * pager and makes that fragment reload with nacist(true). The activity also holds one SQLRes that
 * callers store and read back through the get, is and set methods.
 */
package com.example.entrymobile.sklad;

import android.app.Activity;
import android.content.Context;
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
import com.hj.commonlib.HJ.ListFragment;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;

public class SkladVyrobkoveNormyDetail extends AppCompatActivity {
    private MainActivity main;
    private View root;
    private Context context;
    private String vyrobek = "";
    private String popis = "";
    /**
     * Stays null until setResVyrobekNorma is called. getResVyrobekNorma dereferences it, so
     * callers check isResVyrobekNorma first.
     */
    private SQLRes resVyrobekNorma = null;
    private Activity activity;
    private ViewPager pager;
    private TabLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sklad_norma_vyrobku);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        context = this;

        main = MainActivity.getInstance();
        if (main == null) {
            // The return is needed because finish() does not stop onCreate, and every step below
            // uses main.
            finish();
            return;
        }

        // Paired with childInstatnceDestroy in onDestroy.
        FC.setChildInstatnce(activity);
        root = findViewById(android.R.id.content).getRootView();
        if (main.getEntry().isPrihlasen()) {
            if (main.getEntry().prava.getMenu(R.id.nav_sklad_vyrobkove_normy).getZobrazit()) {
                nastaveni(root);
            } else {
                // When the right is missing, the activity stays open on its bare layout with no
                // tabs and no title.
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }
        } else {
            finish();
            main.getEntry().navigace.odhlaseni();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FC.childInstatnceDestroy(activity);
    }

    private void nastaveni(View root) {
        Bundle b;

        // With no extras, or with an empty "vyrobek", the activity finishes and no tabs are built.
        b = getIntent().getExtras();
        if (b != null) {
            this.vyrobek = b.getString("vyrobek", "");
            this.popis = b.getString("popis", "");

            if (!this.vyrobek.equals("")) {
                // The null check builds the fragments, the adapter and the listeners only once,
                // even if nastaveni runs again.
                if (pager == null) {
                    ArrayList<ListFragment> frg = new ArrayList<>();
                    frg.add(new ListFragment(
                            getString(R.string.tab_normy),
                            new SkladVyrobkoveNormyVychoziFragment(R.layout.fragment_sklad_vyrobkove_normy_strom)
                    ));
                    frg.add(new ListFragment(
                            getString(R.string.tab_nahradni_dily),
                            new SkladVyrobkoveNormyVychoziFragment(R.layout.fragment_sklad_norma_nahradni_dily)
                    ));

                    pager = (ViewPager) root.findViewById(R.id.viewpager);
                    tab = (TabLayout) root.findViewById(R.id.tablayout);
                    ListFragment.tabAdd(frg, tab);
                    // The limit equals the tab count, 2 here, so both fragments stay alive when
                    // the user switches tabs.
                    pager.setOffscreenPageLimit(tab.getTabCount());
                    pager.setAdapter(new ListFragment.TabAdapter(getSupportFragmentManager(), tab, frg));
                    // Pager and tabs are linked both ways: a swipe moves the tab indicator, and a
                    // tab tap goes through tabObnovit.
                    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                    tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tabSel) {
                            tabObnovit(tabSel.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                }
                // The title joins the two extras, so "A100" and "Shaft" give "A100 - Shaft", and
                // an empty popis leaves "A100 - ".
                activity.setTitle(this.vyrobek + " - " + this.popis);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public String getVyrobek() {
        return this.vyrobek;
    }

    /**
     * The cast assumes every page is a SkladVyrobkoveNormyVychoziFragment, which holds for the two
     * pages nastaveni adds. stav is the tab position, 0 or 1.
     */
    public void tabObnovit(int stav) {
        pager.setCurrentItem(stav);
        ListFragment.TabAdapter adapt = (ListFragment.TabAdapter) pager.getAdapter();
        if (adapt != null) {
            ((SkladVyrobkoveNormyVychoziFragment) adapt.getItem(stav)).nacist(true);
        }
    }

    public SQLRes getResVyrobekNorma() {
        // reset() is called on each get, before the shared result is returned.
        this.resVyrobekNorma.reset();
        return resVyrobekNorma;
    }

    public boolean isResVyrobekNorma() {
        return this.resVyrobekNorma != null;
    }

    public void setResVyrobekNorma(SQLRes res) {
        this.resVyrobekNorma = res;
    }
}
