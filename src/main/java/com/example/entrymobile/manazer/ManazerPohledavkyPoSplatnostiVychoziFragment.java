/*
 * Shows one view of overdue receivables inside the parent ManazerPohledavkyPoSplatnostiFragment.
 * The view is picked by the layout id given to the constructor and kept across recreation in the
 * saved state. The parent calls nacist, which builds a key from the parent's state and
 * days-overdue selection and reloads only when that key changes or a reload is forced. For the two
 * chart layouts it creates a ManazerGraf of the matching variant, with both values as query
 * parameters. For the list layout it wires the search field and pull-to-refresh once, then runs
 * the seznamFirem task, which queries in the background and fills the RecyclerView and the total
 * on the UI thread.
 */
package com.example.entrymobile.manazer;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.List;

public class ManazerPohledavkyPoSplatnostiVychoziFragment extends MainFragment {

    private OnChartValueSelectedListener grafClick = null;                                // Event na click grafu
    private ManazerPohledavkyPoSplatnostiFragment fragParent;                             // instance hlavního fragmentu
    private int layout;                                                                   // budu předávat id layoutu
    private final Spinner etKodFirmy = null;                                              // element formuláře
    private boolean nacteno = false;                                                      // Flag, že už jsem načetl vlastní data
    private RecyclerView listVysledku = null;                                             // Element s výsledky
    private SwipeRefreshLayout swipeLayout = null;                                        // nastavení swipovací vlastnosti listu
    private AutoCompleteTextView poleHledat = null;                                       // pole na hledání výrazu
    /**
     * Key of the last loaded selection, in the form state-days; nacist compares it to skip reloads
     * when the parent's selection has not changed.
     */
    private String ID = "";


    /**
     * Used when the system recreates the fragment; layout then stays 0 until onCreateView restores
     * it from the saved state.
     */
    public ManazerPohledavkyPoSplatnostiVychoziFragment() {
        super();
    }

    public ManazerPohledavkyPoSplatnostiVychoziFragment(int layout) {
        super();
        this.layout = layout;
    }

    public ManazerPohledavkyPoSplatnostiVychoziFragment(int layout, OnChartValueSelectedListener grafClick) {
        super();
        this.layout = layout;
        this.grafClick = grafClick;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because a recreated instance comes through the no-arg constructor and would
        // otherwise lose which view it shows.
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved value wins; with no saved entry the value from the constructor is kept.
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(layout)
                .setNavId(R.id.nav_manazer_pohledavky_po_splatnosti)
                .setCallBackPressed(true)
        );
        // nacist reads the selection from this parent, so it must run only after onCreateView has
        // set it; nesting this fragment under any other fragment type fails the cast.
        fragParent = (ManazerPohledavkyPoSplatnostiFragment) getParentFragment();
        if(isPristup()) {
            nastaveni();
        }
        return getRoot();
    }


    // ********************************************************************************************** //
    //                                      5. pøepinací metody                                       //
    // ********************************************************************************************** //


    /**
     *  Metoda, kterou nechám správce layoutu zavolat, kdykoli je třeba nìco obnovit.
     */
    public void nacist(boolean obnovit) {
        // The first call always reloads, whatever the caller passed; later calls honour the
        // argument.
        if(!nacteno) {
            obnovit = true;
            nacteno = true;
        }
        // For state value A and 30 days the key is A-30, so returning to this view with the same
        // selection and obnovit false loads nothing.
        String ID = fragParent.getStat() + "-" + fragParent.getPocetDnuPoSplat();
        if (obnovit || !this.ID.equals(ID)) {
            this.ID = ID;
            // One branch runs per layout id; a layout matching none of the three loads nothing,
            // but the key is still recorded.
            if (layout == R.layout.fragment_manazer_po_splatnosti_obdobi) {
                // Chart variant POHLEDPOSPLAT is built from the same two query parameters as
                // POHLEDPOSPLATFIRMY below. Only the variant differs.
                new ManazerGraf(getRoot(),
                        getMain(),
                        ManazerGraf.POHLEDPOSPLAT,
                        new Uri.Builder()
                                .appendQueryParameter("stat", fragParent.getStat())
                                .appendQueryParameter("pocetdnupospl", fragParent.getPocetDnuPoSplat())
                );
            } else if (layout == R.layout.fragment_manazer_po_splatnosti_firmy) {
                new ManazerGraf(getRoot(),
                        getMain(),
                        ManazerGraf.POHLEDPOSPLATFIRMY,
                        new Uri.Builder()
                                .appendQueryParameter("stat", fragParent.getStat())
                                .appendQueryParameter("pocetdnupospl", fragParent.getPocetDnuPoSplat())
                );
            } else if (layout == R.layout.fragment_vychozi_list) {
                // Views are looked up once and kept, so later reloads reuse them and the listeners
                // below are not attached again.
                if (listVysledku == null) {
                    listVysledku = getRoot().findViewById(R.id.listVysledku);
                }
                if (poleHledat == null) {
                    // The assignment inside the call stores the search field, and filtering is
                    // tied to listVysledku, which is why the list is looked up first.
                    Form.setHledatPole((AutoCompleteTextView) (poleHledat = getRoot().findViewById(R.id.pole_hledat)), listVysledku);
                }
                if (swipeLayout == null) {
                    // If the layout has no swipeContainer, swipeLayout stays null and the lookup
                    // is retried on the next reload.
                    if ((swipeLayout = getRoot().findViewById(R.id.swipeContainer)) != null) {
                        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // Each pull starts a new task instance, since an AsyncTask can be
                                // executed only once.
                                new seznamFirem().execute();
                            }
                        });
                    }
                }
                // Without the list view there is nowhere to show rows, so no query is sent.
                if (listVysledku != null) {
                    new seznamFirem().execute();
                }
            }
        }
    }

    /**
     *  Metoda, pro specialní nastavení fragmentu
     */
    public void nastaveni() {
    }


    // ********************************************************************************************** //
    //                      3. Asynchron metody, které pracujou na pozadí s daty                      //
    // ********************************************************************************************** //

	/**
	 *  Načítá na pozadí seznam firem s pohledávkami po splatnosti.
	 */
	private class seznamFirem extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

		/**
		 * Created per task and bound to the swipe layout, which is null when the layout has none.
		 */
		private Progress progressDialog = null;
		private SQLRes res = null;

		public seznamFirem() {
			// Progress Dialog nastavení
			progressDialog = new Progress();
			progressDialog.setSwipeLayout(swipeLayout);
		}

		@Override
		protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
			// Sends the same state and days as the charts, plus fixed skupina and firmy values
			// passed unchanged.
			Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("stat", fragParent.getStat())
                    .appendQueryParameter("pocetdnupospl", fragParent.getPocetDnuPoSplat())
                    .appendQueryParameter("skupina", "40")
                    .appendQueryParameter("firmy", "1");
			// The raw result is kept in a field so onPostExecute can check isOk on the UI thread;
			// the second call turns that same result into row models for the adapter.
			res = getEntry().listPohledZavazFirmy(builder);
			return getEntry().listPohledZavazFirmy(res);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(List<RecyclerAdapter.DataModel> data) {
			super.onPostExecute(data);
			// The progress indicator is ended before the result check, so it also stops when the
			// query failed.
			progressDialog.ukoncit();
			// On a failed result the list keeps its previous rows and the total is not touched.
			if(res.isOk()) {
				RecyclerAdapter adapter =  RecyclerAdapter.setAdapter(listVysledku, R.layout.list_item_realizace_prodeju, data);
                // The listener is attached only when the adapter has none, so repeated loads keep
                // a single listener.
                if(adapter.getOnSoucetListener() == null) {
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(RecyclerAdapter.DataModel.SoucetHodnot soucet) {
                            // The first summed value is formatted with its currency and written
                            // into the cena_celkem field.
                            Form.setText((TextView)getRoot().findViewById(R.id.cena_celkem), soucet.getSoucet_1().numStrFormat(soucet.getMena_1()));
                        }
                    });
                }
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the message is visible while the
			// query runs.
			progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
		}
	}
}
