/*
 * Serves as one tab of the ObjednavkyVydaneDetail activity, with the tab chosen by the layout
 * resource id given to the constructor. onCreateView inflates that layout and calls nacist when
 * access is granted; otherwise it finishes the host activity. nacist reads the record from
 * getResDetail and, by layout, loads items through polozky, loads documents through dokumenty, or
 * maps the record into a form. ID remembers the last loaded doklad, so repeated calls do no work
 * unless it changed or the layout is the podpis one.
 */
package com.example.entrymobile.objednavkyVydane;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.List;

public class ObjednavkyVydaneVychoziFragment extends MainFragment {

    /**
     * Selects both the inflated view and the branch nacist takes. It survives recreation through
     * the saved-state bundle.
     */
    private int layout;
    private ObjednavkyVydaneDetail detail = null;
    /**
     * RID is the current record's doklad and ID the last one loaded. If doklad reads as empty, RID
     * equals the initial ID, so nothing loads except on the podpis layout.
     */
    private String ID = "", RID = "";
    private RecyclerView list = null, listPolozky = null;
    private SwipeRefreshLayout swipeLayout = null;
    private Form formMap = null;

    /**
     * When the system recreates the fragment through this constructor, layout is 0 until
     * onCreateView restores it from the bundle.
     */
    public ObjednavkyVydaneVychoziFragment() {
    }

    public ObjednavkyVydaneVychoziFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving layout lets an instance rebuilt through the no-argument constructor inflate the
        // same tab.
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);

        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(layout)
                .setNavId(R.id.nav_objednavky_vydane));

        // The host must be an ObjednavkyVydaneDetail, because the result is cast without a check.
        detail = (ObjednavkyVydaneDetail) getActivity();

        if(isPristup()) {
            swipeLayout = getRoot().findViewById(R.id.swipeContainer);
            nacist();
        }
        else if(detail != null) detail.finish();


        return getRoot();
    }

    /**
     * Can be called repeatedly. It returns without work when there is no host detail or when the
     * record is null.
     */
    public void nacist(){

        if (detail != null) {

            SQLRes resDetail = detail.getResDetail();
            if (resDetail == null) return;

            RID = resDetail.getNameStr("doklad", "");

            // For example, two calls with doklad 100 run one polozky task on the items tab, but
            // map the form twice on the podpis tab.
            if (!ID.equals(RID) || layout == R.layout.fragment_objednavky_vydane_podpis) {

                if (layout == R.layout.fragment_objednavky_vydane_polozky) {
                    if (listPolozky == null) listPolozky = getRoot().findViewById(R.id.listPolozky);
                    if(listPolozky != null) {
                        polozky polozky = new polozky(RID);
                        polozky.execute();
                        if (swipeLayout != null) {
                            // The listener reads the RID field when it fires, so a swipe reloads
                            // the current doklad, not the one seen at registration.
                            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    new polozky(RID).execute();
                                }
                            });
                        }
                    }
                }
                else if (layout == R.layout.fragment_dokumenty) {
                    // The list == null guard attaches the touch listener, search field and refresh
                    // listener only once. The execute below still runs on every qualifying call.
                    if (list == null) {
                        list = getRoot().findViewById(R.id.list);
                        if (list != null) {

                            list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list,
                                    new RecyclerAdapter.ItemClickListener.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(View view, RecyclerAdapter adapter, int index, RecyclerAdapter.DataModel data) {

                                            if (data != null) {
                                                String url = data.getText_3();
                                                if (url.indexOf("http") == 0 || url.indexOf("www.") == 0){
                                                    FC.otevritURL(getContext(), url);
                                                }else {
                                                    getEntry().stahnoutDokument(data.getId(), FC.nazevSouboru(url), getRoot());
                                                }
                                            }

                                        }

                                        @Override
                                        public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel data) {

                                        }
                                    }));

                            Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);
                            if (swipeLayout != null) {
                                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        new dokumenty(RID).execute();
                                    }
                                });
                            }
                        }
                    }
                    if (list != null) new dokumenty(RID).execute();
                }
                else {

                    // Every other layout, podpis included, is a form. One Form is created lazily,
                    // and mapDB fills the formular group from the record using the activity's form
                    // settings.
                    if (formMap == null) formMap = new Form(getContext());
                    formMap.mapDB((ViewGroup) getRoot().findViewById(R.id.formular), resDetail, detail.getFormNastav(), true, true);
                }

                // Set only after a branch ran, so the next call with the same doklad skips the
                // load.
                ID = RID;
            }
        }
    }


    private class polozky extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>{

        private Progress progressDialog = null;
        private String doklad;

        public polozky(String doklad) {
            this.doklad = doklad;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {

            // The one-argument overload fetches by doklad. Its result goes into the two-argument
            // overload with false, whose return value feeds the adapter.
            return getEntry().listObjednavkyVydanePolozky(getEntry().listObjednavkyVydanePolozky(doklad), false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(listPolozky, R.layout.list_item_objednavky_polozky, dataModels);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getString(R.string.zjistuji_informace));
        }
    }

    private class dokumenty extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>{

        private Progress progressDialog = null;
        private String klic;

        public dokumenty(String klic) {

            this.klic = klic;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {

            // Documents are requested by doklad together with the fixed OBJ_VYDANE argument.
            return getEntry().listDokumenty(klic, "OBJ_VYDANE");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> data) {
            super.onPostExecute(data);

            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(list, R.layout.list_item_dokumenty, data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
