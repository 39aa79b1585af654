/*
 * Lists records for a search text and a filter chosen from a popup menu. The search button, the
 * Enter key, an autocomplete pick, a filter choice, pull-to-refresh and the first setup each start
 * a new pracovniciSeznam task with the current text and the filter held in the button tag. The
 * task maps the fixed filter titles to tokens, fetches the list through getEntry().listPracovnici
 * off the UI thread, then replaces the RecyclerView adapter and stores the search text for
 * autocomplete. Tapping a row opens PracovniciDetail with that row's id and the ids of the whole
 * list.
 */
package com.example.entrymobile.pracovnici;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.RecyclerAdapter.DataModel;

import java.util.List;

public class PracovniciFragment extends MainFragment {
    private  AutoCompleteTextView etHledat = null;

    private SwipeRefreshLayout swipeLayout =null;
    private RecyclerView listView  = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.list_filtr_hledat)
                .setNavId(R.id.nav_pracovnici)
                .setCallBackPressed(true));
        // Without access the views get no listeners and no list is loaded.
        if (isPristup()) nastaveni();
        return getRoot();
    }

    private void nastaveni() {
        etHledat = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat);
        Form.init(etHledat);
        Form.setAddClearText(etHledat);

        listView = (RecyclerView) getRoot().findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView,new RecyclerAdapter.ItemClickListener.OnItemClickListener () {
            @Override public void onItemClick(View view, RecyclerAdapter adapter, int position, DataModel dm) {
                if (dm != null) {
                    Intent i = new Intent(  getContext(), PracovniciDetail.class);
                    i.putExtra("osobni_cislo", dm.getId());
                    // The ids of every row in the current adapter are passed along, so the detail
                    // screen can step through the same result set.
                    i.putStringArrayListExtra("zaznamy", DataModel.getArrayStringID( adapter.getDataItem()));

                    startActivity(i);
                }}
            @Override public void  onLongItemClick(View view, RecyclerAdapter adapter, int position, DataModel dm) {  }
        } ));


        final Button buttFiltr = (Button) getRoot().findViewById(R.id.button_filtr);


        // The button tag holds the chosen filter title, and an empty tag means no filter. The text
        // shows the title, or the default label when there is no filter.
        buttFiltr.setTag("");
        Form.setText(buttFiltr,getString(R.string.filtr));
        Form.setTag(buttFiltr,"");

        final PopupMenu filtrMenu = new PopupMenu(getContext(), buttFiltr);
        filtrMenu.getMenu().add(getString(R.string.bez_filtru));
        filtrMenu.getMenu().add(getString(R.string.menu_osoby));
        filtrMenu.getMenu().add(getString(R.string.menu_kancelare));
        filtrMenu.getMenu().add(getString(R.string.menu_supliky));

        getEntry().listFiltrNacist("ZMATR", filtrMenu, null);

        filtrMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()  {
            public boolean onMenuItemClick(MenuItem item)     {
                String t=item.getTitle().toString();
                // Choosing "no filter" clears the tag and drops the suffix from the screen title.
                if (t.equals(getString(R.string.bez_filtru))) { t = ""; }
                Form.setText(buttFiltr,FC.je(t) ? t : getString(R.string.filtr) );
                Form.setTag(buttFiltr,t);
                setTitle(getString(R.string.menu_pracovnici) + (FC.je(t)? (" - " + t) : "" ));
                new pracovniciSeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                return false;
            }

        });


        buttFiltr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filtrMenu.show(); }
        });

        Button buttHledat = getRoot().findViewById(R.id.button_vyhledat);
        buttHledat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {  new pracovniciSeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute(); }
        });

        etHledat.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs the search. Returning true consumes it, and
                // every other key falls through to normal handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_ENTER)) {
                    buttHledat.callOnClick();
                    return true;
                } return false; }
        });


        getEntry().listAutoCompleteForm(etHledat,"pracovniciSeznam","hledat");
        // Picking a suggestion searches right away, without a separate button press.
        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                buttHledat.callOnClick(); }
        });

        // The first load runs with the field's current text and an empty filter.
        new pracovniciSeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();

        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        // The layout may lack the swipe container. In that case no refresh listener is set and
        // null is passed to the progress helper.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    new pracovniciSeznam(Form.getText(etHledat), Form.getTag(buttFiltr)).execute();
                }
            });
        }

    }


    @SuppressLint("StaticFieldLeak")
    private class pracovniciSeznam extends AsyncTask<String, Integer, List<DataModel>  >
    {

        private Progress progressDialog =null;
        private String hledat;
        private String filtr;

        public pracovniciSeznam( String hledat, String filtr) {
            super();
            this.hledat = hledat;
            this.filtr = filtr;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);


        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {

        // Only the three fixed menu titles become tokens. For example, the menu_kancelare title
        // becomes "#kancelare#", while an empty filter or any other title is passed on unchanged.
        if (filtr.equals(getString(R.string.menu_osoby))) {
            filtr="#osoby#";
        } else
        if (filtr.equals(getString(R.string.menu_kancelare))) {
            filtr="#kancelare#";
        } else
        if (filtr.equals(getString(R.string.menu_supliky))) {
            filtr="#supliky#";
        }

        return getEntry().listPracovnici(hledat, filtr);

        }

        @Override protected void onProgressUpdate(Integer... values) {   super.onProgressUpdate(values); progressDialog.stav(null,values[0]); }

        /**
         * Runs on the UI thread. The new adapter replaces the old list and the keyboard closes.
         * The text is saved under the same "pracovniciSeznam"/"hledat" keys that the autocomplete
         * setup reads.
         */
        @Override protected void onPostExecute(List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(listView,R.layout.list_item_12, result);
            FC.zavritKlavesnici(getActivity());

            getEntry().formUlozitHodnotyPole("pracovniciSeznam","hledat",etHledat);

        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }


}
