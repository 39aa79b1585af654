/*
 * Shows a search field, a filter pop-up, a scan button and a pull-to-refresh list for one menu
 * entry. Searching, picking a filter, picking a suggestion and refreshing each create a new
 * skladVyrobkoveNormy AsyncTask. The task calls listSkladVyrobkoveNormy off the UI thread with the
 * search text and the filter stored as the filter button's tag, then fills the RecyclerView. On an
 * empty result it shows a not-found message with the searched term. Tapping a row starts
 * SkladVyrobkoveNormyDetail with the row's id and first text as the "vyrobek" and "popis" extras.
 * Back always goes to navigace.domu().
 */
package com.example.entrymobile.sklad;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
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
import com.hj.commonlib.HJ.SkenKamera;

import java.util.List;

public class SkladVyrobkoveNormyFragment extends Fragment {
    private MainActivity main;
    /**
     * Kept as a field because the AsyncTask's onPostExecute looks up the labels and the search
     * field through it.
     */
    private View root = null;
    /**
     * Read by each task's constructor to bind its Progress; it stays null when the layout has no
     * swipeContainer.
     */
    private SwipeRefreshLayout swipeLayout = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_sklad_vyrobkove_normy, container, false);
        this.root = root;

        main = (MainActivity) getActivity();

        // The callback is tied to the view's lifecycle owner, so it is removed with the view.
        // While it is registered, back goes to domu() rather than the previous screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                main.getEntry().navigace.domu();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        // Without the menu right, only an alert is shown, and the view is returned with nothing
        // wired.
        if (main.getEntry().isPrihlasen()) {
            if (main.getEntry().prava.getMenu(R.id.nav_sklad_vyrobkove_normy).getZobrazit()) {
                nastaveni(root);
            } else {
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }
        } else {
            main.getEntry().navigace.odhlaseni();
        }

        return root;
    }

    private void nastaveni(View root) {
        AutoCompleteTextView etHledat = root.findViewById(R.id.pole_hledat);
        TextView popisNadpis = (TextView) root.findViewById(R.id.popis_nadpis);
        TextView popisVysledku = (TextView) root.findViewById(R.id.popis_vysledku);

        // Both labels stay hidden until a search returns no rows.
        Form.hide(popisNadpis);
        Form.hide(popisVysledku);
        Form.setAddClearText(etHledat);

        RecyclerView listView = (RecyclerView) root.findViewById(R.id.listVysledku);

        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {

            }

            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                if (item != null) {
                    Intent intent = new Intent(getContext(), SkladVyrobkoveNormyDetail.class);
                    // These keys are the ones SkladVyrobkoveNormyDetail reads; an empty id makes
                    // that activity finish at once.
                    intent.putExtra("vyrobek", item.getId());
                    intent.putExtra("popis", item.getText_1());
                    startActivity(intent);
                }
            }
        }));
        Button buttFiltr = (Button) root.findViewById(R.id.button_filtr);
        // The filter is kept as the button's tag, with "" meaning no filter, and every search
        // reads it back through Form.getTag.
        buttFiltr.setTag("");
        Form.setText(buttFiltr, getString(R.string.filtr));
        Form.setTag(buttFiltr, "");

        PopupMenu filtrMenu = new PopupMenu(getContext(), buttFiltr);
        // The "no filter" entry is always first, and listFiltrNacist then adds the entries for
        // "SNORMYT".
        filtrMenu.getMenu().add(getString(R.string.bez_filtru));
        main.getEntry().listFiltrNacist("SNORMYT", filtrMenu, null);
        filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String value = item.getTitle().toString();

                // Choosing the "no filter" entry maps to "", which restores the generic button
                // text and the plain title. A filter "X" sets the button to "X" and the title to
                // the menu title followed by " - X".
                if (value.equals(getString(R.string.bez_filtru))) {
                    value = "";
                }

                Form.setText(buttFiltr, (FC.je(value) ? value : getString(R.string.filtr)));
                Form.setTag(buttFiltr, value);
                main.getSupportActionBar().setTitle(
                        getString(R.string.menu_sklad_vyrobkove_normy)
                                + (FC.je(value) ? " - " + value : "")
                );

                // Picking a filter starts a search at once with the current text, without the
                // check the search button makes.
                skladVyrobkoveNormy skladVyrobkoveNormy = new skladVyrobkoveNormy(listView, Form.getText(etHledat), Form.getTag(buttFiltr));
                skladVyrobkoveNormy.execute();

                return false;
            }
        });
        buttFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtrMenu.show();
            }
        });

        Button buttHledat = (Button) root.findViewById(R.id.button_vyhledat);
        buttHledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When FC.neni reports true for the search text, an alert is shown and no task
                // starts. The scanner, the Enter key and suggestion picks all go through this
                // click, so they share the check.
                if (FC.neni(Form.getText(etHledat))) {
                    Alert.show(getString(R.string.vyplnete_udaje_pro_hledani));
                } else {
                    skladVyrobkoveNormy skladVyrobkoveNormy = new skladVyrobkoveNormy(listView, Form.getText(etHledat), Form.getTag(buttFiltr));
                    skladVyrobkoveNormy.execute();
                }
            }
        });

        ImageButton skenButton = (ImageButton) root.findViewById(R.id.button_qrcode);
        skenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SkenKamera skenKamera;
                // The search field gets focus before the scanner opens. The scan result replaces
                // its text and then runs the search button's click.
                Form.focus(etHledat);
                skenKamera = new SkenKamera(root.getContext());
                skenKamera.setAkceRun(new Runnable() {
                    @Override
                    public void run() {
                        Form.setText(etHledat, skenKamera.getVysledek());
                        buttHledat.callOnClick();
                    }
                });
                skenKamera.show(getString(R.string.naskenovat_carovy_kod_stav));
            }
        });

        etHledat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search and is consumed; every other key
                // event, including Enter's key-up, returns false and gets default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    buttHledat.callOnClick();
                    return true;
                }

                return false;
            }
        });
        // The suggestions use the keys "skladVyrobkoveNormy" and "hledat", the same keys
        // onPostExecute uses with formUlozitHodnotyPole after a search that finds rows.
        main.getEntry().listAutoCompleteForm(etHledat, "skladVyrobkoveNormy", "hledat");
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buttHledat.callOnClick();
            }
        });

        swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeContainer);

        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh reuses the current text and filter without the search button's
                    // check.
                    skladVyrobkoveNormy skladVyrobkoveNormy = new skladVyrobkoveNormy(listView, Form.getText(etHledat), Form.getTag(buttFiltr));
                    skladVyrobkoveNormy.execute();
                }
            });
        }
    }

    /**
     * A new instance is created for every search, because an AsyncTask can be executed only once.
     * Two searches started close together run as separate tasks, each filling the list when it
     * finishes.
     */
    private class skladVyrobkoveNormy extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private String hledat;
        private String filtr;
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private RecyclerView listView = null;

        public skladVyrobkoveNormy(RecyclerView listView, String hledat, String filtr) {
            this.hledat = hledat;
            this.filtr = filtr;
            // Each task has its own Progress, bound to swipeLayout, so the pull-to-refresh spinner
            // follows that task.
            this.progressDialog = new com.hj.commonlib.HJ.Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
            this.listView = listView;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Runs on a background thread, so this call must not touch views; the list is applied
            // later on the UI thread in onPostExecute.
            return main.getEntry().listSkladVyrobkoveNormy(this.hledat, this.filtr);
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
            // The list's adapter is replaced with the new result on every run, using the
            // list_item_stavzasob row layout.
            RecyclerAdapter.setAdapter(listView, R.layout.list_item_stavzasob, result);
            AutoCompleteTextView etHledat = root.findViewById(R.id.pole_hledat);
            TextView popisNadpis = (TextView) root.findViewById(R.id.popis_nadpis);
            TextView popisVysledku = (TextView) root.findViewById(R.id.popis_vysledku);

            // With rows, the labels are hidden, the keyboard is closed and the search text is
            // saved for suggestions. With no rows, the searched text is copied to popisVysledku
            // before the field is cleared, so it stays visible under the not-found heading.
            if (result.size() > 0) {
                Form.hide(popisNadpis);
                Form.hide(popisVysledku);

                FC.zavritKlavesnici((Activity) root.getContext());
                main.getEntry().formUlozitHodnotyPole("skladVyrobkoveNormy", "hledat", etHledat);
            } else {
                popisNadpis.setText(root.getContext().getString(R.string.nenalezeno));
                popisNadpis.setTextColor(ContextCompat.getColor(root.getContext(), R.color.smazat));
                Form.show(popisNadpis);
                popisVysledku.setText(Form.getText(etHledat));
                Form.show(popisVysledku);
                etHledat.setText("");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so the progress shows
            // before the query starts.
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }
}
