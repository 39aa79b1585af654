/*
 * Lists the manager's running results and routes taps on the rows. The list is loaded through the
 * entry object in a background task and bound with the list_item_prubezne_vysledky layout;
 * swipe-to-refresh repeats the same load. Tapping a row with group id "40" or "50" opens
 * ManazerPrubezneVysledkyDetail for that account, and tapping a row with an empty group id calls
 * skupinaVidet on the adapter.
 */
package com.example.entrymobile.manazer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;

import java.util.List;

public class ManazerPrubezneVysledkyFragment extends MainFragment {

    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // init applies the layout and navigation id. Without access, only the root view is
        // returned, with no list wiring and no load.
        this.init(new Builder().setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_manazer_prubezne_vysledky).setNavId(R.id.nav_manazer_prubezne_vysledky).setCallBackPressed(true)
        );

        // práva
        if (isPristup())
            nastaveni();

        return this.getRoot();
    }

    private void nastaveni() {
        listView = getRoot().findViewById(R.id.listVysledku);
        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, final RecyclerAdapter.DataModel data) {
                if (data != null){
                    // The group id decides the action: "40" and "50" open the detail screen, an
                    // empty id counts as a group row, and any other id is ignored.
                    if (data.getIdSkupiny().equals("40") || data.getIdSkupiny().equals("50")) {
                        Intent intent = new Intent(ManazerPrubezneVysledkyFragment.this.getContext(), ManazerPrubezneVysledkyDetail.class);
                        // These extra keys must match the ones read in
                        // ManazerPrubezneVysledkyDetail.nastaveni; "typ" there becomes SKUPINA.
                        intent.putExtra("ucet", data.getId());
                        intent.putExtra("ucet_popis", data.getPopis());
                        intent.putExtra("typ", data.getIdSkupiny());
                        startActivity(intent);
                    }
                    // zobrazit skupinu
                    else if (data.getIdSkupiny().equals("")){
                        // Calls skupinaVidet with the tapped row's id and the fixed arguments
                        // null, true and false.
                        adapter.skupinaVidet(data.getId(),null,true,false);
                    }
                }

            }
            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position,final RecyclerAdapter.DataModel data ) {

            }
        }));

        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        // The swipe container is optional. Because it is looked up before the first task is
        // created, that task's progress helper receives it.
        if (swipeLayout != null)
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new prubezVysledky().execute(); // načtení
                }
            });

        // zobrazit ihned
        new prubezVysledky().execute(); // načtení

    }

    /**
     * One-shot AsyncTask with no parameters, created anew for every load.
     */
    private class prubezVysledky extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        private Progress progressDialog = null;

        public prubezVysledky() {

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            // Runs off the UI thread.
            return getEntry().listManazerPrubezVysledky();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            progressDialog.stav(null, progress[0]);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> lst) {
            super.onPostExecute(lst);

            // The progress indicator is ended before the adapter is replaced with the new list.
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(listView, R.layout.list_item_prubezne_vysledky, lst, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }

    }

}
