/*
 * Shows a searchable, filterable list of CRM records and opens a detail screen for a tapped row.
 * Setup runs only when isPristup allows it. It wires the search field, the filter popup, the
 * search button and pull-to-refresh. Each of these starts a new crmPrilezitosti task with the
 * current search text and the filter held in the filter button's tag. That task loads rows off the
 * main thread, fills the RecyclerView, and then either hides the status labels or shows a
 * not-found message.
 */
package com.example.entrymobile.crm;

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
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.TabName;

import java.util.List;

public class CrmPrilezitostiFragment extends MainFragment {

    /**
     * Kept as a field so each crmPrilezitosti task can hand it to its progress indicator; it stays
     * null until nastaveni looks it up, and stays null for a layout without swipeContainer.
     */
    private SwipeRefreshLayout swipeLayout = null;

    // nastaveni
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // nastaveni
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_crm_prilezitosti)
                .setNavId(R.id.nav_crm_prilezitosti)
                .setCallBackPressed(true)
        );
        // nastaveni pristupu
        if(isPristup()){
            // Without access nothing is wired and the inflated layout is returned as it is.
            nastaveni();
        }
        return getRoot();
    }

    private void nastaveni(){
        AutoCompleteTextView poleHledat = getRoot().findViewById(R.id.pole_hledat);
        TextView popisNadpis = getRoot().findViewById(R.id.popis_nadpis);
        TextView popisVysledku = getRoot().findViewById(R.id.popis_vysledku);
        Form.hide(popisNadpis);
        Form.hide(popisVysledku);
        Form.init(poleHledat);
        Form.setAddClearText(poleHledat);
        final RecyclerView recyclerView = getRoot().findViewById(R.id.listVysledku);
        // listener pro seznam
        recyclerView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(recyclerView, new RecyclerAdapter.ItemClickListener.OnItemClickListener(){

            @Override
            public void onItemClick(View view, RecyclerAdapter recyclerAdapter, int position, RecyclerAdapter.DataModel item) {
                // nacist data
                if(item!=null) {
                    // otevrit detail
                    Intent intent = new Intent(getContext(), CrmPrilezitostiDetail.class);
                    // The detail activity gets the row id under the key sys_klic; taps that yield
                    // a null item are ignored.
                    intent.putExtra("sys_klic", item.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter recyclerAdapter, int position, RecyclerAdapter.DataModel item) {

            }
        }));
        // nastaveni filtru
        final Button buttFiltr = getRoot().findViewById(R.id.button_filtr);
        // An empty tag means no filter; every search passes the tag, not the button text, as
        // filtr.
        buttFiltr.setTag("");
        Form.setText(buttFiltr, getString(R.string.filtr));
        Form.setTag(buttFiltr, "");
        final PopupMenu filtrMenu = new PopupMenu(getContext(), buttFiltr);
        // The no-filter entry is added before listFiltrNacist loads the stored filters, and a
        // click on it is recognised by comparing the title with the same string resource.
        filtrMenu.getMenu().add(getString(R.string.bez_filtru));
        Entry entry = getMain().getEntry();
        TabName tabName = getMain().getQExt().tabName;
        entry.listFiltrNacist("CPRILT", filtrMenu, null);
        // nastaveni filtru ON CLICK
        filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Picking the no-filter entry gives an empty title, so the button falls back to
                // the filtr label, the tag is cleared and the action bar shows only the section
                // name; an entry titled X sets the button text and tag to X and the title to the
                // section name plus " - X".
                String title = item.getTitle().toString();
                title = title.equals(getString(R.string.bez_filtru)) ? "" : title;
                Form.setText(buttFiltr, FC.je(title) ? title : getString(R.string.filtr));
                Form.setTag(buttFiltr, title);
                getMain().getSupportActionBar().setTitle(getString(R.string.menu_crm_prilezitosti)+(FC.je(title) ? " - "+title : ""));
                // spusteni
                new crmPrilezitosti(recyclerView, Form.getText(poleHledat), Form.getTag(buttFiltr)).execute();
                // The search has already started, so the click is simply not reported as consumed.
                return false;
            }
        });
        buttFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtrMenu.show();
            }
        });
        // button hledat
        final Button buttHledat = getRoot().findViewById(R.id.button_vyhledat);
        // Pressing Enter in the search field and picking an autocomplete suggestion both go
        // through callOnClick here, so all three paths start the same search.
        buttHledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // spusteni
                new crmPrilezitosti(recyclerView, Form.getText(poleHledat), Form.getTag(buttFiltr)).execute();
            }
        });
        // pole text pro spusteni enterem
        poleHledat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press runs it once;
                // returning true stops the field from handling that Enter itself.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    buttHledat.callOnClick(); // vyvola spusteni hledani
                    return true;
                }

                return false;
            }
        });
        // pole autocomplete hledat
        getMain().getEntry().listAutoCompleteForm(poleHledat, "crmPrilezitosti", "hledat");
        // listener pri volbe z autocomplete
        poleHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                buttHledat.callOnClick();
            }
        });
        // spusteni
        new crmPrilezitosti(recyclerView, Form.getText(poleHledat), Form.getTag(buttFiltr)).execute();
        // swipe
        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        // Pull-to-refresh repeats the search with the current text and filter.
        if(swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new crmPrilezitosti(recyclerView, Form.getText(poleHledat), Form.getTag(buttFiltr)).execute();
                }
            });
        }
    }

    // ASYNC TASK - vyhledat
    private class crmPrilezitosti extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        /**
         * One instance serves one search; text and filter are captured at construction, so editing
         * the field later does not change a run already started.
         */
        private RecyclerView recyclerView = null;
        private String hledat;
        private String filtr;
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        public crmPrilezitosti(RecyclerView recyclerView, String hledat, String filtr) {
            this.hledat = hledat;
            this.filtr = filtr;
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
            this.recyclerView = recyclerView;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // The varargs given to execute are ignored; the query uses only the captured hledat
            // and filtr.
            return getEntry().listCrmPrilezitosti(hledat, filtr);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> list) {
            super.onPostExecute(list);
            progressDialog.ukoncit();
            // nastavi data
            RecyclerAdapter.setAdapter(recyclerView, R.layout.list_item_crm_prilezitosti, list);
            AutoCompleteTextView poleHledat = getRoot().findViewById(R.id.pole_hledat);
            TextView popisNadpis = getRoot().findViewById(R.id.popis_nadpis);
            TextView popisVysledku = getRoot().findViewById(R.id.popis_vysledku);
            // When rows are found, both labels are hidden, the keyboard is closed and the search
            // text is saved for suggestions; this step casts the root view's context to Activity,
            // so it must be one.
            if(list.size() > 0){
                Form.hide(popisNadpis);
                Form.hide(popisVysledku);
                // zavrit klavesnici
                FC.zavritKlavesnici((Activity)getRoot().getContext());
                getEntry().formUlozitHodnotyPole("crmPrilezitosti", "hledat", poleHledat);
            }else{
                popisNadpis.setText(getRoot().getContext().getString(R.string.nenalezeno));
                popisNadpis.setTextColor(ContextCompat.getColor(getRoot().getContext(), R.color.smazat));
                Form.show(popisNadpis);
                // The searched text is copied into the second label before the field is cleared,
                // so the not-found message still shows what was searched for.
                popisVysledku.setText(Form.getText(poleHledat));
                Form.show(popisVysledku);
                // pole text
                poleHledat.setText("");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progress dialog
            progressDialog.zobrazit(getString(R.string.zjistuji_informace));
        }
    }
}
