/*
 * Lists the records returned by listObjednavkyVydane, with a text search, a remembered filter and
 * pull-to-refresh, and opens ObjednavkyVydaneDetail for a tapped row. Setup in nastaveni runs only
 * when isPristup allows it. Every search path (button, Enter key, autocomplete pick, filter
 * choice, swipe, the resume flag) builds a new objednavkyVydane task from the current search text
 * and the filter button's tag. The task turns known filter titles into query tokens off the main
 * thread, then fills the RecyclerView and stores the search text for autocomplete.
 */
package com.example.entrymobile.objednavkyVydane;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.TabName;

import java.util.List;

public class ObjednavkyVydaneFragment extends MainFragment {

    private AutoCompleteTextView etHledat = null;
    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView listView = null;
    private Button buttHledat = null;
    
    /**
     * Read once in nastaveni. It decides whether three extra filter entries are added and whether
     * eligible rows show a popup menu instead of opening the detail directly.
     */
    private boolean pravoPodepsat;
    /**
     * Public and static so other code can request a reload. onResume clears it and repeats the
     * current search through the search button.
     */
    public static boolean resumeUpdate = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.list_filtr_hledat)
                .setNavId(R.id.nav_objednavky_vydane)
                .setCallBackPressed(true));
        // Without access no views are wired and buttHledat stays null, which is why onResume
        // checks it before clicking.
        if (isPristup()) nastaveni();
        return getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(resumeUpdate){
            resumeUpdate = false;
            if(buttHledat != null) buttHledat.callOnClick();
        }
    }

    private void nastaveni(){

        // Cleared because the setup below already starts a load, so a pending request would only
        // repeat it on the following onResume.
        resumeUpdate = false;

        // Práva
        pravoPodepsat = getEntry().prava.getNazev(getString(R.string.menu_objednavky_vydane_podpis)).getZobrazit();

        // Form
        etHledat = getRoot().findViewById(R.id.pole_hledat);
        Form.init(etHledat);
        Form.setAddClearText(etHledat);

        // Filtr
        Button buttFiltr = getRoot().findViewById(R.id.button_filtr);
        // The last chosen filter persists under objdvydvychfiltr and defaults to the
        // menu_nevykryte title. The button shows the filter, or the generic label when it is
        // empty. Its tag holds the raw value that every search reads.
        String filtr = getEntry().getPref("objdvydvychfiltr", getString(R.string.menu_nevykryte));
        Form.setText(buttFiltr, FC.je(filtr) ? filtr : getString(R.string.filtr));
        Form.setTag(buttFiltr, filtr);
        setTitle(getString(R.string.menu_objednavky_vydane) + (FC.je(filtr) ? " - " + filtr : ""));

        final PopupMenu filtrMenu = new PopupMenu(getContext(), buttFiltr);
        {
            // Entry order is no-filter, then the three pravoPodepsat entries, then the two that
            // are always present, before the menu is handed to listFiltrNacist under SOBJVT. These
            // titles are the stored filter values, so doInBackground must match the same strings.
            filtrMenu.getMenu().add(getString((R.string.bez_filtru)));

            if (pravoPodepsat) {
                filtrMenu.getMenu().add(getString(R.string.menu_k_podpisu));
                filtrMenu.getMenu().add(getString(R.string.menu_zamitnute));
                filtrMenu.getMenu().add(getString(R.string.menu_podepsane));
            }

            filtrMenu.getMenu().add(getString(R.string.menu_vykryte));
            filtrMenu.getMenu().add(getString(R.string.menu_nevykryte));

            TabName tab = getQExt().tabName;
            getEntry().listFiltrNacist("SOBJVT", filtrMenu, null);

            filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String filtr = item.getTitle().toString();
                    // Picking the no-filter entry stores an empty string, so the title gets no
                    // suffix and the query receives an empty filter.
                    if (filtr.equals(getString((R.string.bez_filtru)))) filtr = "";
                    getEntry().setPref("objdvydvychfiltr", filtr);
                    Form.setText(buttFiltr, FC.je(filtr) ? filtr : getString(R.string.filtr));
                    Form.setTag(buttFiltr, filtr);
                    setTitle(getString(R.string.menu_objednavky_vydane) + (FC.je(filtr) ? " - " + filtr : ""));

                    objednavkyVydane obdnavky = new objednavkyVydane(Form.getText(etHledat), Form.getTag(buttFiltr));
                    obdnavky.execute();
                    return false;
                }
            });
            buttFiltr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filtrMenu.show();
                }
            });
        }
        buttHledat = getRoot().findViewById(R.id.button_vyhledat);
        buttHledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new objednavkyVydane(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
            }
        });

        etHledat.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press runs one query.
                // Returning true consumes the key so the field does not handle it.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    buttHledat.callOnClick();
                    return true;
                }
                return false;
            }
        });
        // History is keyed by objednavkyVydane/hledat, the same pair under which onPostExecute
        // saves each searched text.
        getEntry().listAutoCompleteForm(etHledat, "objednavkyVydane", "hledat");
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buttHledat.callOnClick();
            }
        });

        // RecycleView
        listView = getRoot().findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView,
                new RecyclerAdapter.ItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, RecyclerAdapter adapter, int index, RecyclerAdapter.DataModel data) {

                        if(data != null){

                            // Kept as a Runnable because both a direct tap and the popup's open
                            // entry use it. zaznamy carries the ids of every row in the adapter
                            // alongside id_detailu.
                            Runnable runDetail = new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getContext(), ObjednavkyVydaneDetail.class);
                                    intent.putExtra("id_detailu", data.getId());
                                    intent.putStringArrayListExtra("zaznamy", RecyclerAdapter.DataModel.getArrayStringID(adapter.getDataItem()));
                                    startActivity(intent);
                                }
                            };
                            // The popup needs the right and a text_8 that is exactly PU or starts
                            // with SU. For example, SU1 qualifies but XSU does not. Every other
                            // row opens the detail at once.
                            if (pravoPodepsat && (data.getText_8().equals("PU") || data.getText_8().indexOf("SU") == 0)) {
                                PopupMenu menu = new PopupMenu(getContext(), view);
                                menu.inflate(R.menu.popup_podpis);
                                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        String nazev = item.getTitle().toString();
                                        if (nazev.equals(getString(R.string.menu_otevrit_detail))) runDetail.run();
                                        else if (nazev.equals(getString(R.string.menu_podepsat))){
                                            // The callback given to the dialog clicks buttHledat,
                                            // repeating the current search with the same text and
                                            // filter.
                                            getEntry().obednavkuVydanouPodepsatDilog(getContext(), data.getId(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    buttHledat.callOnClick();
                                                }
                                            });
                                        }
                                        return false;
                                    }
                                });
                                // setForceShowIcon exists only from API 29 (Q), so older devices
                                // show this menu without forced icons.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) menu.setForceShowIcon(true);
                                menu.show();
                            } else runDetail.run();
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel data) {

                    }
                }));

        // AsyncTask
        objednavkyVydane obdnavky = new objednavkyVydane(Form.getText(etHledat), Form.getTag(buttFiltr));
        obdnavky.execute();

        // SwipeLayout
        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        if(swipeLayout != null){
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new objednavkyVydane(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                }
            });
        }
    }

    /**
     * AsyncTask instances can execute only once, so each trigger creates a new one. The
     * constructor runs on the caller's thread and gives its Progress whatever swipeLayout holds at
     * that moment.
     */
    private class objednavkyVydane extends AsyncTask<String, Integer , List<RecyclerAdapter.DataModel>>{

        private Progress progressDialog = null;
        private String hledat, filtr;

        public objednavkyVydane(String hledat, String filtr) {

            this.hledat = hledat;
            this.filtr = filtr;

            progressDialog = new Progress(getContext());
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {

            // Maps the localized menu titles to fixed tokens. For example, the menu_vykryte title
            // becomes #vykryte#. An empty filter or any other value passes through unchanged.
            if(filtr.equals(getString(R.string.menu_k_podpisu))) filtr = "#k_podpisu#";
            else if(filtr.equals(getString(R.string.menu_zamitnute))) filtr = "#zamitnute#";
            else if(filtr.equals(getString(R.string.menu_podepsane))) filtr = "#podepsane#";
            else if(filtr.equals(getString(R.string.menu_vykryte))) filtr = "#vykryte#";
            else if(filtr.equals(getString(R.string.menu_nevykryte))) filtr = "#nevykryte#";

            return getEntry().listObjednavkyVydane(hledat, filtr, "", "", "");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);
            // Runs on the main thread. It ends the progress, replaces the adapter with the new
            // rows, hides the keyboard and records the searched text for autocomplete.
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(listView, R.layout.list_item_objednavky, dataModels);
            FC.zavritKlavesnici(getActivity());
            getEntry().formUlozitHodnotyPole("objednavkyVydane", "hledat", etHledat);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

}
