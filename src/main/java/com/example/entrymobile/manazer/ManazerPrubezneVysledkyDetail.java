/*
 * Shows the detail list for one account that arrives in the intent extras "ucet", "ucet_popis" and
 * "typ". onCreate first checks that a MainActivity instance exists, that the user is logged in and
 * that the running-results menu item may be shown; only then does nastaveni run. nastaveni wires
 * the search field, the filter popup, the search button and swipe-to-refresh, and each of these
 * starts a new detailUcty task with the current search text and filter tag. The task loads rows
 * through the entry object on a background thread. It then binds them to the RecyclerView and
 * either saves the search text or shows a not-found message.
 */
package com.example.entrymobile.manazer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.List;

/**
 * Started from ManazerPrubezneVysledkyFragment, which puts the three extras read in nastaveni.
 */
public class ManazerPrubezneVysledkyDetail extends AppCompatActivity {

    private Activity activity;
    private Context context;
    /**
     * Content root used for every view lookup, including the lookups in detailUcty.onPostExecute.
     */
    private View root;
    private MainActivity main;
    private SwipeRefreshLayout swipeLayout = null;
    /**
     * UCET and SKUPINA are filled from extras in nastaveni and passed unchanged to every
     * background load; SKUPINA also picks the filter list prefix.
     */
    private String UCET ="";
    private String UCET_POPIS ="";
    private String SKUPINA ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manazer_prubezne_vysledky_detail);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true); // DisplayHomeAsUpEnabled - seznam - šipka zpět

        activity = this;
        context = this;
        // Without a main activity instance there is no entry object to load data through, so the
        // screen closes and returns before any other setup.
        if ((main = MainActivity.getInstance()) == null) {
            zavrit();
            return;
        }

        // Paired with FC.childInstatnceDestroy in onDestroy.
        FC.setChildInstatnce(activity);

        root = findViewById(android.R.id.content).getRootView();

        // A logged-out user gets the screen closed and the logout navigation started. A logged-in
        // user without the display right sees an alert, and nastaveni is never run, so no load
        // happens.
        if (!main.getEntry().isPrihlasen()) {
            zavrit();
            main.getEntry().navigace.odhlaseni();

        } else {
            if (main.getEntry().prava.getMenu(R.id.nav_manazer_prubezne_vysledky).getZobrazit())
                nastaveni();
            else
                Alert.show(getString(R.string.nemate_povoleny_pristup));

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow finishes the activity, and the item is still passed on to the
            // superclass.
            zavrit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FC.childInstatnceDestroy(activity);
    }


    public void zavrit() {
        activity.finish();
    }


    /**
     * Reads the extras, builds the controls and starts the first load; it runs only after the
     * login and permission checks in onCreate.
     */
    private void nastaveni() {
        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their empty defaults, and the check below then closes the
        // screen.
        if (extras != null) {
            this.UCET = extras.getString("ucet");
            this.UCET_POPIS = extras.getString("ucet_popis");
            this.SKUPINA = extras.getString("typ");
        }

        // Account and group are both passed to the load call; the description is optional and only
        // affects the title.
        if (FC.neni(this.UCET) || FC.neni(this.SKUPINA)){
            zavrit();
            return;
        }

        // The description is appended through FC.ifText with " - " as the separator text.
        getSupportActionBar().setTitle(UCET+ FC.ifText(UCET_POPIS," - ","")); // nadpis

        AutoCompleteTextView etHledat = root.findViewById(R.id.pole_hledat);
        final TextView popisNadpis = root.findViewById(R.id.popis_nadpis);
        final TextView popisVysledku = root.findViewById(R.id.popis_vysledku);

        // Both labels stay hidden until a load returns no rows.
        Form.hide(popisNadpis);
        Form.hide(popisVysledku);

        // init pole - automaticky text
        Form.init(etHledat);
        Form.setAddClearText(etHledat);


        final RecyclerView recyclerView = root.findViewById(R.id.listVysledku);
        recyclerView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(recyclerView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, final RecyclerAdapter.DataModel data) {

            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, final RecyclerAdapter.DataModel data) {
            }
        }));

        // filtr ucty
        final Button buttFiltr = root.findViewById(R.id.button_filtr);
        // The button's tag holds the active filter, and every reload reads it with Form.getTag; an
        // empty tag means no filter.
        buttFiltr.setTag("");
        Form.setText(buttFiltr,getString(R.string.filtr));
        Form.setTag(buttFiltr,"");
        final PopupMenu filtrMenu = new PopupMenu(this.context, buttFiltr);
        // The first entry is the no-filter item; its title is mapped back to an empty filter in
        // the click handler.
        filtrMenu.getMenu().add(getString(R.string.bez_filtru));
        // generování menů
        if (SKUPINA.equals("40"))
            main.getEntry().listFiltrNacist("UDENH", filtrMenu,null); // načítání číselníků začínající UDENH
        else
            main.getEntry().listFiltrNacist("UDENZ", filtrMenu,null); // načítání číselníků začínající UDENZ

        // volba z menu - zobrazit jen vybraný filtr
        filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Matching is done on the item title. Picking the no-filter entry clears both the
                // tag and the caption back to the default filter text, while any other title
                // becomes both the caption and the tag.
                String zobrazit = item.getTitle().toString();
                if(zobrazit.equals(getString(R.string.bez_filtru)))
                    zobrazit = "";
                Form.setText(buttFiltr, FC.je(zobrazit) ? zobrazit : getString(R.string.filtr));
                Form.setTag(buttFiltr,zobrazit);

                new detailUcty(recyclerView, Form.getText(etHledat),Form.getTag(buttFiltr)).execute(); // načtení
                // Returning false reports the click as not consumed; the reload has already been
                // started by then.
                return false;
            }
        });

        // zobrazit filtrMenu
        buttFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtrMenu.show();
            }
        });

        // event - vyhledat
        final Button buttHledat = root.findViewById(R.id.button_vyhledat);
        buttHledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new detailUcty(recyclerView, Form.getText(etHledat),Form.getTag(buttFiltr)).execute(); // načtení
            }
        });

        // event - pole ENTER
        etHledat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // Only the ENTER key-down starts a search, so the matching key-up does not start a
                // second one.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // Delegating to the button keeps a single search path for the key, the
                    // suggestion pick and the button.
                    buttHledat.callOnClick();
                    return true;
                }
                return false;
            }
        });

        // naplnit automatické doplňování
        main.getEntry().listAutoCompleteForm(etHledat,"manazerPrubezneVysledkyDetail","hledat");

        // klik na položku vyhledávání
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buttHledat.callOnClick();
            }
        });

        // The first load runs with the field's current text and an empty filter. It is created
        // before swipeLayout is looked up, so its progress helper receives null.
        new detailUcty(recyclerView, Form.getText(etHledat),Form.getTag(buttFiltr)).execute(); // načtení

        swipeLayout = root.findViewById(R.id.swipeContainer);
        // The swipe container is optional in the layout. A refresh reuses the current search text
        // and filter tag.
        if (swipeLayout != null)
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new detailUcty(recyclerView, Form.getText(etHledat),Form.getTag(buttFiltr)).execute(); // načtení
                }
            });

    }

    /**
     * One-shot AsyncTask, so a new instance is created for every load. The search text and filter
     * are captured in the constructor, which means edits made while it runs do not affect that
     * load.
     */
    private class detailUcty extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        private RecyclerView recyclerView = null;
        private String hledat = "";
        private String filtr = "";

        private Progress progressDialog = null;

        public detailUcty(RecyclerView recyclerView, String hledat, String filtr) {

            this.hledat = hledat;
            this.filtr = filtr;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);

            this.recyclerView = recyclerView;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            // Runs off the UI thread and reads the outer UCET and SKUPINA fields.
            return main.getEntry().manazerPrubezneVysledkyVypisUctu(UCET, SKUPINA, hledat, filtr);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> lst) {
            super.onPostExecute(lst);

            // The progress indicator is ended before the list is bound, whatever the result.
            progressDialog.ukoncit();

            // Each load replaces the adapter with a new one built from this result.
            RecyclerAdapter.setAdapter(this.recyclerView, R.layout.list_item_prubezne_vysledky_detail, lst);

            AutoCompleteTextView etHledat = root.findViewById(R.id.pole_hledat);
            final TextView popisNadpis = root.findViewById(R.id.popis_nadpis);
            final TextView popisVysledku = root.findViewById(R.id.popis_vysledku);
            // With rows found, the labels are hidden, the keyboard is closed and the search text
            // is stored for future suggestions.
            if (lst.size() > 0) {
                // schovat popis
                Form.hide(popisNadpis);
                Form.hide(popisVysledku);
                // skrýt klavesnici
                FC.zavritKlavesnici(activity);
                // uložit editnute pole
                main.getEntry().formUlozitHodnotyPole("manazerPrubezneVysledkyDetail", "hledat", etHledat);
            } else {
                // With no rows, a not-found heading in the smazat colour and the searched text are
                // shown. The field is then cleared, so the next reload searches without text
                // unless the user types again.
                popisNadpis.setText(getString(R.string.nenalezeno));
                popisNadpis.setTextColor(ContextCompat.getColor(root.getContext(), R.color.smazat));
                Form.show(popisNadpis);
                popisVysledku.setText(Form.getText(etHledat));
                Form.show(popisVysledku);

                etHledat.setText(""); // smazat formulář
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the indicator is visible for the
            // whole load.
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }

    }


}
