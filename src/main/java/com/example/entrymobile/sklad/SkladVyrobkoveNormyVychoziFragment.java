/*
 * Shows a product's bill of materials in one of two layouts: a nested tree of components or a flat
 * list of spare parts. The layout passed at construction selects the mode, and the layout is kept
 * across recreation. On creation it checks the login and the menu right, and then nacist starts
 * one of two background tasks. Both tasks fetch the product's norm rows from
 * /EMS/sklad/normavyrobku once and cache them on the hosting activity for later loads to reuse.
 * Long-pressing a tree node or a list row copies its name to the clipboard.
 */
package com.example.entrymobile.sklad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;
import com.hj.commonlib.HJ.StromView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

public class SkladVyrobkoveNormyVychoziFragment extends Fragment {

    public static final int IC_NORMA_SLOZKA_ZAVRENA = R.drawable.ic_slozka_zavrena_norma;
    public static final int IC_NORMA_SLOZKA_OTEVRENA = R.drawable.ic_slozka_otevrena_norma;
    public static final int IC_NORMA_SOUBOR = R.drawable.ic_soubor_norma;

    private View root = null;
    private MainActivity main = null;
    private SkladVyrobkoveNormyDetail detail = null;
    /**
     * Product code whose data was last loaded; nacist skips a reload while the host still reports
     * the same product.
     */
    private String ID = "";

    private RecyclerView listNormaNahradniDily = null;
    private SwipeRefreshLayout swipeLayout = null;

    private RelativeLayout stromView = null;
    /**
     * Layout resource id; it also picks the mode in nacist, tree for
     * fragment_sklad_vyrobkove_normy_strom and spare parts for fragment_sklad_norma_nahradni_dily.
     */
    private int layout;

    public SkladVyrobkoveNormyVychoziFragment() {
    }

    public SkladVyrobkoveNormyVychoziFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The no-argument constructor used on recreation leaves layout at 0, so it is saved here
        // and restored in onCreateView before inflating.
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        root = inflater.inflate(layout, container, false);
        detail = (SkladVyrobkoveNormyDetail) getActivity();
        // main is looked up only when the host activity is present, so a missing host leads to the
        // else-if branch that finishes it.
        if (detail != null)
            main = MainActivity.getInstance();
        if (main != null){
            if (main.getEntry().isPrihlasen()){
                // Data loads only with the view right for the product-norms menu; the flag passed
                // is true only for the tree layout, so the spare-parts layout loads later through
                // nacist().
                if (main.getEntry().prava.getMenu(R.id.nav_sklad_vyrobkove_normy).getZobrazit())
                    nacist(layout == R.layout.fragment_sklad_vyrobkove_normy_strom);
                else
                    Alert.show(getString(R.string.nemate_povoleny_pristup));
            }else {
                // When logged out, the detail activity is closed first and then the app-wide
                // logout is started.
                detail.finish();
                main.getEntry().navigace.odhlaseni();
            }
        }else if (detail != null){
            detail.finish();
            if (main != null)
                main.getEntry().navigace.odhlaseni();
        }

        return root;
    }

    public void nacist(boolean zobrazit){
        if (detail != null){
            // An empty product code loads nothing; the ID comparison lets repeated calls, such as
            // on each tab selection, skip work and avoid adding a second tree view.
            if (zobrazit && !detail.getVyrobek().equals("")){
                String vyrobek = detail.getVyrobek();
                if (!ID.equals(vyrobek) && FC.je(vyrobek)){
                    ID = vyrobek;
                    if (layout == R.layout.fragment_sklad_vyrobkove_normy_strom){
                        stromView = root.findViewById(R.id.listVysledku);
                        // The false flag lets the task reuse norm rows already cached on the host
                        // instead of querying again.
                        new nacistNormoStrom(detail.getVyrobek(), false).execute();
                    }else if (layout == R.layout.fragment_sklad_norma_nahradni_dily){
                        // Touch and swipe listeners are attached only the first time, so repeated
                        // loads do not stack handlers.
                        if (listNormaNahradniDily == null){
                            listNormaNahradniDily = root.findViewById(R.id.listPolozky);
                            listNormaNahradniDily.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listNormaNahradniDily, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                }
                                @Override
                                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                    if (model != null){
                                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Long press copies the row name as plain text with no
                                        // label; a plain click does nothing.
                                        clipboard.setPrimaryClip(ClipData.newPlainText(null, model.getNazev()));
                                        Alert.toast(getString(R.string.zkopirovano_do_schranky));
                                    }
                                }
                            }));
                        }
                        if (listNormaNahradniDily != null){
                            if (swipeLayout == null){
                                swipeLayout = root.findViewById(R.id.swipeContainer);
                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            // Pull-to-refresh passes true, which forces a fresh
                                            // server query even when the host already holds cached
                                            // rows.
                                            new skladNormaNahradniDily(detail.getVyrobek(), true).execute();
                                        }
                                    });
                            }
                            // swipeLayout is assigned above before this task is built, so its
                            // constructor can give the progress indicator the swipe layout.
                            new skladNormaNahradniDily(detail.getVyrobek(), false).execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Background load for the spare-parts list: fetch or reuse the norm rows, convert them to list
     * models, then bind them to the RecyclerView.
     */
    private class skladNormaNahradniDily extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private String vyrobek;
        private boolean obnovit;

        public skladNormaNahradniDily(String vyrobek, boolean obnovit) {
            this.vyrobek = vyrobek;
            this.obnovit = obnovit;
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Without a forced refresh, the query still runs when the host has no cached result
            // yet.
            if (!obnovit)
                obnovit = !detail.isResVyrobekNorma();
            if (obnovit)
                detail.setResVyrobekNorma(main.getQExt().query("/EMS/sklad/normavyrobku", new Uri.Builder()
                        .appendQueryParameter("cmat", vyrobek)));

            // The cached result is converted into list models by the Entry helper on the
            // background thread.
            return main.getEntry().listSkladNormaNahradniDily(detail.getResVyrobekNorma());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dataModels) {
            super.onPostExecute(dataModels);

            progressDialog.ukoncit();
            // Binding happens after the progress indicator is closed; each row uses
            // list_item_stavzasob.
            RecyclerAdapter.setAdapter(listNormaNahradniDily, R.layout.list_item_stavzasob, dataModels);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Shortcut that loads in the current mode; it still does nothing while the product matches ID.
     */
    public void nacist(){
        nacist(true);
    }

    /**
     * Background load for the component tree; it shares the query and cache logic of
     * skladNormaNahradniDily but returns the raw result and builds the tree on the UI thread.
     */
    private class nacistNormoStrom extends AsyncTask<String, Integer, SQLRes> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private String vyrobek;
        private boolean obnovit;

        public nacistNormoStrom(String vyrobek, boolean obnovit) {
            this.vyrobek = vyrobek;
            this.obnovit = obnovit;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        @Override
        protected SQLRes doInBackground(String... params) {
            if (!obnovit)
                obnovit = !detail.isResVyrobekNorma();
            if (obnovit)
                detail.setResVyrobekNorma(main.getQExt().query("/EMS/sklad/normavyrobku", new Uri.Builder()
                    .appendQueryParameter("cmat", vyrobek)));

            return detail.getResVyrobekNorma();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(SQLRes res) {
            super.onPostExecute(res);

            try {
                if (res != null){
                    if (res.isOk()){

                        //NODES
                        TreeNode root = TreeNode.root();

                        // Level 1 rows are those whose vyrobek column equals the top product code;
                        // deeper levels are added recursively.
                        postavitNormoStrom(getContext(), res, root, vyrobek, 1);

                        AndroidTreeView tree = new AndroidTreeView(getActivity(), root);
                        stromView.addView(tree.getView());
                        // All nodes are expanded right after the view is attached, so the full
                        // structure is visible without tapping.
                        tree.expandAll();
                        tree.setDefaultAnimation(false);
                        tree.setDefaultNodeLongClickListener((node, value) -> {
                            StromView.Item item = (StromView.Item)value;
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, item.getNazev()));
                            Alert.toast(getString(R.string.zkopirovano_do_schranky));
                            // Returning false leaves the long press unconsumed after the name is
                            // copied.
                            return false;
                        });

                    }else if (res.isUserLoggedOut())
                        main.getEntry().navigace.odhlaseni();
                }else  Alert.toast(getString(R.string.nelze_zobrazit));
            }finally {
                // The finally block closes the progress indicator even if building the tree
                // throws.
                progressDialog.ukoncit();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(root.getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Recursively attaches to root one node per row whose vyrobek equals the given code and whose
     * level equals uroven. Example: rows (vyrobek A, level 1, cmat B) and (vyrobek B, level 2,
     * cmat C) with A and 1 give root→B; recursing with B and 2 then gives B→C.
     */
    public static void postavitNormoStrom(Context context, SQLRes res, TreeNode root, String vyrobek, int uroven){

        // An empty code matches nothing, which also ends the recursion below rows with no material
        // code.
        if (!vyrobek.equals("")){
            for (int i = 0; i < res.getCount(); i++) {
                // The shared cursor is re-positioned on each pass because the recursive call moves
                // it; all reads for a row are done before recursing.
                res.position(i);

                if (res.getNameStr("vyrobek","").equals(vyrobek)){
                    if (res.getNameInteger("level") == uroven){
                        String nazev = res.getNameStr("cmat","");
                        String popis = res.getNameStr("nazev","");
                        String poznamka;

                        if (popis.equals(""))
                            popis = res.getNameStr("specifikace","");
                        if (nazev.equals("")){
                            // Without a material code the name becomes the title and only a differing specification stays in the description
                            poznamka = !res.getNameStr("nazev","").equals(res.getNameStr("specifikace","")) ? res.getNameStr("specifikace","") : "";
                            nazev = popis;
                        }else
                            poznamka = res.getNameStr("nazev","") + FC.ifText(!res.getNameStr("nazev","").equals(res.getNameStr("specifikace","")), res.getNameStr("specifikace","") , "<br>" , "");

                        StromView.Item item = new StromView.Item();
                        item.setNazev(nazev);
                        // The description is HTML-like text ending with the stock locations in
                        // bold, or a bold not-in-stock message when the sklady column is empty.
                        item.setPopis(poznamka + "<br>" + (!res.getNameStr("sklady","").equals("") ? context.getString(R.string.popis_sklad) + ": <b>" + res.getNameStr("sklady","") + "</b>" : "<b>" + context.getString(R.string.neni_skladem) + "</b>"));

                        StromView strom = new StromView(context);
                        strom.setIcSlozkaOtevrena(IC_NORMA_SLOZKA_OTEVRENA);
                        strom.setIcSlozkaZavrena(IC_NORMA_SLOZKA_ZAVRENA);
                        strom.setIcSoubor(IC_NORMA_SOUBOR);
                        TreeNode node = new TreeNode(item).setViewHolder(strom);

                        // Children are built before this node is added to root, so the whole
                        // subtree exists before it is attached.
                        postavitNormoStrom(context, res, node, res.getNameStr("cmat",""), uroven + 1);
                        root.addChild(node);
                    }
                }

            }
        }

    }

}
