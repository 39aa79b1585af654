/*
 * Shows one tab of a CRM opportunity detail, picked by the layout id given to the constructor: the
 * diary, documents, items or evaluation list, or else a form with sales categories. The data come
 * from the current record of the hosting CrmPrilezitostiDetail activity. nacist reads that
 * record's "sys_klic" and "doklad" and starts the AsyncTask for the matching list. Each task shows
 * a progress indicator, queries through getEntry in the background and binds the result to a
 * RecyclerView. The diary and item result sets are kept in static fields, so code outside the
 * fragment can read the tapped row after the click handler positions it. The ID field remembers
 * which record was last loaded, so nacist reloads only when the record key changes or after ID is
 * cleared.
 */
package com.example.entrymobile.crm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Úvodní fragment
 */
public class CrmPrilezitostiVychoziFragment extends MainFragment {

    /**
     * Request code for the diary edit activity; onActivityResult matches on it and onDestroy
     * resets it to 0. Being static, it is shared by every instance of this fragment.
     */
    private static int REQUEST_CODE = 0;

    /**
     * Layout resource id that decides which tab this instance renders. It is saved under "layout"
     * and restored in onCreateView, because a fragment recreated through the no-argument
     * constructor would otherwise start with 0 and fall into the form branch of nacist.
     */
    private int layout = 0;                         // layout fragmentu
    /**
     * Host activity, set in onCreateView; it supplies the current record (getResDetail) and the
     * form settings (getFormNastav).
     */
    private CrmPrilezitostiDetail detail = null;
    /**
     * Static diary result set. It is written by the denik task in the background, positioned by
     * the list click handler and exposed through getResDenik. It is shared across instances and
     * cleared in onDestroy.
     */
    private static SQLRes resDenik = null;          // deník
    private static SQLRes resPolozky = null;        // položky obchodního případu
    /**
     * Key of the record last loaded by nacist. An empty value differs from any non-empty record
     * key, so clearing it makes the next nacist load again.
     */
    private String ID = "";
    private RecyclerView listKategorie = null;      // seznam prodejních kategorií
    private RecyclerView listDokumenty = null;      // seznam dokumentů
    private RecyclerView listDenik = null;          // seznam deníku
    private RecyclerView listPolozky = null;        // seznam položek
    private RecyclerView listVyhodnoceni = null;    // seznam pro výhodnocení zakázky
    private FABMenu fabMenu = null;                 // menu pro hlavní akci tlačitka - přidat
    /**
     * Becomes true once the first diary load has enabled the FAB buttons. Later diary loads skip
     * the code-list query and leave the button set unchanged.
     */
    private Boolean fabMenuNast = false;
    private Spinner etPohyb = null;                 // Typ pohybu - spinner
    private SwipeRefreshLayout swipeLayout = null;

    // Konstruktor
    public CrmPrilezitostiVychoziFragment() {
    }

    /**
     * Used when creating a tab; the layout argument picks the branch taken in nacist.
     */
    public CrmPrilezitostiVychoziFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be restored before init, which inflates it through setLayoutId.
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        // Inicializace
        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(layout)
                .setNavId(R.id.nav_crm_prilezitosti)
        );

        // The host must be a CrmPrilezitostiDetail, otherwise this cast throws ClassCastException.
        detail = (CrmPrilezitostiDetail) getActivity();

        // Without access, the host activity is finished and the lists are never set up, but the
        // root view is still returned to the framework.
        if (isPristup()) {
            // swipe refresh
            swipeLayout = getRoot().findViewById(R.id.swipeContainer);
            // The categories list is looked up only here, so the kategorie task in the form branch
            // of nacist runs only on layouts that contain listKategorie.
            listKategorie = getRoot().findViewById(R.id.listKategorie);
            nacist();
        } else {
            // ukončil bych fragment -- Nemám přístup
            if (detail != null) {
                detail.finish();
            }
        }

        return getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of CrmPrilezitostiDenikUpravit. When the result carries "nacist" =
        // true, ID is cleared so nacist reloads even though the record key has not changed.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("nacist", false)) {
                    ID = "";
                    nacist();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared static result sets and the request code when this fragment goes away,
        // so getResDenik and getResPolozky return null afterwards.
        resDenik = null;
        resPolozky = null;
        REQUEST_CODE = 0;
    }

    // Načtení
    public void nacist() {
        // nacist does nothing until the host exists and has a current record.
        if (detail != null) {
            SQLRes data = detail.getResDetail();
            if (data != null) {
                String doklad = data.getNameStr("doklad", "");
                String RID = data.getNameStr("sys_klic", "");
                // Reloads only for a new key. For example, with ID "" and RID "123" the branch
                // runs and ID becomes "123" at the end, so a second call for the same record does
                // nothing.
                if (!ID.equals(RID)) {
                    if (layout == R.layout.fragment_crm_prilezitosti_denik) {
                        // The view lookup and click listener are set up only on the first load, so
                        // repeated nacist calls do not stack more touch listeners on the list.
                        if (listDenik == null) {
                            listDenik = getRoot().findViewById(R.id.listDenik);
                            if (listDenik != null) {
                                // Nastavení akce po kliknutí na položku seznamu
                                listDenik.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDenik, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                        if (model != null) {
                                            // zobrazit detail
                                            resDenik.position(position);
                                            Intent intent = new Intent(getActivity(), CrmPrilezitostiDenikDetailSlide.class);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                    }
                                }));
                            }
                        }
                        if (listDenik != null) {
                            // Loads now, and sets swipe-to-refresh to rerun the same task with the
                            // RID captured in this call. The listener is replaced on each reload,
                            // so a refresh always uses the latest record.
                            new denik(RID).execute();
                            if (swipeLayout != null) {
                                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        new denik(RID).execute();
                                    }
                                });
                            }
                        }
                    } else if (layout == R.layout.fragment_dokumenty) {
                        if (listDokumenty == null) {
                            listDokumenty = getRoot().findViewById(R.id.list);
                            if (listDokumenty != null) {
                                listDokumenty.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDokumenty, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                        if (model != null) {
                                            String text_1 = model.getText_3();
                                            if (text_1.indexOf("http") == 0 || text_1.indexOf("www.") == 0) {
                                                FC.otevritURL(getContext(), text_1);
                                            } else {
                                                getEntry().stahnoutDokument(model.getId(), FC.nazevSouboru(text_1), getRoot());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                    }
                                }));

                                // Binds the search field on this layout to the documents list.
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), listDokumenty);
                            }
                        }
                        if (listDokumenty != null) {
                            // Documents are fetched by the record's "doklad" value, not by its
                            // sys_klic.
                            new dokumenty(doklad).execute();
                            if (swipeLayout != null) {
                                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        new dokumenty(doklad).execute();
                                    }
                                });
                            }
                        }
                    } else if (layout == R.layout.fragment_crm_prilezitosti_polozky) {
                        if (listPolozky == null) {
                            listPolozky = getRoot().findViewById(R.id.listPolozky);
                            if (listPolozky != null) {
                                // Nastavení akce po kliknutí na položku seznamu
                                listPolozky.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listPolozky, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                        if (model != null) {
                                            // zobrazit detail
                                            resPolozky.position(position);
                                            Intent intent = new Intent(getActivity(), CrmPrilezitostiPolozkyDetailSlide.class);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                                    }
                                }));
                            }
                        }
                        if (listPolozky != null) {
                            new polozky(RID).execute();
                            if (swipeLayout != null) {
                                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        new polozky(RID).execute();
                                    }
                                });
                            }
                        }
                    } else if (layout == R.layout.fragment_crm_prilezitosti_vyhodnoceni) {
                        if (listVyhodnoceni == null) {
                            // The evaluation layout uses its own view with the id listPolozky; it
                            // is held separately from the items list.
                            listVyhodnoceni = getRoot().findViewById(R.id.listPolozky);
                            if (listVyhodnoceni != null) {
                                // pohyb položky
                                etPohyb = getRoot().findViewById(R.id.pole_typ_pohybu);
                                // The four spinner entries are localized strings. vyhodnoceni
                                // compares the selected text with these same strings to choose
                                // both the query and the row layout, so the texts must stay in
                                // step.
                                List<String> polCis = new ArrayList<>();
                                polCis.add(getString(R.string.menu_naklady));
                                polCis.add(getString(R.string.menu_vynosy));
                                polCis.add(getString(R.string.menu_objednavky_dosle));
                                polCis.add(getString(R.string.menu_faktury_vydane));

                                Form.setSpinner(etPohyb, polCis);
                                etPohyb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long idp) {
                                        // The selection is read back as text rather than by
                                        // position, which keeps it matched to the string
                                        // comparisons in vyhodnoceni.
                                        String idVyber = Form.getText(etPohyb);
                                        if (FC.je(idVyber)) {
                                            new vyhodnoceni(idVyber, doklad).execute();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        }
                        if (listVyhodnoceni != null) {
                            // Preselects received orders. The evaluation list itself is loaded
                            // from the spinner's selection listener, not directly here.
                            Form.setText(etPohyb, getString(R.string.menu_objednavky_dosle));

                            swipeLayout = getRoot().findViewById(R.id.swipeContainer);
                            if (swipeLayout != null) {
                                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        // A refresh sets the spinner's current text again instead
                                        // of starting a task directly, so reloading goes through
                                        // the same selection path.
                                        Form.setText(etPohyb, Form.getText(etPohyb));
                                    }
                                });
                            }
                        }
                    } else {
                        // Default tab: maps the record's fields into the formular view using the
                        // host's form settings, then loads the sales categories if the layout has
                        // that list.
                        new Form(getContext()).mapDB(getRoot().findViewById(R.id.formular), data, detail.getFormNastav(), true, true);

                        if (listKategorie != null) {
                            new kategorie(RID).execute();
                        }
                    }
                    // The key is stored right after the tasks are started, not when they finish,
                    // so a repeated call for the same record does not start another load.
                    ID = RID;
                }
            }
        }
    }

    // Editace - přidání / editace
    public void denikUpravit(String ident, String sys_klic) {
        // The FAB menu calls this with its one-letter code and an empty sys_klic. The extras carry
        // the opportunity key as "id", the diary type as "kod_urceni" and the entry key as
        // "sys_klic". The activity is started for a result, so onActivityResult can trigger a
        // reload.
        if (FC.je(ident)) {
            SQLRes resDetail = detail.getResDetail();
            if (resDetail != null) {
                Intent intent = new Intent(getActivity(), CrmPrilezitostiDenikUpravit.class);
                intent.putExtra("id", resDetail.getNameStr("sys_klic", ""));
                intent.putExtra("kod_urceni", ident);
                intent.putExtra("sys_klic", sys_klic);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    // Získání deníku
    public static SQLRes getResDenik() {

        // Null until a diary task has run, and again after onDestroy.
        return resDenik;
    }

    // Získání položek
    public static SQLRes getResPolozky() {

        // Null until an items task has run, and again after onDestroy.
        return resPolozky;
    }

    // Třída fab-menu
    private class FABMenu {

        /**
         * Seven sub-buttons, each tagged with a one-letter code. A button is shown only after
         * aktivni enables it, which happens when its code appears in the code list the denik task
         * fetches.
         */
        private ArrayList<Model> fabLay = new ArrayList<>();
        private FloatingActionButton fabHlavni;
        private FrameLayout fabB = null;
        private Boolean zobrazeno = false;

        // Konstruktor
        public FABMenu() {
            // The backdrop is visible only while the menu is open; tapping it closes the menu.
            fabB = getRoot().findViewById(R.id.fabb);
            fabB.setVisibility(View.GONE);
            fabB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isZobrazeno()) skryt(300);
                }
            });
            fabHlavni = getRoot().findViewById(R.id.fab);
            fabHlavni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Write permission for this menu is checked on every tap. Without it, an alert
                    // is shown and the menu stays closed.
                    if (getEntry().prava.getMenu(R.id.nav_crm_prilezitosti).getZapsat()) {
                        if (isZobrazeno()) skryt(300);
                        else zobrazit(300);
                    } else Alert.show(getString(R.string.nemate_povoleny_pristup));

                }
            });
            fabLay.add(new Model(getRoot().findViewById(R.id.fab1), false, "T"));
            fabLay.add(new Model(getRoot().findViewById(R.id.fab2), false, "E"));
            fabLay.add(new Model(getRoot().findViewById(R.id.fab3), false, "J"));
            fabLay.add(new Model(getRoot().findViewById(R.id.fab4), false, "P"));
            fabLay.add(new Model(getRoot().findViewById(R.id.fab5), false, "V"));
            fabLay.add(new Model(getRoot().findViewById(R.id.fab6), false, "Z"));
            fabLay.add(new Model(getRoot().findViewById(R.id.fab7), false, "O"));
            // Starts collapsed at once (duration 0), so all sub-buttons are hidden before any code
            // is enabled.
            skryt(0);
        }

        // aktivní / neaktivní menu
        public void aktivni(String identMenu, Boolean aktivita){
            // Sets the flag on every model whose code matches exactly. A code with no matching
            // button changes nothing.
            if(fabLay != null) for(Model model: fabLay) if(model.urceni.equals(identMenu)) model.aktivni = aktivita;
        }

        // Zobrazení
        public void zobrazit(int rychlost) {
            zobrazeno = true;
            fabHlavni.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_bila_24dp));
            fabB.setVisibility(View.VISIBLE);
            // Only active buttons are stacked, each 55 dp above the previous one, starting from
            // -10 dp: the first lands at -65 dp, the second at -120 dp and the third at -175 dp,
            // so inactive buttons leave no gaps.
            int px = -10;
            for (final Model model : fabLay) {
                if (model.aktivni) {
                    px = px - 55;
                    // Converts the dp offset to pixels for the current display before animating
                    // upward and fading in.
                    model.fabLay.animate()
                            .translationY(
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px,
                                            getResources().getDisplayMetrics())
                            )
                            .setDuration(rychlost)
                            .alpha(1.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // The button is made visible when the animation starts, so its
                                    // fade-in can be seen.
                                    model.fabLay.setVisibility(View.VISIBLE);
                                }
                            });

                }
            }
        }

        // Skrytí
        public void skryt(int rychlost) {
            zobrazeno = false;
            for (final Model model : fabLay) {
                // Every button, active or not, slides back to 0, fades out and is set GONE when
                // its animation ends; with rychlost 0 this happens at once.
                model.fabLay.animate()
                        .translationY(0)
                        .setDuration(rychlost)
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                model.fabLay.setVisibility(View.GONE);
                            }
                        });

            }
            // Restores the add icon and hides the backdrop right away, without waiting for the
            // animations.
            fabHlavni.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pridat_bily_24dp));
            fabB.setVisibility(View.GONE);
        }


        // Získání zobrazení
        public Boolean isZobrazeno() {

            return zobrazeno;
        }

        // Model
        private class Model {
            /**
             * Holds one sub-button view, whether zobrazit may show it, and the diary type code it
             * passes to denikUpravit.
             */
            private FrameLayout fabLay = null;
            private Boolean aktivni = false;
            private String urceni;

            public Model(FrameLayout fabLay, Boolean aktivni, String urceni) {
                this.fabLay = fabLay;
                this.aktivni = aktivni;
                this.urceni = urceni;
                if (fabLay != null) {
                    fabLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the menu at once, then opens the diary editor for this
                            // button's code if the user has write permission.
                            skryt(0);
                            if (getEntry().prava.getMenu(R.id.nav_crm_prilezitosti).getZapsat()) {
                                denikUpravit(urceni, "");
                            }
                            else Alert.show(getString(R.string.nemate_povoleny_pristup));
                        }
                    });
                }
            }
        }
    }

    // Thread - Deník
    private class denik extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        /**
         * Loads the diary for a record key. On the first run it also fetches the diary type codes
         * that decide which FAB buttons are enabled.
         */
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private String sys_klic;
        private SQLRes resFab = null;

        public denik(String sys_klic) {
            this.sys_klic = sys_klic;
            progressDialog = new com.hj.commonlib.HJ.Progress(getContext());
            progressDialog.setSwipeLayout(swipeLayout);
            // The FAB menu is built lazily, on the thread that creates the first diary task.
            if(fabMenu == null) fabMenu= new FABMenu();
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... data) {
            // nastavení menu
            if(!fabMenuNast){
                // Runs only until the menu has been set up. It fetches the values of column
                // KOD_URCENI from table CTYPDPRIL with no condition or search text.
                resFab =  getMain().getQExt().query("/EMS/list/obecny", new Uri.Builder()
                    .appendQueryParameter("sloupec", "KOD_URCENI")
                    .appendQueryParameter("tabulka", "CTYPDPRIL")
                    .appendQueryParameter("podminka", "")
                    .appendQueryParameter("hledat", "")
                );
            }

            // nastavení deníku
            resDenik = getEntry().listCrmPrilezitostiDenik(sys_klic);
            // Two steps: the raw result set is stored in the static field for the click handler,
            // then the same set is turned into list models.
            return getEntry().listCrmPrilezitostiDenik(resDenik);
        }

        @Override
        protected void onProgressUpdate(Integer... data) {
            super.onProgressUpdate(data);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            // aktivita menu
            if(!fabMenuNast){
                fabMenuNast = true;
                while(resFab.next()){
                    String idMenu = resFab.getNameStr("hodnota", "").toUpperCase();
                    fabMenu.aktivni(resFab.getNameStr("hodnota", "").toUpperCase(), true);
                }
            }

            // Binds the models to the diary list after the progress indicator is closed.
            RecyclerAdapter.setAdapter(listDenik, R.layout.list_item_denik, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress text appears before the
            // query starts.
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    // Thread - Dokument
    private class dokumenty extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private String klic;

        public dokumenty(String klic) {
            this.klic = klic;
            // Unlike the diary task, this progress indicator is created without a context; it is
            // tied to the swipe layout.
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... data) {

            // Documents are requested for the doklad under the "PRILEZIT" type.
            return getEntry().listDokumenty(klic, "PRILEZIT");
        }

        @Override
        protected void onProgressUpdate(Integer... data) {
            super.onProgressUpdate(data);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(listDokumenty, R.layout.list_item_dokumenty, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    // Thread - Položky pro obchodní případ
    private class polozky extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private String klic;

        public polozky(String klic) {
            this.klic = klic;
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... data) {
            // Same two steps as the diary: keep the raw items in the static field for the click
            // handler, then convert them to models.
            resPolozky = getEntry().listCrmPrilezitostiPolozky(klic);
            return getEntry().listCrmPrilezitostiPolozky(resPolozky);
        }

        @Override
        protected void onProgressUpdate(Integer... data) {
            super.onProgressUpdate(data);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            RecyclerAdapter adapter = RecyclerAdapter.setAdapter(listPolozky, R.layout.list_item_polozky, result);
            // A sum listener is attached only when the adapter has none yet. The currency code is
            // read from resPolozky's current row when the list is bound, and the total of the
            // first summed value is formatted with it into cena_celkem.
            if(adapter.getOnSoucetListener() == null) {
                final String mena = resPolozky.getNameStr("kod_meny", "");
                adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                    @Override
                    public void onSoucet(RecyclerAdapter.DataModel.SoucetHodnot soucet) {
                        Form.setText((TextView)getRoot().findViewById(R.id.cena_celkem),soucet.getSoucet_1().numStrFormat(mena));
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress text on the UI thread before the items query.
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    // Thread - Kategorie
    private class kategorie extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private SQLRes resData = null;
        private String sys_klic;

        public kategorie(String sys_klic) {
            this.sys_klic = sys_klic;
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... data) {
            // Categories come back already as models and are shown with the form row layout.
            return getEntry().listCrmPrilezitostiKategorie(sys_klic);
        }

        @Override
        protected void onProgressUpdate(Integer... data) {
            super.onProgressUpdate(data);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            // Binds the categories after the progress indicator is closed.
            RecyclerAdapter.setAdapter(listKategorie, R.layout.list_item_form, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }


    // Thread - Vyhodnocení zakázky
    private class vyhodnoceni extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private String zakazka;
        private String idVyber;

        /**
         * The order key passed in is the record's doklad; idVyber is the spinner text current when
         * the task was created.
         */
        public vyhodnoceni(String idVyber, String zakazka) {
            this.idVyber = idVyber;
            this.zakazka = zakazka;
            progressDialog = new com.hj.commonlib.HJ.Progress();
            progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... data) {
            // Picks the query by comparing idVyber with the same four localized strings the
            // spinner offers. Text that matches none of them returns null, and onPostExecute then
            // leaves the list as it was.
            if (idVyber.equals(getString(R.string.menu_naklady))) {
                return getEntry().listNakladyVynosy(getEntry().listNaklady(zakazka));
            }else if (idVyber.equals(getString(R.string.menu_vynosy))) {
                return getEntry().listNakladyVynosy(getEntry().listVynosy(zakazka));
            }else if (idVyber.equals(getString(R.string.menu_objednavky_dosle))) {
                // Received orders use the order-items query filtered by this order key, then the
                // shared conversion to models.
                return getEntry().listObjednavkyDoslePolozky(
                        getEntry().listObjednavkyDoslePolozkyZakazka(zakazka),
                        true
                );
            }else if (idVyber.equals(getString(R.string.menu_faktury_vydane))) {
                return getEntry().listFakturyVydane(getEntry().listFakturyVydane(zakazka));
            } else {

                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... data) {
            super.onProgressUpdate(data);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();
            if (result != null) {
                // The row layout is chosen by the same string comparison; costs and revenues share
                // one layout.
                int layoutAdapter = 0;
                if (idVyber.equals(getString(R.string.menu_naklady)) || idVyber.equals(getString(R.string.menu_vynosy))) {
                    layoutAdapter = R.layout.list_item_naklady_vynosy;
                }else if (idVyber.equals(getString(R.string.menu_objednavky_dosle))) {
                    layoutAdapter = R.layout.list_item_objednavky_polozky;
                }else if (idVyber.equals(getString(R.string.menu_faktury_vydane))) {
                    layoutAdapter = R.layout.list_item_faktury_vydane;
                }
                // Binds the evaluation results only when the query produced a list.
                RecyclerAdapter.setAdapter(listVyhodnoceni, layoutAdapter, result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress text on the UI thread before the evaluation query.
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
