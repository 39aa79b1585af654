/*
 * Shows a detail list of received orders or sales records for filters passed in the launching
 * Intent. onCreate closes the screen when there is no MainActivity instance or no logged-in user,
 * and only runs nastaveni when the user may view this menu entry. nastaveni reads the extras,
 * widens period values into full date ranges and sets up the list: sticky headers for sales lines,
 * or tap-through to order detail for orders. It then starts a prehledList task, which queries
 * through the main entry object in the background, binds the rows and fills the totals.
 * Swipe-to-refresh runs a new task with the same filters.
 */
package com.example.entrymobile.manazer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.example.entrymobile.objednavkyDosle.ObjednavkyDosleDetail;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.HeaderItemDecoration;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.RecyclerAdapter.DataModel;
import com.hj.commonlib.HJ.RecyclerAdapter.DataModel.SoucetHodnot;
import com.hj.commonlib.HJ.RecyclerAdapter.ItemClickListener;
import com.hj.commonlib.HJ.RecyclerAdapter.OnSoucetListener;
import com.hj.commonlib.HJ.SQLRes;

import java.util.Calendar;
import java.util.List;

public class ManazerObjednavkyDosleDetail extends AppCompatActivity {
    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView listVysledku = null;
    private AutoCompleteTextView poleHledat = null;
    /**
     * Filter values for the query; they start empty and are overwritten from the Intent extras in
     * nastaveni before any task runs.
     */
    private String prehled = "";
    private String stat = "";
    private String obdobi = "";
    private String datumOd = "";
    private String datumDo = "";
    private String status = "";
    private Activity activity;
    private View root;
    private MainActivity main;

    /**
     * Vytvoření instance
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manazer_objednavky_dosle_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        // The context field is declared further down; the anonymous listeners in nastaveni use it
        // to build Intents and read resources.
        context = this;

        this.main = MainActivity.getInstance();
        // Every later step reaches data through main.getEntry(), so without the main instance the
        // screen closes at once.
        if (this.main == null) {
            zavrit();
            return;
        }

        // Paired with FC.childInstatnceDestroy in onDestroy, so registration lasts for the life of
        // this activity.
        FC.setChildInstatnce(activity);
        root = findViewById(android.R.id.content).getRootView();
        // A logged-in user without the view flag gets an alert and an unconfigured screen; a
        // logged-out user has this screen closed and the logout navigation run.
        if (this.main.getEntry().isPrihlasen()) {
            if (this.main.getEntry().prava.getMenu(R.id.nav_manazer_objednavky_dosle).getZobrazit())
                nastaveni();
            else Alert.show(getString(R.string.nemate_povoleny_pristup));
        } else {
            zavrit();
            this.main.getEntry().navigace.odhlaseni();
        }
    }

    /**
     * Stisk hlavního tlačítka
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the activity, and the item is still handed on to the superclass.
        if (item.getItemId() == android.R.id.home) zavrit();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ukončení instance
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FC.childInstatnceDestroy(activity);
    }

    /**
     * Ukončení formuláře
     */
    public void zavrit() {
        activity.finish();
    }

    private Context context;

    /**
     * Nastavení formuláře
     */
    private void nastaveni() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            prehled = extras.getString("prehled");
            stat = extras.getString("stat");
            obdobi = extras.getString("obdobi");
            datumOd = extras.getString("datum_od");
            datumDo = extras.getString("datum_do");
            status = extras.getString("status", "");

            // Only the orders overview widens periods and uses the received-orders title; any
            // other overview is titled as sales.
            if (prehled.equals("objednavky")) {
                activity.setTitle(getString(R.string.objednavky_dosle));
                // For a yearly period the two year values get first-day and last-day suffixes, so
                // the range runs from the start of the first year to the end of the last year.
                if (obdobi.equals("R")) {
                    datumOd += "-01-01";
                    datumDo += "-12-31";
                } else if (obdobi.equals("M")) {
                    // For a monthly period both values become the first day of their month; the
                    // end date then moves one month ahead and one day back, giving the last day of
                    // the end month, whatever its length.
                    datumOd += "-01";
                    datumDo += "-01";
                    Calendar calDo = FC.addMesic(FC.getCalendar(datumDo, "yyyy-MM-dd"), 1);
                    calDo = FC.addDen(calDo, -1);
                    datumDo = FC.getDatumFormat(calDo, "yyyy-MM-dd");
                }
            } else activity.setTitle(getString(R.string.prodeje));
        }

        // Closes the screen when FC.neni holds for prehled, before any list setup or loading
        // happens.
        if (FC.neni(prehled)) {
            zavrit();
            return;
        }

        listVysledku = root.findViewById(R.id.listVysledku);
        if ((prehled.equals("prodejky_radky") || prehled.equals("prodejky_doklady")) && listVysledku != null) {
            if (prehled.equals("prodejky_radky")) {
                listVysledku.addItemDecoration(new HeaderItemDecoration(listVysledku, context.getResources().getDimensionPixelSize(R.dimen.item_spacing), new HeaderItemDecoration.StickyHeaderInterface() {

                    @Override
                    public int getHeaderPositionForItem(int itemPosition) {
                        // Walks back from the item to the nearest header row and falls back to 0
                        // when none is found. Example: with headers at 0 and 5, item 7 checks 7, 6
                        // and 5, then returns 5.
                        int headerPosition = 0;
                        do {
                            if (this.isHeader(itemPosition)) {
                                headerPosition = itemPosition;
                                break;
                            }
                            itemPosition -= 1;
                        } while (itemPosition >= 0);
                        return headerPosition;
                    }

                    @Override
                    public int getHeaderLayout(int headerPosition) {
                        // Every pinned header uses the same fixed layout, and bindHeaderData fills
                        // nothing into it.
                        return R.layout.list_item_prodejky_hlavicka_fix;
                    }

                    @Override
                    public void bindHeaderData(View header, int headerPosition) {
                    }

                    @Override
                    public boolean isHeader(int itemPosition) {
                        // The adapter is read on each call because it is only set once the task
                        // finishes; before that, for a null item, or when the lookup throws, the
                        // row counts as a non-header.
                        try {
                            final RecyclerAdapter adapter = (RecyclerAdapter) listVysledku.getAdapter();
                            if (adapter != null) {
                                DataModel model = adapter.getItem(itemPosition);
                                if (model != null)
                                    return model.isHlavicka();
                            }
                        } catch (Exception e) { // Skip
                        }
                        return false;
                    }
                }));
            }
        } else if (listVysledku != null) {
            if (prehled.equals("objednavky")) {
                // For orders, a tap opens ObjednavkyDosleDetail with the row id as the "doklad"
                // extra; a long press does nothing.
                listVysledku.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listVysledku, new ItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, RecyclerAdapter adapter, int position, DataModel dataModel) {
                        if (dataModel != null) {
                            Intent intent = new Intent(context, ObjednavkyDosleDetail.class);
                            intent.putExtra("doklad", dataModel.getId());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, DataModel dataModel) {
                    }
                }));
            }
        }

        poleHledat = root.findViewById(R.id.pole_hledat);
        Form.setHledatPole(poleHledat, listVysledku);

        swipeLayout = root.findViewById(R.id.swipeContainer);
        if (swipeLayout != null) {
            // A finished AsyncTask cannot be run again, so each pull-to-refresh creates a new
            // prehledList.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new prehledList().execute();
                }
            });
        }

        // Initial load once the views and listeners are in place.
        new prehledList().execute();
    }

    /**
     * Načtení položek
     */
    private class prehledList extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private String prehled = "";
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private SQLRes res = null;

        /**
         * Vytvoření instance
         */
        public prehledList() {
            super();
            // The overview type is copied when the task is built, while the other filters are read
            // from the outer fields at run time.
            prehled = ManazerObjednavkyDosleDetail.this.prehled;
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        /**
         * Vytvoření instance
         *
         * @param prehled
         */
        public prehledList(String prehled) {
            this.prehled = prehled;
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        /**
         * Získání položek na pozadí
         *
         * @param params
         * @return
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            // rows stays null for any overview other than the three handled here, and that null is
            // what onPostExecute binds.
            List<DataModel> rows = null;
            if (prehled.equals("prodejky_radky") || prehled.equals("prodejky_doklady")) {
                // Sales query: the group filter is sent empty, and the period type and widened
                // date range come from the extras.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("prehled", prehled)
                        .appendQueryParameter("stat", ManazerObjednavkyDosleDetail.this.stat)
                        .appendQueryParameter("druhovaskupina", "")
                        .appendQueryParameter("typobdobi", ManazerObjednavkyDosleDetail.this.obdobi)
                        .appendQueryParameter("obdobiod", ManazerObjednavkyDosleDetail.this.datumOd)
                        .appendQueryParameter("obdobido", ManazerObjednavkyDosleDetail.this.datumDo);
                if (prehled.equals("prodejky_radky")) {
                    // Two-step fetch: the builder call returns an SQLRes kept in res, and the
                    // second overload turns that result into row models. Documents follow the same
                    // pattern.
                    res = ManazerObjednavkyDosleDetail.this.main.getEntry().listCrmRealizaceProdejuProdejky(builder);
                    rows = ManazerObjednavkyDosleDetail.this.main.getEntry().listCrmRealizaceProdejuProdejky(res);
                } else {
                    res = ManazerObjednavkyDosleDetail.this.main.getEntry().listCrmRealizaceProdejuDoklady(builder);
                    rows = ManazerObjednavkyDosleDetail.this.main.getEntry().listCrmRealizaceProdejuDoklady(res);
                }
            } else if (prehled.equals("objednavky")) {
                // Orders query with fixed values (all periods, source "obj", no company, search or
                // filter); dates and status come from the extras, and status defaults to an empty
                // string.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("kodfirmy", "")
                        .appendQueryParameter("obdobi", "*")
                        .appendQueryParameter("hledat", "")
                        .appendQueryParameter("filtr", "")
                        .appendQueryParameter("stat", ManazerObjednavkyDosleDetail.this.stat)
                        .appendQueryParameter("datumod", ManazerObjednavkyDosleDetail.this.datumOd)
                        .appendQueryParameter("datumdo", ManazerObjednavkyDosleDetail.this.datumDo)
                        .appendQueryParameter("status", ManazerObjednavkyDosleDetail.this.status)
                        .appendQueryParameter("zdroj", "obj");
                rows = ManazerObjednavkyDosleDetail.this.main.getEntry().listManazerNevykryteObjednavky(builder);
            }
            return rows;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Dokončení operace na pozadí
         *
         * @param result
         */
        @Override
        protected void onPostExecute(List<DataModel> result) {
            super.onPostExecute(result);
            // The progress indicator is ended before the rows are bound.
            progressDialog.ukoncit();
            // All three overviews use the same item layout; the adapter returned here is the one
            // the totals listener is attached to.
            RecyclerAdapter adapter = RecyclerAdapter.setAdapter(listVysledku, R.layout.list_item_objednavky, result);
            // The listener is added only when the adapter has none, so the adapter never ends up
            // with more than one totals listener.
            if (adapter.getOnSoucetListener() == null) {
                adapter.setOnSoucetListener(new OnSoucetListener() {
                    @Override
                    public void onSoucet(SoucetHodnot soucetHodnot) {
                        // Sum 1 goes to the total with VAT and sum 2 to the total without VAT,
                        // each formatted with its own currency.
                        Form.setText((TextView) root.findViewById(R.id.cena_celkem_s_dph), soucetHodnot.getSoucet_1().numStrFormat(soucetHodnot.getMena_1()));
                        Form.setText((TextView) root.findViewById(R.id.cena_celkem_bez_dph), soucetHodnot.getSoucet_2().numStrFormat(soucetHodnot.getMena_2()));
                        // The foreign-currency box is shown with sum 3 only when
                        // getSoucet_3().neni(Numeric.NULA) holds; otherwise it is hidden.
                        if (soucetHodnot.getSoucet_3().neni(Numeric.NULA)) {
                            Form.setText((TextView) root.findViewById(R.id.cena_celkem_v_mene), soucetHodnot.getSoucet_3().numStrFormat(soucetHodnot.getMena_3()));
                            Form.show((LinearLayout) root.findViewById(R.id.box_celkem_v_mene));
                        } else
                            Form.hide((LinearLayout) root.findViewById(R.id.box_celkem_v_mene));
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the indicator appears before the
            // query starts.
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }
}
