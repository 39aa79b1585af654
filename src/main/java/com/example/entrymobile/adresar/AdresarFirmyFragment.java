/*
 * Lists company records in a RecyclerView, with a search field, a popup of saved filters and
 * pull-to-refresh. Every trigger starts a new adresarFirmy task: the first load, the search
 * button, Enter, picking a suggestion, choosing a filter and swiping. Each task passes the current
 * search text and the filter name kept in the filter button's tag. The task fetches the list off
 * the UI thread, replaces the adapter and saves the search text. Tapping a row opens
 * AdresarFirmyDetail with that row's id and the ids of all listed rows.
 */
package com.example.entrymobile.adresar;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.List;

public class AdresarFirmyFragment extends MainFragment {
    private AutoCompleteTextView etHledat = null;
    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView listView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.list_filtr_hledat)
                .setNavId(R.id.nav_adresar_firmy)
                .setCallBackPressed(true));
        if (isPristup()) {
            nastaveni();
        }
        return getRoot();
    }

    @SuppressLint("RestrictedApi")
    private void nastaveni() {

        etHledat = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat);
        Form.init(etHledat);
        Form.setAddClearText(etHledat);

        listView = (RecyclerView) getRoot().findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                // Taps that resolve to no model do nothing.
                if (model != null) {
                    Intent i = new Intent(getContext(), AdresarFirmyDetail.class);
                    i.putExtra("kod_firmy", model.getId());
                    // Passing the ids of every listed row lets the detail screen step to the
                    // previous or next record without returning to this list.
                    i.putStringArrayListExtra("zaznamy", RecyclerAdapter.DataModel.getArrayStringID(adapter.getDataItem()));
                    startActivity(i);
                }
            }

            @Override
            public void onLongItemClick(View v, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {

            }
        }));

        Button buttFiltr = (Button) getRoot().findViewById(R.id.button_filtr);
        // The filter name lives in the button's tag, not in its caption; an empty tag means no
        // filter, so the first load runs unfiltered.
        buttFiltr.setTag("");
        Form.setText(buttFiltr, getString(R.string.filtr));
        Form.setTag(buttFiltr, "");
        final PopupMenu filtrMenu = new PopupMenu(getContext(), buttFiltr);
        // The "bez_filtru" entry is added first, then listFiltrNacist fills in the saved filters
        // stored under "FFIRMY".
        filtrMenu.getMenu().add(getString(R.string.bez_filtru));
        getEntry().listFiltrNacist("FFIRMY", filtrMenu, null);
        filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String nazev = item.getTitle().toString();
                // Choosing "bez_filtru" turns into an empty name, so the tag is cleared, the
                // button shows the default "filtr" caption and the title gets no " - name" suffix.
                if (nazev.equals(getString(R.string.bez_filtru))) {
                    nazev = "";
                }
                Form.setText(buttFiltr, FC.je(nazev) ? nazev : getString(R.string.filtr));
                Form.setTag(buttFiltr, nazev);
                setTitle(getString(R.string.menu_adresar_firmy) + (FC.je(nazev) ? " - " + nazev : ""));
                // A filter change searches again at once, using the text already in the search
                // field.
                new adresarFirmy(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                return false;
            }
        });
        buttFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtrMenu.show();
            }
        });

        final Button buttHledat = (Button) getRoot().findViewById(R.id.button_vyhledat);
        buttHledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new adresarFirmy(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
            }
        });
        etHledat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN runs one search per Enter press, and returning true
                // stops the key from reaching the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    buttHledat.callOnClick();
                    return true;
                }
                return false;
            }
        });
        // Suggestions come from the "adresarFirmy"/"hledat" keys, the same keys onPostExecute uses
        // to save the search text; picking a suggestion runs the search right away.
        getEntry().listAutoCompleteForm(etHledat, "adresarFirmy", "hledat");
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buttHledat.callOnClick();
            }
        });

        // First load when the view is built, with the current text and an empty filter tag.
        new adresarFirmy(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();

        swipeLayout = (SwipeRefreshLayout) getRoot().findViewById(R.id.swipeContainer);
        // The layout may have no swipe container, so pull-to-refresh is set up only when one is
        // found.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new adresarFirmy(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class adresarFirmy extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private String hledat = "";
        private String filtr = "";
        private Progress progressDialog = null;

        public adresarFirmy(@NonNull String hledat, @NonNull String filtr) {
            this.hledat = hledat;
            this.filtr = filtr;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... param) {
            // Runs off the UI thread; the list it returns goes straight to onPostExecute.
            return getEntry().listAdresarFirmy(hledat, filtr);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.stav(null, progress[0]);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            // Each run sets a new adapter with the returned list, so the old rows are replaced,
            // not added to.
            RecyclerAdapter.setAdapter(listView, R.layout.list_item_4, result);
            FC.zavritKlavesnici(getActivity());
            // Saves the search text only after a finished search, under the same keys that
            // listAutoCompleteForm reads for suggestions.
            getEntry().formUlozitHodnotyPole("adresarFirmy", "hledat", etHledat);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
