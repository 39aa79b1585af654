/*
 * Shows help requests of the type picked in a three-item spinner, reloading on selection, on a
 * swipe and every 60 seconds while the screen is visible. The spinner holds display texts, and
 * prekladPomoc turns that text into the type number 1–3 sent to listVyrPozadavkyPomoc and used in
 * a per-type notification key. The first selection comes from Entry.PRENOS_KLIC when it is set,
 * otherwise from the last saved text, and the selection listener stores the new text and loads.
 * Each load cancels the queued tick before it runs and re-arms it after it finishes, paused by
 * onStop and restarted by onResume.
 */
package com.example.entrymobile.vyroba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.NotifikaceAlarm;
import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PozadavkyPomocFragment extends Fragment {

    private MainActivity main;

    private View root = null;

    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView listView = null;

    private Spinner etTypPomoci = null;

    private final Handler handler = new Handler();            // Handler, Runnable, RefreshTime, enabeRelaod
    private Runnable runRefresh = null;
    private int runRefreshTime = 60 * 1000;                   // 60 sekund
    private Boolean stopRefresh = false;
    private Boolean onStopRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_vyroba_pozadavky_pomoc, container, false);
        main = (MainActivity) getActivity();

        // změna Back tlačítka
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                main.getEntry().navigace.domu();
            }
        };
        // Back goes home; the callback is tied to the view lifecycle, so it goes away with the
        // view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);



        // Timer body: reads the current spinner text, converts it to the type number and loads,
        // unless refreshing has been stopped.
        runRefresh = new Runnable() {
            @Override
            public void run() {
                if (!stopRefresh) {
                    swipeLayout.setRefreshing(true);
                    new vyrPozadavkyPomoc(prekladPomoc(Form.getText(etTypPomoci))).execute();
                }
            }
        };

        // ověření přihlášení
        if (main.getEntry().isPrihlasen()) {
            // ověření oprávnění pro menu
            if (main.getEntry().prava.getMenu(R.id.nav_vyroba_pozadavky_pomoc).getZobrazit()) {
                // Without the menu right nastaveni is skipped, so etTypPomoci stays null and
                // onResume will not start the timer.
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
        if (onStopRefresh && etTypPomoci != null) {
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
        autoObnoveni(true);
    }

    /**
     * Removes any queued tick first so at most one is pending; false then posts the next one in
     * runRefreshTime ms.
     */
    private void autoObnoveni(Boolean stopRefresh) {
        // zastavit časovače
        this.stopRefresh = stopRefresh;
        handler.removeCallbacks(runRefresh);
        if (!this.stopRefresh) handler.postDelayed(runRefresh, runRefreshTime);
    }

    // Převod textu typu pomoci na číslo typu (1-3, neznámý 0),
    // případně na index položky ve výběru od 0
    private int prekladPomoc(String otevrenyStav, boolean indexovatOd0) {
        // Worked example: the text of nastav_oznameni_120 gives 2, or 1 with indexovatOd0; text
        // matching none of the three gives 0 in both modes, since 0 is not decremented.
        int idx = 0;
        if (getString(R.string.nastav_oznameni_110).equals(otevrenyStav)) idx = 1;
        else if (getString(R.string.nastav_oznameni_120).equals(otevrenyStav)) idx = 2;
        else if (getString(R.string.nastav_oznameni_130).equals(otevrenyStav)) idx = 3;

        // pro přepočet na hodnotu komponenty od 0
        if (indexovatOd0) if (idx > 0) idx = idx - 1;
        // vrácení výsledné hodnoty
        return idx;
    }
    /**
     * Type number used for queries and for the notification key.
     */
    private int prekladPomoc(String otevrenyStav) {
        return prekladPomoc(otevrenyStav, false);
    }

    private void nastaveni(View root) {

        etTypPomoci = root.findViewById(R.id.pole_typ_pomoci);
        // Item order must match prekladPomoc and the key mapping below: position 0 is 110, 1 is
        // 120, 2 is 130.
        List<String> pomoc = new ArrayList<>();
        pomoc.add(getString(R.string.nastav_oznameni_110));
        pomoc.add(getString(R.string.nastav_oznameni_120));
        pomoc.add(getString(R.string.nastav_oznameni_130));
        Form.setSpinner(etTypPomoci, pomoc);

        // naplnit seznam
        listView = root.findViewById(R.id.listVysledku);

        // ---------------------------
        // Načíst data z nastavení
        // ---------------------------
        // od čeho jsem spuštěn
        if (FC.je(Entry.PRENOS_KLIC)) {
            // Key 130 selects position 2 and an unknown key keeps position 0; clearing the shared
            // static afterwards lets later openings use the saved choice.
            int nastaveSpinner = 0;
            if (Entry.PRENOS_KLIC.equals("110")) nastaveSpinner = 0;
            else if (Entry.PRENOS_KLIC.equals("120")) nastaveSpinner = 1;
            else if (Entry.PRENOS_KLIC.equals("130")) nastaveSpinner = 2;
            // nastavit výsledek
            etTypPomoci.setSelection(nastaveSpinner);
            // načtení vyvolá onItemSelected
            // uvolnit PRENOS_KLIC
            Entry.PRENOS_KLIC = null;
        } else {
            // nastavit podle předchozí hodnoty
            String otevrenyStav = main.getEntry().getPref("vyroba_typ_pomoci", "");
            // The preference holds the display text, so it is translated back to a position from
            // 0; a text matching no item selects position 0.
            if (FC.je(otevrenyStav)) {
                int idx = prekladPomoc(otevrenyStav, true);
                etTypPomoci.setSelection(idx);
            }
        }

        // nastavení události
        etTypPomoci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // změnit v Nastavení a provést filtrování
                String otevrenyStav = Form.getText(etTypPomoci);
                // Stores the text, not the number, which is what the restore branch above expects.
                main.getEntry().setPref("vyroba_typ_pomoci", otevrenyStav);
                new vyrPozadavkyPomoc(prekladPomoc(otevrenyStav)).execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        swipeLayout = root.findViewById(R.id.swipeContainer);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new vyrPozadavkyPomoc(prekladPomoc(Form.getText(etTypPomoci))).execute();
                }
            });
        }

    } // nastavení

    /**
     * Načíst data ze serveru
     */
    private class vyrPozadavkyPomoc extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        private Progress progressDialog = null;
        // nastavení výchozí hodnoty
        private int pomocTyp = 0;

        /**
         * Captures the type at creation, so the notification key written later matches what was
         * queried even if the selection changes meanwhile.
         */
        public vyrPozadavkyPomoc(int pomocTyp) {
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
            this.pomocTyp = pomocTyp;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Runs off the UI thread and returns the rows for the captured type number.
            return main.getEntry().listVyrPozadavkyPomoc(pomocTyp);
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
            RecyclerAdapter adapter = RecyclerAdapter.setAdapter(listView, R.layout.list_item_form, result);

            // Re-arms the timer after every finished load while the screen is not stopped.
            if (!onStopRefresh) autoObnoveni(false);

            // Nastavení čísla nového záznamu, pro notifikaci uživatele
            if (adapter != null) {
                List<RecyclerAdapter.DataModel> records = adapter.getDataItem();
                if (records != null) {
                    // The highest ID seen is kept separately for each help type. For example, key
                    // getNotifiIDKlic(120) holds the maximum for type 2, and it is updated
                    // only when the new value is larger.
                    int ulozenyMax = main.getEntry().getPrefInt(NotifikaceAlarm.getNotifiIDKlic(100 + 10 * pomocTyp), 0);
                    int noveMax = ulozenyMax;
                    for (RecyclerAdapter.DataModel data : records) {
                        int noveID = FC.getInt(data.getId());
                        if (noveID > noveMax) noveMax = noveID;
                    }
                    if (ulozenyMax < noveMax)
                        main.getEntry().setPref(NotifikaceAlarm.getNotifiIDKlic(100 + 10 * pomocTyp), "" + noveMax);
                }
            }
            // konec
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
            // Cancels and blocks the queued tick during the load; onPostExecute re-arms it unless
            // the fragment has been stopped.
            autoObnoveni(true);
        }
    }


}
