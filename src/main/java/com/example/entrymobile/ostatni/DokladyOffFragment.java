/*
 * Lists records with a search box, a filter popup and pull-to-refresh, and opens the detail screen
 * for a tapped row. The first setup, the search button, Enter, an autocomplete pick, a filter
 * choice and a swipe all start the same background task with the current search text and the
 * filter held in the button's tag. The task fetches the rows, replaces the list adapter, hides the
 * keyboard and saves the search field under the same keys its autocomplete is loaded from. A
 * tapped row sends its id and the ids of all listed rows to the detail screen.
 */
package com.example.entrymobile.ostatni;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.List;

public class DokladyOffFragment extends MainFragment {
    private RecyclerView listView = null;
    private AutoCompleteTextView etHledat = null;
    private SwipeRefreshLayout swipeLayout = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.list_filtr_hledat)
                .setCallBackPressed(true)
        );
        nastaveni();
        return getRoot();
    }


    private void nastaveni() {
        etHledat =(AutoCompleteTextView)getRoot().findViewById(R.id.pole_hledat);
        Form.init(etHledat);
        Form.setAddClearText(etHledat);

        listView = (RecyclerView) getRoot().findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel polozka) {
                // Nothing opens when there is no item under the tap.
                if (polozka != null) {
                    Intent i = new Intent(getContext(), DokladyOffDetail.class);
                    i.putExtra("id_detailu", polozka.getId());
                    // The ids of every loaded row go along, so the detail screen can step through
                    // this list and shows previous/next only when it holds two or more ids.
                    i.putStringArrayListExtra("zaznamy", RecyclerAdapter.DataModel.getArrayStringID(adapter.getDataItem()));
                    startActivity(i);
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel polozka) {
            }
        }));

        Button buttFiltr =(Button) getRoot().findViewById(R.id.button_filtr);
        // The tag, not the label, is what gets sent as the filter; an empty tag means no filter.
        buttFiltr.setTag("");
        Form.setText(buttFiltr, getString(R.string.filtr));
        Form.setTag(buttFiltr, "");

        final PopupMenu filtrMenu = new PopupMenu(getContext(), buttFiltr);
        // The popup holds a single entry, the no-filter choice.
        filtrMenu.getMenu().add(getString(R.string.bez_filtru));
        filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                String vysledek = menuItem.getTitle().toString();
                // The no-filter title maps to an empty string, which restores the default button
                // label and drops the title suffix; any other title would become both the label
                // and the tag and be appended after " - ".
                if (vysledek.equals(getString(R.string.bez_filtru))) vysledek="";
                Form.setText(buttFiltr, FC.je(vysledek)?vysledek:getString(R.string.filtr));
                Form.setTag(buttFiltr, vysledek);
                setTitle(getString(R.string.menu_doklady_off)+(FC.je(vysledek)?" - "+ vysledek:""));
                new dokladySeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                return false;
            }
        });
        buttFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtrMenu.show();
            }
        });

        final Button buttHledat =(Button) getRoot().findViewById(R.id.button_vyhledat);
        buttHledat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search reads the current text and the filter tag at click time, so a filter
                // chosen earlier still applies.
                new dokladySeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
            }
        });

        etHledat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter on key-down runs the same search as the button; returning true
                    // consumes the key so it has no further effect.
                    buttHledat.callOnClick();

                    return true;
                }
                return false;
            }
        });
        getEntry().listAutoCompleteForm(etHledat,"dokladyOffSeznam", "hledat");
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a suggestion searches at once for the chosen text.
                buttHledat.callOnClick();
            }
        });
        // The first load uses an empty filter and whatever text the field already holds.
        new dokladySeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();

        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        // The swipe container is optional in the layout; without it there is no pull-to-refresh.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new dokladySeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                }
            });
        }


    }
    private class dokladySeznam extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>{
        private String hledat;
        private String filtr;
        private Progress progressDialog=null;

        public dokladySeznam(String hledat, String filtr) {
            this.hledat=hledat;
            this.filtr=filtr;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Runs off the UI thread with the search text and filter captured when the task was
            // created, so later edits do not change a running request.
            return getEntry().listDokladyOff(hledat, filtr);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.stav(null, values[0]);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);
            progressDialog.ukoncit();
            // A new adapter is set on every run, so the list shows only the latest rows.
            RecyclerAdapter.setAdapter(listView, R.layout.list_item_11, dataModels);
            FC.zavritKlavesnici(getActivity());
            // Saving after each completed search lets the autocomplete offer this text later.
            getEntry().formUlozitHodnotyPole("dokladyOffSeznam", "hledat", etHledat);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
