/*
 * Shows one tab of a stock item's detail screen, chosen by the layout resource id given to the
 * constructor and kept in the saved state. onCreateView inflates that layout and checks login and
 * the view right, then calls nacist. nacist reads the sklad, cmat and zakmat keys from the detail
 * activity's loaded result and, when that key triple changed, wires the matching list, spinner,
 * tree or form. Each tab loads through a private AsyncTask that queries in doInBackground and
 * fills a fragment-level view in onPostExecute. The tasks share root, main, detail and
 * swipeLayout, so they rely on onCreateView having set those first.
 */
package com.example.entrymobile.sklad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;
import com.hj.commonlib.HJ.StromView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment pro zobrazení výchozí obrazovky skladové zásoby v detailu
 */

public class SkladZasobVychoziFragment extends Fragment {

    //layout, podle kterého se pak fragment inicializuje
    private int layout;

    //kořenový prvek
    private View root = null;
    //hlavní aplikace
    private MainActivity main = null;
    //activita detailu skladové zásoby
    private SkladZasobDetail detail = null;

    //čím je načteno
    //u normy je to cmat vyrobku
    private String ID = "";
    //klíče právě načtené položky
    private String aktSklad = "";
    /**
     * These keys change only together with ID in nacist. The spinner listeners and the spare-parts
     * refresh read them when the event fires, not when the listener is wired, so they always use
     * the item loaded last.
     */
    private String aktCmat = "";
    private String aktZakmat = "";
    //seznam pohybů
    private RecyclerView listPohyby = null;
    //seznam prodejních cen
    private RecyclerView listProdejniCeny = null;
    //seznam dokumentů
    private RecyclerView listDokumenty = null;
    //seznam náhradních dílů normy
    private RecyclerView listNormaNahradniDily = null;
    //pro animaci při načítání
    private SwipeRefreshLayout swipeLayout = null;
    //popisky výsledků
    private TextView tvNadpis = null;
    /**
     * Set and hidden only in the location-state tab; the other tabs leave both label fields null.
     */
    private TextView tvPopis = null;
    //dropdown s menu
    private Spinner etPohyb = null;
    //strom s výsledky
    private RelativeLayout stromView = null;


    /**
     * Android recreates fragments through this no-argument constructor, so layout stays 0 here
     * until onCreateView restores it from the saved bundle.
     */
    public SkladZasobVychoziFragment () {
    }

    /**
     * Konstruktor podle layoutu
     **/
    public SkladZasobVychoziFragment (int layout) {
        // The id must be one of the layout resources nacist compares against; any other id falls
        // through to the form-mapping branch at the end of nacist.
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the layout id under the key "layout" so an instance recreated through the empty
        // constructor can read it back in onCreateView; without it that instance would have no
        // layout to inflate.
        outState.putInt("layout", this.layout);
    }

    /**
     * Při každém vykreslení activity - ne rotaci apod.
     **/
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The current field value is the default, so a bundle without the key keeps whatever the
        // constructor set.
        if (savedInstanceState != null) {
            this.layout = savedInstanceState.getInt("layout", this.layout);
        }
        //nastavit view ze souboru layoutu podle zadaného v konstruktoru
        root = inflater.inflate( this.layout, container, false);

        //získat aktivitu detailu a přihlášeného uživatele a podle něho vykreslit kontrolky
        this.detail = (SkladZasobDetail) this.getActivity();
        // main is looked up only when the host is a detail activity. The cast above throws
        // ClassCastException if the fragment is placed in any other activity type.
        if (this.detail != null) {
            this.main = MainActivity.getInstance();
        }

        if (this.main != null) {
            // Login is checked before the view right, so a logged-out user is sent away without a
            // rights lookup.
            if (main.getEntry().isPrihlasen()) {

                //kontrola zda máme přístup k zobrazení v tomto fragmentu
                if (this.main.getEntry().prava.getMenu(R.id.nav_sklad_stav_zasob).getZobrazit()) {
                    //načíst informace fragmentu
                    nacist();
                } else {
                    // Access denied: nacist is not called, so the inflated layout is returned with
                    // no data wired to it.
                    Alert.show(getString(R.string.nemate_povoleny_pristup));
                }

            } else {
                //nepřihlášen - odskok
                this.detail.finish();
                // Not logged in: the detail activity is closed first, then the main activity's
                // navigation performs the logout.
                this.main.getEntry().navigace.odhlaseni();
            }
        } else if (this.detail != null) { //pokud máme detail mělo by být i mainactivita!!
            // Reached when the host is a detail activity but no MainActivity instance was
            // returned; the detail is closed because every load task below calls through main.
            this.detail.finish();
            //propaguj ukončení aktivity
            if (this.main != null) {
                this.main.getEntry().navigace.odhlaseni();
            }
        }

        // root is returned on every path, including denied access and logout, so the fragment
        // always has a view.
        return root;
    }

    /**
     * Načtení informací po vykreslení
     **/
    public void nacist () {
        //kontrola podle čeho máme načítat
        if (this.detail != null) {
            //výsledek požadavku vytažen z aktivity podle nastevní requestu by mělo existovata, jinak je to chyba
            //tady je ho potřeba
            SQLRes res = this.detail.getResDetail();
            // Without a loaded result in the detail activity nothing is wired or loaded, and ID
            // stays unchanged.
            if (res != null) {
                //detekce na co máme změnit
                String sklad = res.getNameStr("sklad", "");
                //budeme se měnit podle vyrobku, protože pouze podle skladu nebudeme i tak rozlišit tu samou položku v cizím skladě
                String cmat = res.getNameStr("cmat", "");
                String zakmat = res.getNameStr("zakmat", "");
                // The three keys are joined with spaces into one comparison key; for example sklad
                // "S1", cmat "M42", zakmat "Z7" give "S1 M42 Z7". Calling nacist again for the
                // same item yields the same key, and the block below is skipped, which avoids
                // wiring listeners and starting tasks twice.
                String update = sklad + " " + cmat + " " + zakmat;

                //výsledky v detailu se přenačetly, nebo detail otevřen nově
                if (!this.ID.equals(update)) {

                    // Only when FC.je accepts the combined key are the fields updated and a tab
                    // wired; otherwise ID keeps its old value and the next call compares again.
                    if (FC.je(update)) {
                        // ID and the three keys are stored before any task starts or listener is
                        // wired, so callbacks that run later see the new item.
                        this.ID = update;
                        this.aktSklad = sklad;
                        this.aktCmat = cmat;
                        this.aktZakmat = zakmat;

                        //kontrola co máme za fragment renderovat
                        if (this.layout == R.layout.fragment_sklad_zasob_umisteni) {

                            //nastavit dalsi pole
                            this.tvNadpis = root.findViewById(R.id.popis_nadpis);
                            this.tvPopis = root.findViewById(R.id.popis_vysledku);
                            // Both labels start hidden; the location task's onPostExecute shows
                            // the title again only when it finds no rows.
                            Form.hide(this.tvNadpis);
                            Form.hide(this.tvPopis);

                            //záznamy z query by měly být v detail aktivitě
                            final RecyclerView listView = (RecyclerView) root.findViewById(R.id.listVysledku);
                            listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick (View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                }

                                @Override
                                public void onLongItemClick (View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                }
                            }));

                            //nastavit obnovení tahem
                            this.swipeLayout = root.findViewById(R.id.swipeContainer);
                            // The refresh listener captures cmat from this call, so a refresh
                            // queries the same item that was loaded here.
                            if (this.swipeLayout != null) {
                                this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh () {
                                        // The search text is "AUTO" followed by cmat, for example
                                        // "AUTOM42" for cmat "M42".
                                        new stavUmisteni(listView, "AUTO" + cmat).execute();
                                    }
                                });
                            }

                            //načíst záznamy
                            new stavUmisteni(listView, "AUTO" + cmat).execute();

                        } else if (this.layout == R.layout.fragment_sklad_zasob_pohyby) {

                            // The list, spinner and selection listener are built only on the first
                            // call. Later calls for another item skip to the block below and only
                            // reset the spinner and the refresh listener.
                            if (this.listPohyby == null) {
                                this.listPohyby = (RecyclerView) root.findViewById(R.id.listPolozky);
                                if (this.listPohyby != null) {
                                    this.etPohyb = root.findViewById(R.id.pole_typ_pohybu);
                                    List<String> spinnerArray = new ArrayList<String>();
                                    spinnerArray.add(getString(R.string.menu_skladove_pohyby));
                                    spinnerArray.add(getString(R.string.menu_objednavky_dosle));
                                    spinnerArray.add(getString(R.string.menu_objednavky_vydane));
                                    // The three entries are built from the same string resources
                                    // that the listeners compare against, so the displayed text
                                    // decides which task runs.
                                    Form.setSpinner(this.etPohyb, spinnerArray);

                                    // The listener reads the keys of the item loaded last.
                                    this.etPohyb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                                            //přenačíst se změněnými daty
                                            String periodaZobrazeni = Form.getText(etPohyb);

                                            if (FC.je(periodaZobrazeni)) {
                                                // Movements use all three keys, while received and
                                                // issued order items are queried by sklad and cmat
                                                // only. Text that matches none of the three entries
                                                // starts no task.
                                                if (getString(R.string.menu_skladove_pohyby).equals(periodaZobrazeni)) {
                                                    new SkladZasobVychoziFragment.pohyby(aktSklad, aktCmat, aktZakmat).execute();
                                                } else if (getString(R.string.menu_objednavky_dosle).equals(periodaZobrazeni)) {
                                                    new SkladZasobVychoziFragment.objDoslePolozky(aktSklad, aktCmat).execute();
                                                } else if (getString(R.string.menu_objednavky_vydane).equals(periodaZobrazeni)) {
                                                    new SkladZasobVychoziFragment.objVydanePolozky(aktSklad, aktCmat).execute();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected (AdapterView<?> parent) {
                                        }
                                    });
                                }
                            }

                            //naplnit daty pokud už je vygenerovaný list, tohle řešení vypadá hodně splošně, ale je jednodušší
                            if (this.listPohyby != null) {
                                // No task is started directly in this tab; the first load for the
                                // item depends on the spinner selection listener reacting to the
                                // movements entry set here.
                                Form.setText(this.etPohyb, getString(R.string.menu_skladove_pohyby));

                                //nastavit obnovení tahem
                                this.swipeLayout = root.findViewById(R.id.swipeContainer);
                                if (this.swipeLayout != null) {
                                    final String finalSklad = sklad;
                                    final String finalCmat = cmat;
                                    this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh () {
                                            //kontrola zda máme načíst historii pohybů podle varianty v menu
                                            String periodaZobrazeni = Form.getText(etPohyb);
                                            if (FC.je(periodaZobrazeni)) {
                                                if (getString(R.string.menu_skladove_pohyby).equals(periodaZobrazeni)) {
                                                    // zakmat here is the local value read in this call,
                                                    // captured the same way as finalSklad and finalCmat.
                                                    new SkladZasobVychoziFragment.pohyby(finalSklad, finalCmat, zakmat).execute();
                                                } else if (getString(R.string.menu_objednavky_dosle).equals(periodaZobrazeni)) {
                                                    new SkladZasobVychoziFragment.objDoslePolozky(finalSklad, finalCmat).execute();
                                                } else if (getString(R.string.menu_objednavky_vydane).equals(periodaZobrazeni)) {
                                                    new SkladZasobVychoziFragment.objVydanePolozky(finalSklad, finalCmat).execute();
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        } else if (this.layout == R.layout.fragment_sklad_prodejni_ceny) {

                            // As with movements, the list and spinner are built only once; later
                            // items only reset the spinner text and refresh listener.
                            if (this.listProdejniCeny == null) {
                                this.listProdejniCeny = (RecyclerView) root.findViewById(R.id.listPolozky);
                                if (this.listProdejniCeny != null) {
                                    // etPohyb is reused for the price filter spinner; because the
                                    // layout is fixed per instance, it never holds the movements
                                    // spinner at the same time.
                                    this.etPohyb = root.findViewById(R.id.pole_typ_pohybu);
                                    List<String> spinnerArray = new ArrayList<String>();
                                    spinnerArray.add(getString(R.string.menu_vse));
                                    spinnerArray.add(getString(R.string.menu_platne_ceny));
                                    spinnerArray.add(getString(R.string.menu_neplatne_ceny));

                                    Form.setSpinner(this.etPohyb, spinnerArray);

                                    this.etPohyb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                                            //přenačíst se změněnými daty
                                            String periodaZobrazeni = Form.getText(etPohyb);

                                            if (FC.je(periodaZobrazeni)) {
                                                // The spinner label itself is passed on;
                                                // prodejniCeny turns it into the validity flag sent
                                                // to the filter.
                                                new SkladZasobVychoziFragment.prodejniCeny(aktCmat, periodaZobrazeni).execute();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected (AdapterView<?> parent) {
                                        }
                                    });
                                }
                            }

                            //naplnit daty pokud už je vygenerovaný list, tohle řešení vypadá hodně splošně, ale je jednodušší
                            if (this.listProdejniCeny != null) {
                                // Valid prices are the default view each time a new item is
                                // loaded.
                                Form.setText(this.etPohyb, getString(R.string.menu_platne_ceny));

                                //nastavit obnovení tahem
                                this.swipeLayout = root.findViewById(R.id.swipeContainer);
                                if (this.swipeLayout != null) {
                                    final String finalCmat = cmat;
                                    this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh () {
                                            //načíst ceny podle varianty v menu
                                            String periodaZobrazeni = Form.getText(etPohyb);
                                            if (FC.je(periodaZobrazeni)) {
                                                new SkladZasobVychoziFragment.prodejniCeny(finalCmat, periodaZobrazeni).execute();
                                            }
                                        }
                                    });
                                }
                            }

                        } else if (this.layout == R.layout.fragment_dokumenty) {

                            // The list, its click handler and the search field are set up once;
                            // each new item only restarts the load and refresh below.
                            if (this.listDokumenty == null) {
                                this.listDokumenty = (RecyclerView) root.findViewById(R.id.list);
                                if (this.listDokumenty != null) {
                                    this.listDokumenty.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDokumenty, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick (View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {

                                            if (model != null) {
                                                //param z dat
                                                String url = model.getText_3();
                                                if (url.indexOf("http") == 0 || url.indexOf("www.") == 0) {
                                                    //otevřít url
                                                    FC.otevritURL(getContext(), url);
                                                } else {
                                                    //stáhnout soubor a otevřít ho
                                                    main.getEntry().stahnoutDokument(model.getId(), FC.nazevSouboru(url), root);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLongItemClick (View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                        }
                                    }));
                                    //pole pro hledat
                                    final EditText hledat = (EditText) root.findViewById(R.id.pole_hledat);
                                    // The search field is bound to this list, so typing filters
                                    // the rows loaded by the documents task.
                                    Form.setHledatPole(hledat, this.listDokumenty);
                                }
                            }

                            //naplnit daty pokud už je vygenerovaný list, tohle řešení vypadá hodně splošně, ale je jednodušší
                            if (this.listDokumenty != null) {
                                // Documents are loaded directly here, keyed by cmat, without
                                // waiting for any user selection.
                                new dokumenty(cmat).execute();

                                //nastavit obnovení tahem
                                this.swipeLayout = root.findViewById(R.id.swipeContainer);
                                if (this.swipeLayout != null) {
                                    final String finalCmat = cmat;
                                    this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh () {
                                            new dokumenty(finalCmat).execute();
                                        }
                                    });
                                }
                            }

                        } else if (this.layout == R.layout.fragment_sklad_vyrobkove_normy_strom) {

                            //kontejner pro strom normy
                            this.stromView = (RelativeLayout) root.findViewById(R.id.listVysledku);

                            //asynctask načtení a zobrazení
                            new nacistNormoStrom(cmat, false).execute();

                        } else if (this.layout == R.layout.fragment_sklad_norma_nahradni_dily) {

                            if (this.listNormaNahradniDily == null) {
                                this.listNormaNahradniDily = (RecyclerView) root.findViewById(R.id.listPolozky);
                                // A long press copies the row name to the clipboard as plain text
                                // and confirms with a toast.
                                this.listNormaNahradniDily.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(this.listNormaNahradniDily, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick (View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                        //jednoduchý klik neřešen
                                    }

                                    @Override
                                    public void onLongItemClick (View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                        if (model != null) {
                                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setPrimaryClip(ClipData.newPlainText(null, model.getNazev()));
                                            Alert.toast(getString(R.string.zkopirovano_do_schranky));
                                        }
                                    }
                                }));
                            }

                            //naplnit daty pokud už je vygenerovaný list, tohle řešení vypadá hodně splošně, ale je jednodušší
                            if (this.listNormaNahradniDily != null) {
                                //nastavit obnovení tahem
                                if (this.swipeLayout == null) {
                                    this.swipeLayout = root.findViewById(R.id.swipeContainer);
                                    if (this.swipeLayout != null) {
                                        this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh () {
                                                //vynutit nové načtení normy
                                                new skladNormaNahradniDily(aktCmat, true).execute();
                                            }
                                        });
                                    }
                                }

                                //načíst data
                                new skladNormaNahradniDily(cmat, false).execute();
                            }
                        } else {
                            //pokud ani jeden z hlavních formů nejde bude to nejspíš forma detailu samostatně v record detail aktivitě
                            //mapování formuláře od začátku včetně združených polí
                            final Form form = new Form(this.getContext());
                            // The form is mapped from the same result the keys came from, using
                            // the detail activity's form settings.
                            form.mapDB((ViewGroup) root.findViewById(R.id.formular), res, this.detail.getFormNastav(), true, true);

                        }
                    }
                }
            }
        }
    }

    //asynctask na načtení stavu umístění
    private class stavUmisteni extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        /**
         * The list is passed in rather than kept in a field of the fragment, because this tab
         * stores it only in a local variable in nacist.
         */
        private RecyclerView listView = null;
        private String hledat = null;

        /**
         * The progress display is bound to the swipeLayout value at construction time, so the task
         * must be created after the tab assigns its swipe container.
         */
        public stavUmisteni (RecyclerView listView, String probratHledat) {
            this.hledat = probratHledat;
            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
            this.listView = listView;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground (String... se) {
            // Runs on the background thread; only the search text is passed, and the other three
            // filter arguments are null.
            List<RecyclerAdapter.DataModel> data = main.getEntry().listStavUmisteni(hledat, null, null, null);
            return data;
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
            //updatvat jen procenta
            this.progressDialog.stav(null, progress[0]);
        }

        @Override
        protected void onPostExecute (List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);
            //ukončit zobrayení hrobníků
            this.progressDialog.ukoncit();
            //naplnit výsledky
            RecyclerAdapter.setAdapter(this.listView, R.layout.list_item_stav_umisteni, dataModels);

            // A non-empty result hides the title; an empty one turns it into the red "not found"
            // notice.
            if (dataModels.size() > 0) {
                //skrýt nenalezeno
                Form.hide(tvNadpis);
            } else {
                //nastavit chybový text
                tvNadpis.setText(root.getContext().getString(R.string.nenalezeno));
                tvNadpis.setTextColor(ContextCompat.getColor(root.getContext(), R.color.smazat));
                //označit výsledky pro zobrzeni chybového stavu
                Form.show(tvNadpis);
            }
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    //asynctask na načtení záznamů z recyclerlist - naplnění pamětí a zobrazení
    private class dokumenty extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        /**
         * cmat of the item whose documents are listed.
         */
        private String klic = null;

        public dokumenty (String klic) {
            this.klic = klic;
            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground (String... s) {
            // Documents are looked up by the item key together with the fixed record-type argument
            // "SKL_POLOZKY".
            List<RecyclerAdapter.DataModel> data = main.getEntry().listDokumenty(this.klic, "SKL_POLOZKY");
            return data;
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * The rows go into the fragment's listDokumenty field, so only the documents tab, which
         * sets that field, may start this task.
         */
        @Override
        protected void onPostExecute (List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);

            //ukončit zobrayení hrobníků
            this.progressDialog.ukoncit();

            //naplnit výsledky
            RecyclerAdapter.setAdapter(listDokumenty, R.layout.list_item_dokumenty, dataModels);
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    //asynctask na načtení norma
    private class nacistNormoStrom extends AsyncTask<String, Integer, SQLRes> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String vyrobek = null;
        private boolean obnovit = false;

        /**
         * The progress display here is not bound to a swipe container, unlike the other tasks.
         */
        public nacistNormoStrom (String vyrobek, boolean obnovit) {
            this.vyrobek = vyrobek;
            this.obnovit = obnovit;
            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * Runs on the background thread. When not forced, it asks the detail activity whether a
         * norm is already cached and queries the server only if not. The result is stored back in
         * the detail activity, which is the same cache the spare-parts task reads and writes.
         */
        @Override
        protected SQLRes doInBackground (String... s) {

            //kontrola zda znovu načíst
            if (!this.obnovit) {
                //detekovat zda máme načíst data ze serveru - nemáme v cachy - stejně v cache by měl být ten vyrobek
                this.obnovit = !detail.isResVyrobekNorma();
            }

            //podle obnovit načítat
            if (this.obnovit) {
                //načíst normu
                detail.setResVyrobekNorma(main.getQExt().query("/EMS/sklad/normavyrobku", new Uri.Builder()
                        .appendQueryParameter("cmat", this.vyrobek)));
            }
            //vrátit data ať už z cache nebo načítat
            return detail.getResVyrobekNorma();
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute (SQLRes result) {
            super.onPostExecute(result);

            // The finally block ends the progress display even when building or showing the tree
            // throws.
            try {
                //pokud načteno ze server tak vykreslit detail
                if (result != null) {
                    //převersit request
                    if (result.isOk()) {

                        //root element ke kterému se připájí další
                        TreeNode rootNode = TreeNode.root();

                        // The tree is built by the product-norm fragment's static builder from the
                        // query result, hanging under rootNode for the product key vyrobek.
                        SkladVyrobkoveNormyVychoziFragment.postavitNormoStrom (getContext(), result, rootNode, this.vyrobek, 1);

                        //zobrazit strom normy
                        AndroidTreeView treeView = new AndroidTreeView(getActivity(), rootNode);
                        // Old content is removed first, so a reload replaces the tree instead of
                        // adding a second one below it.
                        stromView.removeAllViews();
                        stromView.addView(treeView.getView());

                        // All nodes are expanded at once, so the whole norm is visible without
                        // tapping.
                        treeView.expandAll();
                        treeView.setDefaultAnimation(false);

                        //kontextové menu na copy to clipboarad
                        treeView.setDefaultNodeLongClickListener((TreeNode node, Object value) -> {

                            // Node values are cast to StromView.Item, so every node the builder
                            // adds must carry that type or the long press throws
                            // ClassCastException.
                            StromView.Item item = (StromView.Item) value;

                            //kopirovat do clipboardu
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, item.getNazev()));
                            Alert.toast(getString(R.string.zkopirovano_do_schranky));

                            return false;
                        });

                    } else {
                        //asi něco s přihlášením - tady musíme odhlásit
                        if (result.isUserLoggedOut()) {
                            //rovnou odlásit
                            main.getEntry().navigace.odhlaseni();
                        }
                    }
                } else {
                    // A null result means no norm is available, which is reported with a toast.
                    Alert.toast(getString(R.string.nelze_zobrazit));
                }

            } finally {
                //ukončit zobrayení hrobníků
                this.progressDialog.ukoncit();
            }
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    //asynctask na načtení norma náhradní díly - naplnění pamětí a zobrazení
    private class skladNormaNahradniDily extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String vyrobek = null;
        private boolean obnovit = false;

        /**
         * obnovit true forces a new server query; false reuses a norm cached in the detail
         * activity.
         */
        public skladNormaNahradniDily (String vyrobek, boolean obnovit) {
            this.vyrobek = vyrobek;
            this.obnovit = obnovit;
            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        /**
         * Runs on the background thread and shares the norm cache with the tree task. The cached
         * or freshly fetched norm is then converted into list rows, so both tabs show the same
         * norm data.
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground (String... s) {

            //kontrola zda znovu načíst
            if (!this.obnovit) {
                //detekovat zda máme načíst data ze serveru - nemáme v cachy - stejně v cache by měl být ten vyrobek
                this.obnovit = !detail.isResVyrobekNorma();
            }

            //podle obnovit načítat
            if (this.obnovit) {
                //načíst normu
                detail.setResVyrobekNorma(main.getQExt().query("/EMS/sklad/normavyrobku", new Uri.Builder()
                        .appendQueryParameter("cmat", this.vyrobek)));
            }

            //vrátit data ať už z cache nebo načítat
            List<RecyclerAdapter.DataModel> data = main.getEntry().listSkladNormaNahradniDily(detail.getResVyrobekNorma());
            return data;
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Fills the fragment's listNormaNahradniDily field with the stock-item row layout.
         */
        @Override
        protected void onPostExecute (List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);

            //ukončit zobrayení hrobníků
            this.progressDialog.ukoncit();

            //naplnit výsledky
            RecyclerAdapter.setAdapter(listNormaNahradniDily, R.layout.list_item_stavzasob, dataModels);
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    //asynctask na načtení ceny - naplnění pamětí a zobrazení
    private class prodejniCeny extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String cmat = null;
        private String platnost = "";

        //citelnější konstruktor
        public prodejniCeny (String cmat, String periodaZobrazeni) {
            this.cmat = cmat;
            if (getString(R.string.menu_platne_ceny).equals(periodaZobrazeni)) {
                this.platnost = "A";
            } else if (getString(R.string.menu_neplatne_ceny).equals(periodaZobrazeni)) {
                this.platnost = "N";
            } else {
                this.platnost = "";
            }

            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        /**
         * Prices are fetched by cmat first, then the second overload filters the result by the
         * validity flag and builds the list rows.
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground (String... se) {

            //načíst ceny položky
            SQLRes res = main.getEntry().listSkladProdejniCeny(this.cmat);

            //filtrovat podle platnosti
            List<RecyclerAdapter.DataModel> data = main.getEntry().listSkladProdejniCeny(res, this.platnost);

            return data;
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread and replaces the adapter of the price list each time, so a refresh
         * or spinner change shows only the latest filter.
         */
        @Override
        protected void onPostExecute (List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);

            //ukončit zobrayení hrobníků
            this.progressDialog.ukoncit();
            //naplnit výsledky
            RecyclerAdapter.setAdapter(listProdejniCeny, R.layout.list_item_prodejni_ceny, dataModels);
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    //asynctask na načtení historie pohybů vydané - naplnění pamětí a zobrazení
    private class objVydanePolozky extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String sklad = null;
        private String cmat = null;

        /**
         * Order items are queried by sklad and cmat only; zakmat is not part of this lookup.
         */
        public objVydanePolozky (String sklad, String cmat) {
            this.sklad = sklad;
            this.cmat = cmat;

            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        /**
         * Fetches the issued order items, then converts them into list rows with the true flag
         * passed to the model builder.
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground (String... s) {
            //načíst položky objednávek
            SQLRes res = main.getEntry().listObjednavkyVydanePolozky(this.sklad, this.cmat);
            //model dokumentu
            List<RecyclerAdapter.DataModel> data = main.getEntry().listObjednavkyVydanePolozky(res, true);
            return data;
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * The rows go into listPohyby, the same list the movements and received-order tasks fill,
         * so whichever of these tasks finishes last sets what is shown.
         */
        @Override
        protected void onPostExecute (List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);

            //ukončit zobrayení hrobníků
            this.progressDialog.ukoncit();

            //naplnit výsledky
            RecyclerAdapter.setAdapter(listPohyby, R.layout.list_item_objednavky_polozky, dataModels);
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    //asynctask na načtení historie pohybů dosle - naplnění pamětí a zobrazení
    private class objDoslePolozky extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String sklad = null;
        private String cmat = null;

        /**
         * Like the issued-orders task, this looks up by sklad and cmat only.
         */
        public objDoslePolozky (String sklad, String cmat) {
            this.sklad = sklad;
            this.cmat = cmat;
            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        /**
         * Fetches the received order items, then builds the list rows with the same true flag as
         * the issued-orders task.
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground (String... s) {
            //načíst položky objednávek
            SQLRes res = main.getEntry().listObjednavkyDoslePolozky(this.sklad, this.cmat);
            //model dokumentu
            List<RecyclerAdapter.DataModel> data = main.getEntry().listObjednavkyDoslePolozky(res, true);
            return data;
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Uses the same order-item row layout as the issued-orders task, sharing listPohyby with
         * the other movement-type tasks.
         */
        @Override
        protected void onPostExecute (List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);

            //ukončit zobrayení hrobníků
            this.progressDialog.ukoncit();

            //naplnit výsledky
            RecyclerAdapter.setAdapter(listPohyby, R.layout.list_item_objednavky_polozky, dataModels);
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    //asynctask na načtení historie pohybů - naplnění pamětí a zobrazení
    private class pohyby extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        //kontrolky pro zobrazení
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String sklad = null;
        private String cmat = null;
        private String zakmat = null;

        /**
         * Movements are the only movement-type query that also takes zakmat, so all three keys
         * must be passed.
         */
        public pohyby (String sklad, String cmat, String zakmat) {
            this.sklad = sklad;
            this.cmat = cmat;
            this.zakmat = zakmat;
            //zobrazit okno načítání
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        /**
         * The first overload queries the movement history by all three keys, and the second turns
         * that result into list rows.
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground (String... s) {

            //načíst historii pohybů
            SQLRes res = main.getEntry().listSkladZasobPohyby(this.sklad, this.cmat, this.zakmat);

            //model dokumentu
            List<RecyclerAdapter.DataModel> data = main.getEntry().listSkladZasobPohyby(res);

            return data;
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Fills listPohyby with the movement row layout, replacing any order rows shown before.
         */
        @Override
        protected void onPostExecute (List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);

            //ukončit zobrayení hrobníků
            this.progressDialog.ukoncit();

            //naplnit výsledky
            RecyclerAdapter.setAdapter(listPohyby, R.layout.list_item_pohyby, dataModels);
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            //před zahájením zobrazit okno
            this.progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }
}
