/*
 * Shows a searchable stock list in a fragment, opened only for a logged-in user whose rights allow
 * the menu item. The sklad, hledat and filter inputs, plus the scanner, Enter key, autocomplete
 * and swipe refresh, all start the same search. Each search snapshots the current inputs into a
 * new skladStavZasob task. The task calls main.getEntry().listSkladStavZasob off the UI thread and
 * then fills the RecyclerView. A tapped row opens SkladZasobDetail with that row's keys.
 */
package com.example.entrymobile.sklad;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SkenKamera;
import com.hj.commonlib.HJ.TabName;

import java.util.List;

public class StavZasobFragment extends Fragment {

    /**
     * Kept as a field so the background task can find the result labels and search field after the
     * view is built.
     */
    private View root = null;
    private MainActivity main;
    /**
     * Shared with each skladStavZasob task, which passes it to its Progress. It stays null if the
     * layout has no swipeContainer.
     */
    private SwipeRefreshLayout swipeLayout = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_sklad_stav_zasob, container, false);
        main = (MainActivity) this.getActivity();
        
        //Nastavení Back stacku pro Home data
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                main.getEntry().navigace.domu();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        // Controls get their listeners only when both checks pass. Otherwise the user sees an
        // alert or is sent to odhlaseni, though the inflated root is still returned.
        if (main.getEntry().isPrihlasen()) {
            if (main.getEntry().prava.getMenu(R.id.nav_sklad_stav_zasob).getZobrazit()) { //přístupná položka, která se zobrazuje
                nastaveni(root);
            } else { // zobrazím že nemá přístup
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }
        } else {
            main.getEntry().navigace.odhlaseni();   //Pokud není přihlášen jdu na login (main aktivity)
        }

        return root;
    }

    /**
     * Nastavení a řízení komponent na vstupní obrazovce fragmentu
     */
    private void nastaveni(View root) {
        AutoCompleteTextView etSklad = root.findViewById(R.id.pole_sklad);
        AutoCompleteTextView etHledat = root.findViewById(R.id.pole_hledat);
        TextView popisNadpis = root.findViewById(R.id.popis_nadpis);
        TextView popisVysledku = root.findViewById(R.id.popis_vysledku);

        Form.hide(popisNadpis);
        Form.hide(popisVysledku);

        // Always false here. It is the initial state handed to Form.setComboBox and copied into
        // skladNacteno.
        final Boolean nacteno = false;
        Form.init(new EditText[]{etSklad, etHledat});
        Form.setAddClearText(etHledat);

        // One-element arrays let the anonymous Runnables below read and change the flag and the
        // list action, since captured locals must be effectively final.
        final Boolean[] skladNacteno = {nacteno};
        final Runnable[] runSkladList = new Runnable[1];

        runSkladList[0] = new Runnable() {
            @Override
            public void run() {
                main.getEntry().listFormHodnotDialog("skladStavZasob", "sklad", getString(R.string.popis_sklad), etSklad, null);
            }
        };

        // seznam skladů se načte až při prvním otevření
        Form.setComboBox(etSklad, nacteno, new Runnable() {
            @Override
            public void run() {
                // On the first open, the list is requested through listObecnyNacist with
                // runSkladList[0] as its last argument, and the flag is set. Every later open runs
                // runSkladList[0] directly without loading again.
                if (!skladNacteno[0]) {
                    main.getEntry().listObecnyNacist("skladStavZasob", "sklad", "SZASOBY", "SKLAD", runSkladList[0]);
                    skladNacteno[0] = true;
                } else {
                    runSkladList[0].run();
                }
            }
        });

        RecyclerView listView = root.findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                // The extras come from fixed columns of the row model: text_2 goes to "sklad",
                // text_1 to "cmat" and text_4 to "zakmat". Their order must match what the list
                // query puts in each text field.
                if (item != null) {
                    Intent intent = new Intent(getContext(), SkladZasobDetail.class);
                    intent.putExtra("sklad", item.getText_2());
                    intent.putExtra("cmat", item.getText_1());
                    intent.putExtra("zakmat", item.getText_4());
                    startActivity(intent);
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {

            }
        }));

        Button buttHledat = root.findViewById(R.id.button_vyhledat);

        Button buttFiltr = root.findViewById(R.id.button_filtr);
        // An empty tag means no filter; every search reads the active filter from this tag.
        buttFiltr.setTag("");
        Form.setText(buttFiltr, getString(R.string.filtr));
        Form.setTag(buttFiltr, "");
        PopupMenu filtrMenu = new PopupMenu(getContext(), buttFiltr);
        filtrMenu.getMenu().add(getString(R.string.bez_filtru));
        Entry entry = main.getEntry();
        TabName tabName = main.getQExt().tabName;
        // The no-filter entry is added first so it stays at the top of the menu handed to
        // listFiltrNacist.
        entry.listFiltrNacist("SZASOBY", filtrMenu, null);

        filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String val = item.getTitle().toString();
                // The no-filter entry maps to "", so the button falls back to its default label
                // and the title gets no suffix. Choosing "X" sets the label and tag to "X" and the
                // title to the stock title plus " - X".
                if (val.equals(getString(R.string.bez_filtru))) {
                    val = "";
                }
                Form.setText(buttFiltr, FC.je(val) ? val : getString(R.string.filtr));
                Form.setTag(buttFiltr, val);
                main.getSupportActionBar().setTitle(getString(R.string.sklad_stav_zasob) + (FC.je(val) ? " - " + val : ""));
                // Unlike the search button, a menu pick runs the query at once without checking
                // that sklad or hledat is filled in.
                new skladStavZasob(listView, Form.getText(etSklad), Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                return false;
            }
        });

        buttFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtrMenu.show();
                return;
            }
        });

        buttHledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sklad = Form.getText(etSklad);
                String hledat = Form.getText(etHledat);
                // A search needs at least one of the two fields. For example, an empty sklad with
                // hledat "123" still runs the query.
                if (FC.neni(sklad) && FC.neni(hledat)) {  //není zadán sklad ani hledaný text
                    Alert.show(getString(R.string.vyplnete_udaje_pro_hledani));
                } else {
                    new skladStavZasob(listView, Form.getText(etSklad), Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                }
            }
        });

        //Ikonka pro skenování kódu
        ImageButton buttQrCode = root.findViewById(R.id.button_qrcode);
        buttQrCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Form.focus(etHledat);
                // A new scanner is built on each tap. Its result replaces the search text and then
                // runs the same path as the search button, including the empty check.
                SkenKamera skenKamera = new SkenKamera(root.getContext());
                skenKamera.setAkceRun(new Runnable() {
                    @Override
                    public void run() {
                        Form.setText(etHledat, skenKamera.getVysledek());
                        buttHledat.callOnClick();
                    }
                });
                skenKamera.show(getString(R.string.naskenovat_carovy_kod_stav));
                return;
            }
        });


        //reakce na tlačítko ENTER
        etHledat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    buttHledat.callOnClick();
                    return true;
                }
                return false;
            }
        });

        //autocomplete
        main.getEntry().listAutoCompleteForm(etHledat, "skladStavZasob", "hledat");
        // Choosing a suggestion searches right away with the chosen text.
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buttHledat.callOnClick();
            }

        });

        etSklad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change of sklad drops the active filter. A non-empty value then starts a
                // search, while clearing the field only resets the filter.
                Form.setText(buttFiltr, getString(R.string.filtr));
                Form.setTag(buttFiltr, "");
                if (s.length() != 0)
                    buttHledat.callOnClick();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeContainer);
        if (swipeLayout != null) swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh repeats the query with the current inputs and skips
                        // the empty-field check.
                        new skladStavZasob(listView, Form.getText(etSklad), Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                    }
                }
        );

    }


    /**
     * An AsyncTask instance can run only once, so each search builds a new one. The inputs are
     * copied at construction, and later edits do not affect a running query.
     */
    private class skladStavZasob extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        private Progress progressDialog = null;
        private String sklad;
        private String hledat;
        private String filtr;
        private RecyclerView listView = null;

        public skladStavZasob(RecyclerView listView, String sklad, String hledat, String filtr) {
            this.sklad = sklad;
            this.hledat = hledat;
            this.filtr = filtr;

            progressDialog = new Progress();
            // Links the progress display to the swipe container, which may be null.
            progressDialog.setSwipeLayout(swipeLayout);

            this.listView = listView;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... array) {
            // The only part that runs off the UI thread. The varargs are ignored because every
            // caller uses execute() without arguments.
            return main.getEntry().listSkladStavZasob(this.sklad, this.hledat, this.filtr);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            this.progressDialog.stav(null, progress[0]);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            // The progress display is closed before the adapter swap.
            this.progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(listView, R.layout.list_item_stavzasob, result);

            // Views are looked up again from the fragment's root, because the task holds only the
            // list view.
            AutoCompleteTextView poleHledat = root.findViewById(R.id.pole_hledat);
            TextView popisNadpis = root.findViewById(R.id.popis_nadpis);
            TextView popisVysledku = root.findViewById(R.id.popis_vysledku);

            // A hit stores the search text under the same "skladStavZasob"/"hledat" keys that
            // listAutoCompleteForm uses for this field.
            if (result.size() > 0) {
                Form.hide(popisNadpis);
                Form.hide(popisVysledku);

                FC.zavritKlavesnici((Activity) root.getContext());
                main.getEntry().formUlozitHodnotyPole("skladStavZasob", "hledat", poleHledat);
            } else {
                // No hit shows the not-found heading in the smazat color, with the searched text
                // beneath it.
                popisNadpis.setText(root.getContext().getString(R.string.nenalezeno));
                popisNadpis.setTextColor(ContextCompat.getColor(root.getContext(), R.color.smazat));
                Form.show(popisNadpis);
                popisVysledku.setText(Form.getText(poleHledat));
                Form.show(popisVysledku);

                // This must come after popisVysledku copies the field text; clearing it first
                // would show an empty searched value.
                poleHledat.setText("");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress is visible for the
            // whole query.
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

}
