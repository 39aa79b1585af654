/*
 * Shows the packaging-request list for a plant typed into a combo-box field and reloads it on each
 * text change, on a swipe and every 60 seconds while the screen is visible. A tap on a row can
 * advance that request's status through a confirm dialog. onCreateView checks login and menu
 * rights before nastaveni wires the views, so without them no load or timer starts. The two
 * AsyncTask classes share the fragment's list view, swipe layout and refresh flags: each load
 * cancels the pending tick in onPreExecute and re-arms it in onPostExecute, while onStop and
 * onResume pause and restart that cycle.
 */
package com.example.entrymobile.vyroba;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.NotifikaceAlarm;
import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.List;

public class PozadavkyObalyFragment extends Fragment {

    private MainActivity main;

    private View root = null;

    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView listView = null;

    private AutoCompleteTextView etZavod = null;

    /**
     * No-argument Handler is bound to the looper of the thread creating the fragment, the main
     * thread here, so runRefresh runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();            // Handler, Runnable, RefreshTime, enabeRelaod
    private Runnable runRefresh = null;
    private int runRefreshTime = 60 * 1000;                   // 60 sekund
    /**
     * stopRefresh makes a queued runRefresh do nothing; onStopRefresh records that onStop ran, so
     * onPostExecute does not re-arm and onResume knows it must restart.
     */
    private Boolean stopRefresh = false;
    private Boolean onStopRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_vyroba_pozadavky_obaly, container, false);
        main = (MainActivity) getActivity();

        // změna Back tlačítka
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                main.getEntry().navigace.domu();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        // Timer body: shows the swipe indicator and starts a load for the plant text read at that
        // moment; it does nothing once stopRefresh is set.
        runRefresh = new Runnable() {
            @Override
            public void run() {
                if (!stopRefresh) {
                    swipeLayout.setRefreshing(true);
                    new vyrPozadavkyObaly(Form.getText(etZavod)).execute();
                }
            }
        };

        // ověření přihlášení
        if (main.getEntry().isPrihlasen()) {
            // ověření oprávnění pro menu
            if (main.getEntry().prava.getMenu(R.id.nav_vyroba_pozadavky_obaly).getZobrazit()) {
                // Views are wired only here; with the right missing only an alert is shown,
                // etZavod stays null and onResume never starts the timer.
                nastaveni(root);
            } else {
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }
        } else {
            main.getEntry().navigace.odhlaseni();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only after a real onStop and only if nastaveni ran; the direct run loads at
        // once, and that load's onPostExecute queues the next tick.
        if (onStopRefresh && etZavod != null) {
            // nastavit nové časovače
            onStopRefresh = false;
            stopRefresh = false;
            runRefresh.run();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopRefresh = true;
        // Cancels the queued tick; a load already running still finishes, but its onPostExecute
        // sees onStopRefresh and does not re-arm.
        autoObnoveni(true);
    }

    /**
     * Single switch for the timer: true cancels the queued tick and blocks runRefresh, false
     * replaces any queued tick with one due in runRefreshTime ms. Removing first keeps at most one
     * tick queued.
     */
    private void autoObnoveni(Boolean stopRefresh) {
        // zastavit časovače
        this.stopRefresh = stopRefresh;
        handler.removeCallbacks(runRefresh);
        if (!this.stopRefresh) handler.postDelayed(runRefresh, runRefreshTime);
    }

    private void nastaveni(View root) {
        etZavod = root.findViewById(R.id.pole_zavod);
        Form.init(etZavod);

        // One-element array so the anonymous Runnable below can change a flag captured from this
        // method.
        final Boolean[] zavodNacteno = {false};
        final Runnable runZavodList = new Runnable() {
            @Override
            public void run() {
                main.getEntry().listFormHodnotDialog("vyrPozadavkyObaly", "zavod", getString(R.string.popis_zavod), etZavod, null);
            }
        };

        // First opening of the picker fetches the plant list and shows the dialog through
        // runZavodList passed as callback; later openings show the dialog without fetching again.
        Form.setComboBox(etZavod, false, new Runnable() {
            @Override
            public void run() {
                if (!zavodNacteno[0]) {
                    // naplnit číselníky
                    main.getEntry().listObecnyNacist("vyrPozadavkyObaly", "zavod", "UZAVOD", "ZAVOD", runZavodList);
                    zavodNacteno[0] = true;
                } else runZavodList.run();
            }
        });

        etZavod.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change, down to one typed character, starts its own load with the text
                // current at that moment.
                new vyrPozadavkyObaly(Form.getText(etZavod)).execute();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // naplnit seznam
        listView = root.findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView,
                new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel data) {
                        // Only rows with status O or V react to a tap, others are ignored. The
                        // dialog starts with the delivered text and button and switches to the
                        // prepare variant for O.
                        if ((data != null) && (data.getText_5().equals("O") || data.getText_5().equals("V"))) {
                            Confirm confirm = new Confirm(getActivity());
                            String textPotvrdit = getString(R.string.vyroba_pozadavek_obaly_doruceno);
                            if (data.getText_5().equals("O")) {
                                textPotvrdit = getString(R.string.vyroba_pozadavek_obaly_pripravit);
                                confirm.yesText(getString(R.string.pripravit));
                            } else confirm.yesText(getString(R.string.doruceno));
                            confirm.noText(getString(R.string.zpet));
                            // On Yes the new status is derived from the current one, O is saved as
                            // V and V as D, and the dialog closes at once without waiting for the
                            // save.
                            confirm.yesClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // uložit nový status na server
                                    new vyrPozadavkyObalyUlozit(data.getId(), data.getText_5().equals("O") ? "V" : "D").execute();
                                    // Zavřít potvrzení
                                    confirm.close();
                                }
                            });
                            // Body is the row's name and two text fields joined with <br> and
                            // rendered as HTML; the second argument is the prompt chosen above.
                            confirm.show(FC.HTMLText(data.getNazev() + "<br>" + data.getText_1() + "<br>" + data.getText_2()), textPotvrdit);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel data) {
                    }
                }));

        swipeLayout = root.findViewById(R.id.swipeContainer);
        // Pull-to-refresh is wired only when the layout contains the container.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new vyrPozadavkyObaly(Form.getText(etZavod)).execute();
                }
            });
        }

        // ---------------------------
        // Načíst data z nastavení
        // ---------------------------
        // zavod
        Form.setText(etZavod, main.getEntry().getPrihlasenZavod());

        // ---------------------------
        // dotaz notifikačního oznámení
        // ---------------------------
        if (!main.getEntry().getPrefBollean("oznameni_pozadavky_na_obaly_dotaz", false) &&
                !main.getEntry().getPrefBollean("oznameni_pozadavky_na_obaly", false)) {
            // Asked only while neither preference is true; both answers set the dotaz flag so the
            // question is not asked again, Yes also turns the notification on and No turns it off.
            Confirm confirm = new Confirm(getContext());
            confirm.yesClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm.close();
                    main.getEntry().setPref("oznameni_pozadavky_na_obaly_dotaz", true);
                    main.getEntry().setPref("oznameni_pozadavky_na_obaly", true);
                }
            });
            confirm.noClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm.close();
                    main.getEntry().setPref("oznameni_pozadavky_na_obaly_dotaz", true);
                    main.getEntry().setPref("oznameni_pozadavky_na_obaly", false);
                }
            });
            confirm.show(getString(R.string.nastav_oznameni_pozadavky_na_obaly_dotaz), getString(R.string.menu_oznameni));
        }

    } // nastavení

    /**
     * Načíst data ze serveru
     */
    private class vyrPozadavkyObaly extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        /**
         * Each task gets its own Progress, attached to the shared swipe layout.
         */
        private Progress progressDialog = null;
        // nastavení výchozí hodnoty
        private String zavod = "";

        /**
         * Captures the plant text at creation, so later edits do not change what this task
         * queries.
         */
        public vyrPozadavkyObaly(String zavod) {
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
            this.zavod = zavod;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Runs off the UI thread and returns the rows for the captured plant from
            // listVyrPozadavkyObaly.
            return main.getEntry().listVyrPozadavkyObaly(zavod);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.stav(null, values[0]);
        }
        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            // naplnit adapter
            RecyclerAdapter adapter = RecyclerAdapter.setAdapter(listView, R.layout.list_item_pozadavky_obaly, result);

            // Re-arms the 60-second timer after every load while the screen is not stopped,
            // including a load whose result is null.
            if (!onStopRefresh) autoObnoveni(false);

            // Nastavení čísla nového záznamu, pro notifikaci uživatele
            if (adapter != null) {
                List<RecyclerAdapter.DataModel> records = adapter.getDataItem();
                if (records != null) {
                    // The highest row ID seen is kept under the key for 100: stored 40 with row
                    // IDs 38, 45 and 41 gives 45, saved as the string "45". With no larger ID,
                    // including an empty list, nothing is written.
                    int ulozenyMax = main.getEntry().getPrefInt(NotifikaceAlarm.getNotifiIDKlic(100), 0);
                    int noveMax = ulozenyMax;
                    for (RecyclerAdapter.DataModel data : records) {
                        // IDs are compared as numbers parsed by FC.getInt, not as text.
                        int noveID = FC.getInt(data.getId());
                        if (noveID > noveMax) noveMax = noveID;
                    }
                    if (ulozenyMax < noveMax)
                        main.getEntry().setPref(NotifikaceAlarm.getNotifiIDKlic(100), "" + noveMax);
                }
            }
            // konec
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows progress, then cancels and blocks the queued tick so no second load starts
            // from the timer during this one.
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
            autoObnoveni(true);
        }
    }

    /**
     * Uložit data na server
     */
    private class vyrPozadavkyObalyUlozit extends AsyncTask<String, Integer, Boolean> {

        private Progress progressDialog = null;
        private SQLRes resDetail;
        private String sys_klic;
        private String status;

        /**
         * sys_klic identifies the row both on the server and in the adapter; status is the value
         * to store. This Progress is not attached to the swipe layout.
         */
        public vyrPozadavkyObalyUlozit(String sys_klic, String status) {
            this.sys_klic = sys_klic;
            this.status = status;
            this.progressDialog = new Progress();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Returns true whenever the query returns without throwing, even if the server reports
            // an error, which onPostExecute checks through resDetail.isOk; an exception gives
            // false with resDetail left null.
            try {
                resDetail = main.getQExt().query("/EMS/vyroba/pozadavky",
                        new Uri.Builder()
                                .appendQueryParameter("ulozit", "1")
                                .appendQueryParameter("pozadavek", "obaly")
                                .appendQueryParameter("sys_klic", sys_klic)
                                .appendQueryParameter("status", status));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            progressDialog.ukoncit();
            if (result) {
                // Only the one row is changed locally; the list is not reloaded and the timer is
                // not touched.
                if (resDetail.isOk()) {
                    // odstranit doručený řádek, jinak mu aktualizovat status
                    RecyclerAdapter adapter = RecyclerAdapter.getAdapter(listView);
                    if (adapter != null) {
                        // A row no longer in the adapter, for example after a reload dropped it,
                        // is left alone.
                        RecyclerAdapter.DataModel record = adapter.getDataID(sys_klic);
                        if (record != null) {
                            // D removes the row; any other status rewrites it through
                            // vyrPozadavkyObalyStatus and updateData under the same key.
                            if (status.equals("D")) adapter.deleteData(sys_klic);
                            else adapter.updateData(main.getEntry().vyrPozadavkyObalyStatus(record, status), sys_klic, true);
                        }
                    }
                } else {
                    // Any other failure that is not a logout shows an error message.
                    if (resDetail.isUserLoggedOut()) main.getEntry().navigace.odhlaseni();
                    else Alert.toast(getString(R.string.nelze_zobrazit));
                }
            } else {
                // zobrazit chybu
                Alert.toast(getString(R.string.nelze_zobrazit));
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

}
