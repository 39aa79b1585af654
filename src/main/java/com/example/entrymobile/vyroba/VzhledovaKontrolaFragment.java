/*
 * Shows a list of results for a chosen plant and machine position, loaded off the main thread and
 * reloaded automatically every minute while the screen is visible. Text changes in either field,
 * pull-to-refresh and the timer all go through vyrVzhledovaKontrola, which starts a background
 * query unless one is already pending. The fragment and the task share the filtrZmena flag, so
 * text the task itself writes into the position field does not start another query. onStop cancels
 * the timer and onResume restarts it; stopRefresh and onStopRefresh carry that state across the
 * end of a running query.
 */
package com.example.entrymobile.vyroba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.List;

public class VzhledovaKontrolaFragment extends MainFragment {

    // pole ve formuláři
    private AutoCompleteTextView etPozice, etZavod;

    // seznam výsledků
    private RecyclerView listView;

    private SwipeRefreshLayout swipeLayout;
    private final Handler handler = new Handler();
    /**
     * Interval in milliseconds between automatic reloads, counted from the end of each finished
     * query, so 60000 means one reload a minute.
     */
    private int runRefreshTime = 60000;
    private Runnable runRefresh;
    /**
     * While true, runRefresh does nothing and autoObnoveni schedules nothing.
     */
    private boolean stopRefresh = false;
    /**
     * Set in onStop and cleared in onResume; a query that finishes while it is set passes it to
     * autoObnoveni, so no reload is scheduled for a stopped screen.
     */
    private boolean onStopRefresh = false;

    /**
     * True from the moment a query task is constructed until its onPostExecute; while true,
     * vyrVzhledovaKontrola starts nothing.
     */
    private boolean filtrZmena = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_vyroba_vzhledova_kontrola)
                .setNavId(R.id.nav_vyroba_vzhledova_kontrola)
                .setCallBackPressed(true));

        // Without access, nastaveni never runs, so runRefresh stays null; onResume after a stop
        // then skips runRefresh.run().
        if (isPristup()) nastaveni();

        return getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows onStop restarts the timer, and it reloads at once instead of
        // waiting a full interval.
        if (onStopRefresh) {
            onStopRefresh = false;
            stopRefresh = false;
            if (runRefresh != null) runRefresh.run();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopRefresh = true;
        autoObnoveni(true);
    }

    /**
     * Cancels any pending reload and, when bRefresh is false, schedules the next one
     * runRefreshTime milliseconds from now; passing true stops auto-refresh. Removing first keeps
     * at most one reload pending.
     */
    private void autoObnoveni(Boolean bRefresh) {
        stopRefresh = bRefresh;
        handler.removeCallbacks(runRefresh);
        if (!stopRefresh)
            handler.postDelayed(runRefresh, runRefreshTime);
    }

    private void nastaveni() {

        // načte prvky obrazovky --------------------------------------------------------------------------------------

        etPozice = getRoot().findViewById(R.id.pole_pozice);
        Form.init(etPozice);

        etZavod = getRoot().findViewById(R.id.pole_zavod);
        Form.init(etZavod);

        // načte hodnoty do seznamu výběru -----------------------------------------------------

        final Boolean[] poziceNacteno = {false};
        final Runnable runPoziceList = new Runnable() {
            @Override
            public void run() {
                getMain().getEntry().listFormHodnotDialog("vyrVzhledovaKontrola","pozice", getString(R.string.popis_stroj), etPozice, null);
            }
        };

        // The first opening of the picker loads the machines of the plant currently in the plant
        // field, with any apostrophe doubled so it stays inside the quoted filter, and shows the
        // dialog once loaded; later openings reuse that list and only show the dialog.
        Form.setComboBox(etPozice,false,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!poziceNacteno[0]) {
                            getEntry().listObecnyNacist("vyrVzhledovaKontrola","pozice","ZSTROJE", "STROJ",
                                                    FC.ifText(Form.getText(etZavod).replace("'", "''"), "ZAVOD='", "'"), "", runPoziceList);
                            poziceNacteno[0] = true;
                        }
                        else {
                            runPoziceList.run();
                        }
                    }
                });

        // Any edit of the position requests a reload, whether typed, picked or written back by a
        // finished query; a write-back from the query is skipped because filtrZmena is still true
        // at that point.
        etPozice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // načte informace pro stroj
                vyrVzhledovaKontrola();
            }

            @Override
            public void afterTextChanged(Editable s) {}

        });


        final Boolean[] zavodNacteno = {false};
        final Runnable runZavodList = new Runnable() {
            @Override
            public void run() {
                getMain().getEntry().listFormHodnotDialog("vyrVzhledovaKontrola","zavod", getString(R.string.popis_zavod), etZavod, null);
            }
        };

        // Same lazy loading as the position picker, but the plant list is not filtered.
        Form.setComboBox(etZavod,false,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!zavodNacteno[0]) {
                            getEntry().listObecnyNacist("vyrVzhledovaKontrola","zavod","UZAVOD", "ZAVOD", runZavodList);
                            zavodNacteno[0] = true;
                        }
                        else {
                            runZavodList.run();
                        }
                    }
                });

        etZavod.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // načte informace pro stroj
                Form.setText(etPozice,"");  // zavod se změnil, stroj je jiný
                // If clearing the position fires the position watcher, that query sets filtrZmena
                // in its constructor, so this call starts no second query.
                vyrVzhledovaKontrola();
            }

            @Override
            public void afterTextChanged(Editable s) {}

        });


        // výběr pozice kliknutím na řádek seznamu
        listView = getRoot().findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                if (dataModel != null) {
                    // Rows with an empty id cannot be chosen; for others the user confirms being
                    // at that machine before it becomes the position filter, which reloads the
                    // list through the position watcher.
                    if (!dataModel.getId().equals("")) {
                        Confirm jsemTuConfirm = new Confirm(getContext());
                        jsemTuConfirm.yesClick(v -> {
                            Form.setText(etPozice, dataModel.getId());
                            jsemTuConfirm.close();
                        });
                        jsemTuConfirm.show(getString(R.string.jsem_na_pozici) + "\n" + getString(R.string.popis_stroj) + ": " + dataModel.getId(), getString(R.string.zmena_pozice));
                    }
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {}
        }));

        // tažení celé stránky dolů pro aktualizaci
        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    vyrVzhledovaKontrola();
                }
            });
        }

        // načte naposledy vybraný závod
        Form.setText(etZavod, getEntry().getPref("vyroba_vzhledova_kontrola_zavod", getEntry().getPrihlasenZavod()));

        // Timer body; it shows the pull-to-refresh spinner so a timed reload looks like a manual
        // one. It is assigned after the saved plant has been written into the plant field, but the
        // query that write starts reaches onPostExecute only later on the main thread, when
        // runRefresh is already set.
        runRefresh = new Runnable() {
            @Override
            public void run() {
                if (!stopRefresh) {
                    swipeLayout.setRefreshing(true);
                    vyrVzhledovaKontrola();
                }
            }
        };

    }

    /**
     * Skipped while a query is pending, so two queries never overlap; an edit made during a query
     * is not repeated afterwards.
     */
    private void vyrVzhledovaKontrola() {
        if (!filtrZmena)
            new vyrVzhledovaKontrola(Form.getText(etPozice), Form.getText(etZavod)).execute();
    }

    /**
     * One query for the position and plant captured at construction; the constructor runs on the
     * calling thread and sets filtrZmena before execute is called.
     */
    private class vyrVzhledovaKontrola extends AsyncTask<String,Integer,List<RecyclerAdapter.DataModel>> {
        private final Progress progressDialog;
        private final String pozice;
        private final String zavod;

        public vyrVzhledovaKontrola(String pozice, String zavod) {
            progressDialog = new Progress(getContext());
            progressDialog.setSwipeLayout(swipeLayout);
            this.pozice = pozice;
            this.zavod = zavod;
            filtrZmena = true;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Runs off the main thread and returns the rows for the captured filter values.
            return getEntry().listVyrVzhledovaKontrola(pozice, zavod);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.stav(null,progress[0]);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);
            progressDialog.ukoncit();

            // posune filtr pozice na jiný filtr pokud dotazem došlo k filtru
            if (dataModels.size() > 0) {
                String filtrPozice = dataModels.get(0).getText_8();
                if (!filtrPozice.equals("") && (!filtrPozice.equals(pozice)))
                    Form.setText(etPozice, filtrPozice);

            }

            filtrZmena = false;

            RecyclerAdapter.setAdapter(listView, R.layout.list_item_11, dataModels);

            // The plant of this query, not the current field text, becomes the default for the
            // next visit.
            getEntry().setPref("vyroba_vzhledova_kontrola_zavod", zavod);

            // Reschedules the timer unless the fragment has been stopped in the meantime.
            autoObnoveni(onStopRefresh);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getString(R.string.zjistuji_informace));
            // A pending timed reload is cancelled while this query runs, and onPostExecute
            // schedules the next one.
            autoObnoveni(true);
        }
    }

}
