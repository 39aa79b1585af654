/*
 * Shows a list headed by the kurzovni_listek_text string and FC.getDatumFormat(), filled off the
 * UI thread and reloadable by a swipe. onCreateView sets the fragment up through the builder, and
 * only when access is granted does nastaveni wire the list, the swipe handler and the first load.
 * Each load builds a fresh kurzovniListek task whose Progress is tied to swipeLayout, so nastaveni
 * must assign that field before any task is created. The background result goes to
 * RecyclerAdapter.setAdapter, replacing what the list shows.
 */
package com.example.entrymobile.manazer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.List;

public class ManazerKurzovniListekFragment extends MainFragment {
    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_kurzovni_listek)
                .setNavId(R.id.nav_manazer_kurzovni_listek)
                .setCallBackPressed(true));

        // Without access nastaveni is skipped, so listView and swipeLayout stay null and nothing
        // loads, but the root view is still returned.
        if(isPristup()) nastaveni();

        return getRoot();
    }

    private void nastaveni() {
        //nadpis
        Form.setText((TextView) getRoot().findViewById(R.id.popis_vysledku), getString(R.string.kurzovni_listek_text) + " " + FC.getDatumFormat());

        //listview
        listView = getRoot().findViewById(R.id.listVysledku);
        // Both callbacks are empty, so taps and long presses on rows do nothing.
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
            }
        }));

        //posun obrazovky
        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        // If the layout has no swipeContainer, no refresh listener is set and later tasks pass a
        // null layout to Progress.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A new task is made on each refresh because an AsyncTask instance can be
                    // executed only once.
                    new kurzovniListek().execute();
                }
            });
        }

        new kurzovniListek().execute();
    }

    private class kurzovniListek extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private Progress progressDialog = null;

        public kurzovniListek() {
            super();

            progressDialog = new Progress();
            // The binding happens at construction, so swipeLayout must already be looked up when
            // the task is created.
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            return getEntry().listManazerKurzovniListek();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.stav(null, values[0]);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> data) {
            super.onPostExecute(data);
            // The progress indicator is ended before the adapter is replaced; data is passed on
            // exactly as returned by listManazerKurzovniListek.
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(listView, R.layout.list_item_kurzovni_listek, data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, taking the string from the root view's
            // context.
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
