/*
 * Shows a searchable list of inbound orders. The list comes from
 * getEntry().listManazerNevykryteObjednavky and is filtered by company code, series code, a
 * four-state period spinner, free search text and a saved filter picked from a popup menu. Every
 * trigger (search button, Enter, autocomplete pick, swipe, filter pick, or a change to a field
 * once the first load has run) calls nacist. nacist reads the current field values and starts a
 * manazerNevykryteObjDosle task, which binds the result to the RecyclerView. Tapping a row opens
 * ObjednavkyDosleDetail. The parent fragment keeps the chosen company and series codes, and
 * setObdobi lets other code fill the fields and load the list in one call.
 */
package com.example.entrymobile.manazer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.example.entrymobile.objednavkyDosle.ObjednavkyDosleDetail;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ManazerNevykryteObjednavkyDosleSeznamFragment extends MainFragment {
    private SwipeRefreshLayout swipeLayout = null;
    private AutoCompleteTextView etKodFirmy = null;
    private AutoCompleteTextView etKodRady = null;
    private AutoCompleteTextView etObdobi = null;
    private AutoCompleteTextView etHledat = null;
    private RecyclerView listView = null;
    private Button buttFiltr = null;
    /**
     * Assigned by casting getParentFragment, so this fragment must be nested inside a
     * ManazerNevykryteObjednavkyDosleFragment. The parent stores the selected company and series
     * codes, and the combo boxes are filled from it.
     */
    private ManazerNevykryteObjednavkyDosleFragment fragParent;
    /**
     * Becomes true on the first nacist call. Until then, changes to the company, series or period
     * fields do not load anything, so the list is fetched only by an explicit action or by
     * setObdobi.
     */
    private boolean nacteno = false;
    /**
     * True only while setObdobi writes the fields, so the period change listener does not start
     * its own load. setObdobi then loads once itself.
     */
    private boolean nacitaniDat = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_nevykryte_objednavky_dosle_seznam)
                .setNavId(R.id.nav_manazer_nevykryte_objednavky_dosle)
                .setCallBackPressed(false)
        );
        fragParent = (ManazerNevykryteObjednavkyDosleFragment) getParentFragment();
        // Without access the views are never wired, and the view fields stay null.
        if (isPristup()) {
            nastaveni();
        }

        return getRoot();
    }

    /**
     * Nastavení pole a tlačítek
     */
    private void nastaveni() {

        etKodFirmy = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_kod_firmy);
        etKodRady = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_kod_rady);
        etObdobi = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_obdobi);
        etHledat = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat);

        Form.init(etHledat);
        Form.setAddClearText(etHledat);

        //kód firmy
        Form.setText(etKodFirmy, fragParent.getVyberKodFirmy());
        Form.setComboBox(etKodFirmy, false, false, new Runnable() {
            @Override
            public void run() {
                // After a pick the value is stored in the parent and the popup filter is cleared
                // (label and tag). An empty choice is shown as the "all customers" label, which
                // nacist turns back into "" when it queries.
                getEntry().listFormHodnotDialog("manazarNevykryteObjednavky","kod_firmy",
                    getString(R.string.popis_kod_firmy), etKodFirmy, false, new Runnable() {
                        @Override
                        public void run() {
                            String vyberKodFirmy = Form.getText(etKodFirmy);
                            fragParent.setVyberKodFirmy(vyberKodFirmy);
                            // reset filtru
                            Form.setText(buttFiltr, getString(R.string.filtr));
                            Form.setTag(buttFiltr, "");
                            // nahrát data
                            if (vyberKodFirmy.equals(""))
                                Form.setText(etKodFirmy, getString(R.string.menu_vsichni_odberatele));
                            if (!nacitaniDat && nacteno) nacist(true);
                        }
                });
            }
        });

        //kód řady
        Form.setText(etKodRady, fragParent.getVyberKodRady());
        Form.setComboBox(etKodRady, false, false, new Runnable() {
            @Override
            public void run() {
                // Same flow as the company code. Here an empty choice is shown as the "select all"
                // label, which nacist also maps back to "".
                getEntry().listFormHodnotDialog("manazarNevykryteObjednavky","kod_rady",
                    getString(R.string.popis_kod_rady), etKodRady, true, new Runnable() {
                        @Override
                        public void run() {
                            String vyberKodRady = Form.getText(etKodRady);
                            fragParent.setVyberKodRady(vyberKodRady);
                            // reset filtru
                            Form.setText(buttFiltr, getString(R.string.filtr));
                            Form.setTag(buttFiltr, "");
                            // nahrát data
                            if (vyberKodRady.equals(""))
                                Form.setText(etKodRady, getString(R.string.popis_vyber_vse));
                            if (!nacitaniDat && nacteno) nacist(true);
                        }
                    });
            }
        });

        //období (stav vykrytí)
        List<String> spinnerArray = new ArrayList<String>();
        // The order matters for setObdobi: 0 selects the second entry, 1 the third, 2 the fourth,
        // and any other value the first.
        spinnerArray.add(getString(R.string.menu_vse));
        spinnerArray.add(getString(R.string.menu_nevykryte));
        spinnerArray.add(getString(R.string.menu_castecne_vykryte));
        spinnerArray.add(getString(R.string.menu_pred_dodanim));
        Form.setSpinner(etObdobi, spinnerArray);

        //seznam objednávek
        listView = (RecyclerView) getRoot().findViewById(R.id.listVysledku);
        // The item id is passed to the detail screen as the "doklad" extra. A tap with no item
        // behind it (item null) is ignored.
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                if (item != null) {
                    Intent detail = new Intent(getContext(), ObjednavkyDosleDetail.class);
                    detail.putExtra("doklad", item.getId());
                    startActivity(detail);
                }
            }
            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
            }
        }));

        //vyhledávací button
        Button buttVyhledat = (Button) getRoot().findViewById(R.id.button_vyhledat);

        //buttFiltr
        buttFiltr = (Button) getRoot().findViewById(R.id.button_filtr);
        buttFiltr.setTag("");
        Form.setText(buttFiltr, getString(R.string.filtr));
        // The tag holds the chosen filter name, and "" means no filter. nacist sends the tag, not
        // the button text, as the filter.
        Form.setTag(buttFiltr, "");

        final PopupMenu popupFiltr  = new PopupMenu(this.getContext(), buttFiltr);
        //první položka
        popupFiltr.getMenu().add(getString(R.string.bez_filtru));
        //položky z DB
        getEntry().listFiltrNacist("SOBJDT", popupFiltr, null);

        //listener pro výběr filtru
        popupFiltr.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String text = item.getTitle().toString();
                // Choosing "no filter" gives text "", so the button falls back to the generic
                // filter label with tag "". Choosing a filter named X shows X and stores tag X.
                // Either way the list reloads.
                if (text.equals(getString(R.string.bez_filtru))) text = "";
                Form.setText(buttFiltr, FC.je(text) ? text : getString(R.string.filtr));
                Form.setTag(buttFiltr, text);
                nacist(true);
                return false;
            }
        });

        buttFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupFiltr.show();
            }
        });

        buttVyhledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nacist(true);
            }
        });

        //enter také hledá
        etHledat.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // if the event is a key down event on the enter button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    nacist(true);
                    return true;
                }
                return false;
            }
        });

        //autocomplete hledat
        getEntry().listAutoCompleteForm(etHledat,"manazerNevykryteObjDosle", "hledat");
        //přenačtení seznamu
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nacist(true);
            }
        });

        //listener pro změnu období
        etObdobi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // reset filtru
                Form.setText(buttFiltr, getString(R.string.filtr));
                Form.setTag(buttFiltr, "");
                // Empty text is ignored. During setObdobi, nacitaniDat is true, so this listener
                // skips the reload and setObdobi loads once afterwards.
                if (s.toString().length() != 0) if (!nacitaniDat && nacteno)
                        nacist(true);
            }
        });

        //swipeLayout
        swipeLayout = (SwipeRefreshLayout) getRoot().findViewById(R.id.swipeContainer);
        if (swipeLayout != null) swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                nacist(true);
            }
        });
    }

    /**
     * Seznam objednávek
     */
    public void nacist(boolean znovu) {
        // The first call always loads, whatever znovu says. After that, nacist(false) does
        // nothing.
        if (!nacteno) znovu = true;
        nacteno = true;

        if (znovu) {
            // The "all" display labels are turned back into "" before the query. For example, a
            // company field showing the "all customers" label is sent as kodFirmy "". Each call
            // starts a new task, and a task already running is not cancelled.
            manazerNevykryteObjDosle dosle = new manazerNevykryteObjDosle(
                    listView,
                    Form.getText(etKodFirmy).equals(getString(R.string.menu_vsichni_odberatele)) ? "" : Form.getText(etKodFirmy),
                    Form.getText(etKodRady).equals(getString(R.string.popis_vyber_vse)) ? "" : Form.getText(etKodRady),
                    Form.getText(etObdobi),
                    Form.getText(etHledat),
                    Form.getTag(buttFiltr)
            );
            dosle.execute();
        }
    }

    /**
     * nastaví období, kód firmy a kód řady a načte seznam
     */
    public void setObdobi(float obdobi, String kodFirmy, String kodRady) {
        String vybraneObdobi = "";
        // The float is compared exactly: 1.0 selects the third entry, but 1.5 falls through to the
        // first ("all") entry.
        if (obdobi == 0) {
            vybraneObdobi = getString(R.string.menu_nevykryte);
        } else if (obdobi == 1) {
            vybraneObdobi = getString(R.string.menu_castecne_vykryte);
        } else if (obdobi == 2) {
            vybraneObdobi = getString(R.string.menu_pred_dodanim);
        } else vybraneObdobi = getString(R.string.menu_vse);

        // The finally block resets the flag even if a setText call throws, so later period changes
        // still reload.
        nacitaniDat = true;
        try {
            Form.setText(etObdobi, vybraneObdobi);
            // The codes are written as given. An empty code shows an empty field and is sent as
            // "".
            Form.setText(etKodFirmy, kodFirmy);
            Form.setText(etKodRady, kodRady);
        } finally {
            nacitaniDat = false;
        }
        nacist(true);
    }

    /**
     * Seznam manažer nevykryté objednávky  dosle
     *
     */
    private class manazerNevykryteObjDosle extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private RecyclerView listView = null;
        private Progress progressDialog = null;

        /**
         * The query values are copied on the main thread when the task is built, so edits made
         * while it runs do not change its query.
         */
        private String kodFirmy;
        private String kodRady;
        private String obdobi;
        private String hledat;
        private String filtr;

        public manazerNevykryteObjDosle(RecyclerView lw, String kodFirmy, String kodRady, String obdobi, String hledat, String filtr) {
            this.kodFirmy = kodFirmy;
            this.kodRady = kodRady;
            this.obdobi = obdobi;
            this.hledat = hledat;
            this.filtr = filtr;

            progressDialog = new Progress();
            // The progress indicator is tied to the swipe layout. It is shown in onPreExecute and
            // closed in onPostExecute.
            progressDialog.setSwipeLayout(swipeLayout);
            listView = lw;
        }
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            // Runs off the main thread and only returns data. All view work happens in
            // onPostExecute.
            return getEntry().listManazerNevykryteObjednavky(kodFirmy, kodRady, obdobi, hledat, filtr);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.stav(null, values[0]);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> items) {
            super.onPostExecute(items);
            progressDialog.ukoncit();
            // The adapter is replaced with each result, so old rows are dropped even when the
            // result is empty.
            RecyclerAdapter.setAdapter(listView, R.layout.list_item_objednavky, items);
            AutoCompleteTextView etPoleHledat = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat);
            // When rows are found, the keyboard is closed and the search text is saved for
            // autocomplete. When none are found, a snackbar reports it and the search field is
            // cleared. Clearing it does not reload, because only Enter and an autocomplete pick
            // trigger a load from that field.
            if (items.size() > 0) {
                FC.zavritKlavesnici((Activity) getRoot().getContext());
                getEntry().formUlozitHodnotyPole("manazerNevykryteObjDosle", "hledat", etPoleHledat);
            } else {
                Alert.snackbar(getString(R.string.nenalezeno));
                etPoleHledat.setText("");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
