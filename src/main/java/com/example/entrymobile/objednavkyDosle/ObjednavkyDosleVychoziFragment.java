/*
 * Shows one tab of a received-order detail, and the layout resource it was built with decides what
 * it does: an items list, a documents list, or a form filled from the detail record. The record
 * comes from the hosting ObjednavkyDosleDetail activity through getResDetail, and nacist reloads
 * only when the record's "doklad" value differs from the one last shown. Lists load on AsyncTasks
 * that show a Progress tied to the swipe layout and then set the RecyclerView adapter. Loading
 * needs a logged-in entry with the menu right visible; when the user is not logged in, the
 * activity is finished and logout navigation runs.
 */
package com.example.entrymobile.objednavkyDosle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.List;

public class ObjednavkyDosleVychoziFragment extends Fragment
{
    private View root = null;
    private MainActivity main = null;
    private ObjednavkyDosleDetail detail = null;

    /**
     * The "doklad" of the record last loaded into this tab; the empty string forces the next
     * nacist to reload.
     */
    private String ID = "";
    private RecyclerView listPolozky = null;
    private RecyclerView listDokumenty = null;
    /**
     * Static, so one value is shared by every instance; onDestroy resets it to 0, and
     * onActivityResult reacts only to this code.
     */
    private static int REQUEST_CODE = 0;
    private SwipeRefreshLayout swipeLayout = null;

    /**
     * Layout resource id that selects which tab variant this fragment is.
     */
    private int layout;

    public ObjednavkyDosleVychoziFragment()
    {
    }

    /**
     * The layout is also written in onSaveInstanceState, because a fragment the framework
     * recreates goes through the no-argument constructor and would otherwise lose it.
     */
    public ObjednavkyDosleVychoziFragment(int layout)
    {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Restores the layout after recreation; the current field value is the fallback if the key
        // is absent.
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        root = inflater.inflate(layout, container, false);
        // Assumes the hosting activity is ObjednavkyDosleDetail; any other host makes this cast
        // throw.
        detail = (ObjednavkyDosleDetail) getActivity();
        if (detail != null)
        {
            // main is fetched only when a detail activity exists, so a non-null main below also
            // implies a non-null detail.
            main = MainActivity.getInstance();
        }

        if (main != null)
        {
            swipeLayout = root.findViewById(R.id.swipeContainer);

            if (main.getEntry().isPrihlasen())
            {
                // Loads only when the menu entry for received orders is allowed to be shown;
                // otherwise an alert is displayed and the tab stays empty.
                if (main.getEntry().prava.getMenu(R.id.nav_manazer_nevykryte_objednavky_dosle).getZobrazit())
                {
                    nacist();
                }
                else
                {
                    Alert.show(getString(R.string.nemate_povoleny_pristup));
                }
            }
            else
            {
                detail.finish();
                main.getEntry().navigace.odhlaseni();
            }
        }
        else
        {
            if (detail != null)
            {
                // With no MainActivity instance, the detail activity is simply closed.
                detail.finish();
                if (main != null)
                {
                    main.getEntry().navigace.odhlaseni();
                }
            }
        }

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The result Intent flags whether the data changed; clearing ID makes nacist
                // reload even though the "doklad" is unchanged.
                boolean aktualizovat = data.getBooleanExtra("nacist", false);
                if (aktualizovat)
                {
                    ID = "";
                    nacist();
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        REQUEST_CODE = 0;
    }

    /**
     * Does nothing unless the detail activity and its record exist. It dispatches on layout to
     * load items, load documents or fill the form, and it skips all work when the record's
     * "doklad" equals ID.
     */
    public void nacist()
    {
        if (detail != null)
        {
            SQLRes resDetail = detail.getResDetail();
            if (resDetail != null)
            {
                String RID = resDetail.getNameStr("doklad", "");
                // Example: ID is "" and RID is "A1", so the tab loads and ID becomes "A1"; calling
                // again with "A1" does nothing until ID is cleared.
                if (!ID.equals(RID))
                {
                    if (layout == R.layout.fragment_objednavky_dosle_polozky)
                    {
                        if (listPolozky == null)
                        {
                            listPolozky = root.findViewById(R.id.listPolozky);
                        }
                        if (listPolozky != null)
                        {
                            // The refresh listener is replaced on each reload so that a swipe
                            // re-fetches the current RID.
                            new polozky(RID).execute();

                            if (swipeLayout != null)
                            {
                                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                {
                                    @Override
                                    public void onRefresh()
                                    {
                                        new polozky(RID).execute();
                                    }
                                });
                            }
                        }
                    }
                    else if (layout == R.layout.fragment_dokumenty)
                    {
                        // The touch listener and the search field are bound only when the list is
                        // first looked up, so repeated nacist calls do not stack listeners.
                        if (listDokumenty == null)
                        {
                            listDokumenty = root.findViewById(R.id.list);
                            if (listDokumenty != null)
                            {

                                listDokumenty.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDokumenty, new RecyclerAdapter.ItemClickListener.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item)
                                    {
                                        if (item != null)
                                        {
                                            // Odkaz se otevře v prohlížeči, jinak se dokument stáhne
                                            String pPriloha = item.getText_3();

                                            if (pPriloha.indexOf("http") == 0 || pPriloha.indexOf("www.") == 0)
                                            {
                                                FC.otevritURL(getContext(), pPriloha);
                                            }
                                            else
                                            {
                                                String nazevSouboru = FC.nazevSouboru(pPriloha);
                                                main.getEntry().stahnoutDokument(item.getId(), nazevSouboru, root);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item)
                                    {

                                    }
                                }));

                                Form.setHledatPole((EditText) root.findViewById(R.id.pole_hledat), listDokumenty);
                            }
                        }
                        if (listDokumenty != null)
                        {
                            new dokumenty(resDetail.getNameStr("doklad", "")).execute();

                            if (swipeLayout != null)
                            {
                                // Captured once as a final local so the refresh listener reloads
                                // the same "doklad" this pass used.
                                final String doklad = resDetail.getNameStr("doklad", "");
                                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                {
                                    @Override
                                    public void onRefresh()
                                    {
                                        new dokumenty(doklad).execute();
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Any other layout is a plain form: the record's fields are mapped into
                        // the R.id.formular view group using the activity's form settings.
                        Form f = new Form(getContext());
                        f.mapDB((ViewGroup) root.findViewById(R.id.formular), resDetail, detail.getFormNastav(), true, true);
                    }

                    // Set after dispatch whichever branch ran, so the same record is not loaded
                    // again by later tab switches.
                    ID = RID;
                }
            }
        }
    }

    /**
     * Loads the order items for one "doklad" on a background thread and puts them into listPolozky
     * with the item row layout.
     */
    private class polozky extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>
    {
        private Progress progressDialog = null;
        private String doklad;

        public polozky(String doklad)
        {
            this.doklad = doklad;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params)
        {
            // The inner call's result is passed to the outer listObjednavkyDoslePolozky overload
            // together with false, and that outer result becomes the adapter data.
            return main.getEntry().listObjednavkyDoslePolozky(main.getEntry().listObjednavkyDoslePolozky(doklad), false);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result)
        {
            super.onPostExecute(result);
            // Closes the progress indicator before the adapter is replaced, including when the
            // list comes back empty.
            progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(listPolozky, R.layout.list_item_objednavky_polozky, result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads the documents attached to the given key with the "OBJ_DOSLE" category and shows them
     * in listDokumenty.
     */
    private class dokumenty extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>
    {
        private Progress progressDialog = null;
        private String klic;

        public dokumenty(String klic)
        {
            this.klic = klic;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params)
        {
            return main.getEntry().listDokumenty(klic, "OBJ_DOSLE");
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result)
        {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(listDokumenty, R.layout.list_item_dokumenty, result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }
}
