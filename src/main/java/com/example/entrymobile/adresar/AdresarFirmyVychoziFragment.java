/*
 * Shows one tab of a company's detail screen, picked by the layout resource given to the
 * constructor: either a form filled from the detail record, or a list of related rows such as
 * documents, bank accounts, branches, groups, persons, categories, deal discounts or movements of
 * a chosen type. The host AdresarFirmyDetail activity supplies the record, and nacist reads its
 * company code. When that code differs from the one last loaded, nacist wires the list once and
 * starts the matching AsyncTask. Each task fetches rows through getEntry() off the main thread,
 * then hands them to RecyclerAdapter.setAdapter while a Progress tied to the swipe layout is
 * shown.
 */
package com.example.entrymobile.adresar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.example.entrymobile.crm.CrmPrilezitostiDetail;
import com.example.entrymobile.objednavkyDosle.ObjednavkyDosleDetail;
import com.example.entrymobile.objednavkyVydane.ObjednavkyVydaneDetail;
import com.google.android.material.textfield.TextInputLayout;
import com.hj.commonlib.HJ.DateBox;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.RecyclerAdapter.DataModel;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose whole behaviour is chosen by the layout field. It works only inside an
 * AdresarFirmyDetail activity, because onCreateView casts getActivity() to that class and nacist
 * reads the company record from it. The movements layout adds a type spinner, date and status
 * filters remembered per type in preferences, and a bottom panel of totals.
 */
public class AdresarFirmyVychoziFragment extends MainFragment {

    /**
     * Layout resource id of this tab. nacist compares it with R.layout constants to pick a branch,
     * and any id not matched there falls into the form-mapping branch, which expects a container
     * with id formular.
     */
    private int        layout;
    /**
     * Host activity, cast once in onCreateView. While it is null, or while it has no detail
     * record, nacist does nothing.
     */
    private AdresarFirmyDetail detail = null;
    /**
     * Company code that was loaded last. nacist skips all work while it equals RID, and setting it
     * back to "" makes the next nacist reload even for the same company.
     */
    private String     ID          = "";
    /**
     * Company code read from the detail record at the start of each nacist. The swipe-refresh
     * listeners read this field when they fire, so a refresh loads the current company rather than
     * the one present when the listener was attached.
     */
    private String     RID         = "";

    /**
     * List shared by all list-type tabs. It being null also marks that the one-time wiring in
     * nacist (click listener, search field, refresh listener) has not run yet.
     */
    private RecyclerView        list   = null;
    private SwipeRefreshLayout  swipeLayout     = null;
    /**
     * Movement type spinner, present only on the movements layout. Its text is the key the pohyby
     * task branches on and the suffix of the per-type preference keys for dates and status.
     */
    private Spinner             etPohyb         = null;
    /**
     * Filter widgets of the movements tab. The panel and the status box start hidden, and
     * pohyby.onPostExecute shows the panel only for types that use a date range and the status box
     * only for menu_prodej_objednavky.
     */
    private TextInputLayout     boxStatus       = null;
    private AutoCompleteTextView etStatus       = null;
    private AutoCompleteTextView etObdobiOd     = null;
    private AutoCompleteTextView etObdobiDo     = null;
    private LinearLayout         filtrPanel     = null;

    /**
     * Form mapper created on first use by the form branch of nacist and reused on later loads of
     * another company.
     */
    private Form    formMap = null;
    /**
     * Bottom totals panel with two label and amount pairs. pohyby.onPostExecute fills the labels,
     * picks which boxes are visible and installs a sum listener on the adapter that writes the
     * amounts.
     */
    private LinearLayout     spodniPanel  = null;
    private LinearLayout     celkemBox1   = null;
    private LinearLayout     celkemBox2   = null;
    private TextView         celkemPopis1 = null;
    private TextView         celkemPopis2 = null;
    private TextView         celkemCena1  = null;
    private TextView         celkemCena2  = null;

    /**
     * Request code that onActivityResult matches against. It is static, so every instance of this
     * fragment shares one value, and onDestroy sets it back to 0.
     */
    private static int REQUEST_CODE = 0;

    /**
     * Used when the system recreates the fragment. layout then stays 0 until onCreateView reads it
     * back from the saved state.
     */
    public AdresarFirmyVychoziFragment() {
    }

    /**
     * Takes the layout resource that decides which tab this instance shows.
     */
    public AdresarFirmyVychoziFragment(int layout) {
        this.layout  = layout;
    }

    /**
     * Saves layout so that an instance recreated with the no-arg constructor shows the same tab.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layout", layout);
    }

    /**
     * Restores layout, inflates it through init, takes the host activity and either loads data or
     * closes the host when access is denied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before init, because init receives layout as the layout to inflate. With
        // no saved state, the value from the constructor is kept.
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        init(new Builder().setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState).setLayoutId(layout)
                            .setNavId(R.id.nav_adresar_firmy)
                        );

        // Assumes the host is AdresarFirmyDetail. nacist later relies on it for the record and for
        // the form settings.
        detail = (AdresarFirmyDetail)getActivity();

        // Without access the host activity is finished and nothing is loaded, but the inflated
        // root is still returned.
        if (isPristup()) {
            // May be null on layouts without a swipeContainer. Every later use checks for null,
            // and the tasks pass it as it is to Progress.
            swipeLayout = (SwipeRefreshLayout)getRoot().findViewById(R.id.swipeContainer);

            // First load. Later loads come from onActivityResult, swipe refresh, the spinner, the
            // date boxes and the status dialog.
            nacist();
        } else {
            if (detail != null) detail.finish();
        }

        return  getRoot();
    }

    /**
     * Reloads only when the request code matches, the result is RESULT_OK and the returned intent
     * carries the boolean extra nacist set to true. Any other result leaves the shown data as it
     * is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK))
            {
                if (data.getBooleanExtra("nacist", false)) {
                    // Clearing ID is required, because nacist returns early when the company code
                    // is unchanged, and here the company is usually the same.
                    ID = "";
                    nacist();
                }
            }
    }

    /**
     * Besides the usual teardown, this resets the shared static request code.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        REQUEST_CODE = 0;
    }

    /**
     * Loads the tab for the host's current record. The company code comes from column kod_firmy
     * into RID. Nothing happens when that code equals ID, the code already loaded, so calling this
     * again for the same record costs nothing. A record without kod_firmy gives "", which equals
     * the initial ID of "", so such a record is never loaded. On a new code the branch for the
     * layout runs, doing one-time wiring when list is still null, then a fetch, and finally ID
     * takes the new code.
     */
    public void nacist() {
        SQLRes resDetail = null;

        if (detail != null) {
            resDetail = detail.getResDetail();
            if (resDetail != null) {
                RID = resDetail.getNameStr("kod_firmy", "");

                // Compared with equals, so a code that is equal but a different String object is
                // still treated as already loaded.
                if (!ID.equals(RID)) {
                    if (layout == R.layout.fragment_dokumenty) {
                        // Wiring runs once per fragment, because list stays non-null afterwards.
                        // Later calls for another company only start a new fetch.
                        if (list == null) {
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            if (list != null) {
                                list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerAdapter adapter, int position, DataModel data) {
                                        if (data != null) {
                                            String url = data.getText_3();

                                            // indexOf(...) == 0 means the text begins with the
                                            // prefix. A URL that merely contains http later in the
                                            // text takes the download path.
                                            if ((url.indexOf("http") == 0) || (url.indexOf("www.") == 0)) {
                                                FC.otevritURL(getContext(), url);
                                            } else {
                                                getEntry().stahnoutDokument(data.getId(), FC.nazevSouboru(url), getRoot());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, DataModel data) {

                                    }
                                }));

                                // Binds the layout's search field to the list. The same call is
                                // repeated in every list branch.
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            // Reads the RID field at refresh time, so a refresh
                                            // after a company change uses the new code.
                                            new dokumenty(RID).execute();
                                        }
                                    });
                            }
                        }

                        // Runs for each new company code, both right after the first wiring and on
                        // later calls.
                        if (list != null) new dokumenty(RID).execute();
                    } else if (layout == R.layout.fragment_adresar_firmy_bankovni_ucty) {
                        if (list == null) {
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            if (list != null) {
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new bankovniUcty(RID).execute();
                                        }
                                    });
                            }
                        }

                        if (list != null) new bankovniUcty(RID).execute();
                    } else if (layout == R.layout.fragment_adresar_firmy_pobocky) {
                        if (list == null)  {
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            if (list != null) {
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new pobocky(RID).execute();
                                        }
                                    });
                            }
                        }
                        if (list != null) new pobocky(RID).execute();
                    } else if (layout == R.layout.fragment_adresar_firmy_skupiny) {
                        if (list == null) {
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            if (list != null) {
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new skupiny(RID).execute();
                                        }
                                    });
                            }
                        }
                        if (list != null) new skupiny(RID).execute();
                    } else if (layout == R.layout.fragment_adresar_firmy_osoby) {
                        if (list == null) {
                            // In this branch the click listener is added before the null check,
                            // unlike the other branches.
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            // A click opens the person detail with the row id as id_osoby and, as
                            // zaznamy, the ids of every row currently held by the adapter, not
                            // only the clicked one.
                            list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerAdapter adapter, int position, DataModel data) {
                                    if (data != null) {
                                        Intent intent = new Intent(getContext(), AdresarFirmyOsobyDetail.class);

                                        intent.putExtra("id_osoby", data.getId()); // id
                                        intent.putStringArrayListExtra("zaznamy", RecyclerAdapter.DataModel.getArrayStringID(adapter.getDataItem()));

                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, DataModel data) {

                                }
                            }));

                            if (list != null) {
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new osoby(RID).execute();
                                        }
                                    });
                            }
                        }

                        if (list != null) new osoby(RID).execute();
                    } else if (layout == R.layout.fragment_adresar_firmy_pohyby) {
                        if (list == null) {
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            if (list != null) {
                                etPohyb = (Spinner) getRoot().findViewById(R.id.pole_typ_pohybu);

                                // Three groups, each led by its group title prefixed with "*". The
                                // pohyby task compares the spinner text with these same strings,
                                // so a title item matches no branch and yields an empty list.
                                List<String> pohyby = new ArrayList<>();

                                pohyby.add("*" + getString(R.string.menu_ucetnictvi));
                                pohyby.add(getString(R.string.menu_ucetnictvi_pohledavky));
                                pohyby.add(getString(R.string.menu_ucetnictvi_pohledavky_strediska));
                                pohyby.add(getString(R.string.menu_ucetnictvi_zavazky));
                                pohyby.add(getString(R.string.menu_ucetnictvi_denik));
                                pohyby.add(getString(R.string.menu_ucetnictvi_saldo));

                                pohyby.add("*" + getString(R.string.menu_prodej));
                                pohyby.add(getString(R.string.menu_prodej_nabidky));
                                pohyby.add(getString(R.string.menu_prodej_objednavky));
                                pohyby.add(getString(R.string.menu_prodej_prodejky));
                                pohyby.add(getString(R.string.menu_prodej_faktury));
                                pohyby.add(getString(R.string.menu_prodej_vydejky));
                                pohyby.add(getString(R.string.menu_prodej_prilezitosti));

                                pohyby.add("*" + getString(R.string.menu_nakup));
                                pohyby.add(getString(R.string.menu_nakup_objednavky));
                                pohyby.add(getString(R.string.menu_nakup_prijemky));
                                pohyby.add(getString(R.string.menu_nakup_faktury));

                                Form.setSpinner(etPohyb, pohyby);

                                // Fires when the user or code changes the selected type. It
                                // restores that type's stored filters and then reloads.
                                etPohyb.setOnItemSelectedListener(new Spinner.OnItemSelectedListener (){
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                                        final String pohyb = Form.getText(etPohyb);

                                        if (FC.je(pohyb))
                                            {
                                                // Writes the type text into the view of the selected
                                                // row.
                                                Form.setText((TextView) view, pohyb);

                                                // Each type keeps its own date range and status
                                                // under keys of the form prefix plus type text.
                                                // Picking type B after setting dates on type A
                                                // therefore shows B's own stored dates, or empty
                                                // fields when none are stored.
                                                Form.setText(etObdobiOd, getEntry().getPref("adrfrmydetpohobdod" + pohyb, ""));
                                                Form.setText(etObdobiDo, getEntry().getPref("adrfrmydetpohobddo" + pohyb, ""));
                                                // When no status is stored for the type, the "select
                                                // all" text is shown, which the task turns into an
                                                // empty status filter.
                                                Form.setText(etStatus, getEntry().getPref("adrfrmydetpohstatus" + pohyb, getString(R.string.popis_vyber_vse)));
                                                // The filters are set on the fields before the task
                                                // is created, because the task reads the field texts
                                                // when it runs.
                                                new pohyby(RID, pohyb).execute();
                                            }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                                filtrPanel = (LinearLayout) getRoot().findViewById(R.id.box_filtr);
                                boxStatus = (TextInputLayout) getRoot().findViewById(R.id.box_status);
                                etStatus = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_status);
                                etObdobiOd = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_obdobi_od);
                                etObdobiDo = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_obdobi_do);

                                // Filters start hidden. pohyby.onPostExecute shows them once the
                                // first result for a type that uses them arrives.
                                Form.hide(filtrPanel);
                                Form.hide(boxStatus);

                                Form.setText(etStatus, getString(R.string.popis_vyber_vse));
                                Form.setText(etObdobiOd, "");
                                Form.setText(etObdobiDo, "");

                                // One listener serves both date fields and tells them apart by
                                // view id. It stores the picked date under the key for that field
                                // and the current type, then reloads. Nothing happens when FC.je
                                // rejects the type text.
                                DateBox.OnSelectListener onSelect =  new DateBox.OnSelectListener() {
                                    @Override
                                    public void onSelect(String datum, View view) {
                                        final String pohyb = Form.getText(etPohyb);

                                        if (FC.je(pohyb)) {
                                            if (view.getId() == R.id.pole_obdobi_od) getEntry().setPref("adrfrmydetpohobdod" + pohyb, datum);
                                            else if (view.getId() == R.id.pole_obdobi_do) getEntry().setPref("adrfrmydetpohobddo" + pohyb, datum);

                                            new pohyby(RID, pohyb).execute();
                                        }
                                    }
                                };

                                Form.setDateBox(etObdobiOd, false, onSelect);
                                Form.setDateBox(etObdobiDo, false, onSelect);

                                // Five status codes, each with its label and a display text of the
                                // form code = label, offered in the status dialog.
                                final List<DataModel> dataModelsStatus = new ArrayList<>();

                                dataModelsStatus.add(new DataModel("O", getString(R.string.popis_status_o), "O = " + getString(R.string.popis_status_o)));
                                dataModelsStatus.add(new DataModel("U", getString(R.string.popis_status_u), "U = " + getString(R.string.popis_status_u)));
                                dataModelsStatus.add(new DataModel("V", getString(R.string.popis_status_v), "V = " + getString(R.string.popis_status_v)));
                                dataModelsStatus.add(new DataModel("C", getString(R.string.popis_status_c), "C = " + getString(R.string.popis_status_c)));
                                dataModelsStatus.add(new DataModel("N", getString(R.string.popis_status_n), "N = " + getString(R.string.popis_status_n)));

                                // Tapping the status field opens a list dialog over etStatus.
                                // After a choice, the callback stores the field's text and
                                // reloads.
                                Form.setComboBox(etStatus, false, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        getEntry().listHodnotDialog(getString(R.string.popis_status), etStatus, dataModelsStatus, true, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads the movement type from etPohyb, not the
                                                // status. The type keys the stored status the same
                                                // way the selection listener reads it, and it also
                                                // selects the task.
                                                final String status = Form.getText(etPohyb);

                                                if (FC.je(status)) {
                                                    // Stores the status text as it now stands in
                                                    // etStatus, under the current type.
                                                    getEntry().setPref("adrfrmydetpohstatus" + status, Form.getText(etStatus));

                                                    new pohyby(RID, status).execute();
                                                }
                                            }
                                        });
                                    } });


                                // Only three types open a detail on click, each with its own extra
                                // key: sys_klic for opportunities, doklad for received orders and
                                // id_detailu for issued orders. Clicks on rows of other types do
                                // nothing.
                                list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerAdapter adapter, int position, DataModel data) {
                                        if (data != null) {
                                            final String pohyb = Form.getText(etPohyb);

                                            if (FC.je(pohyb)) {
                                                if (pohyb.equals(getString(R.string.menu_prodej_prilezitosti))) {
                                                    Intent intent = new Intent(getContext(), CrmPrilezitostiDetail.class);

                                                    intent.putExtra("sys_klic", data.getId());

                                                    startActivity(intent);
                                                } else if (pohyb.equals(getString(R.string.menu_prodej_objednavky))) {
                                                    Intent intent = new Intent(getContext(), ObjednavkyDosleDetail.class);

                                                    intent.putExtra("doklad", data.getId());

                                                    startActivity(intent);
                                                } else if (pohyb.equals(getString(R.string.menu_nakup_objednavky))) {
                                                    Intent intent = new Intent(getContext(), ObjednavkyVydaneDetail.class);

                                                    intent.putExtra("id_detailu", data.getId());

                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, DataModel data) {

                                    }
                                }));

                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                // A refresh reloads the type currently shown in the spinner, with
                                // the current filter texts.
                                if (this.swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            final String pohyb = Form.getText(etPohyb);

                                            if (FC.je(pohyb))
                                                new pohyby(RID, pohyb).execute();
                                        }
                                    });
                            }

                            // These lookups sit outside the inner null check but inside the
                            // one-time block. So the totals widgets are found and hidden once,
                            // even when the layout has no list.
                            spodniPanel = (LinearLayout) getRoot().findViewById(R.id.spodniPanel);

                            Form.hide(spodniPanel);

                            celkemBox1 = (LinearLayout) getRoot().findViewById(R.id.cena_celkem_box_1);
                            celkemBox2 = (LinearLayout) getRoot().findViewById(R.id.cena_celkem_box_2);

                            Form.hide(celkemBox1);
                            Form.hide(celkemBox2);

                            celkemPopis1 = (TextView) getRoot().findViewById(R.id.cena_celkem_popis_1);
                            celkemPopis2 = (TextView) getRoot().findViewById(R.id.cena_celkem_popis_2);
                            celkemCena1 = (TextView) getRoot().findViewById(R.id.cena_celkem_1);
                            celkemCena2 = (TextView) getRoot().findViewById(R.id.cena_celkem_2);
                        }

                        // Chooses the type to show from the preference
                        // adresar_firmy_detail_pohyby, falling back to menu_ucetnictvi_pohledavky.
                        // Only when the spinner already shows that type does this start the load
                        // itself. Otherwise only the spinner text is set here.
                        if (list != null) {
                            String pohyb = getEntry().getPref("adresar_firmy_detail_pohyby", getString(R.string.menu_ucetnictvi_pohledavky));

                            if (!pohyb.equals(Form.getText(etPohyb))) {
                                Form.setText(etPohyb, pohyb);
                            } else {
                                pohyb = Form.getText(etPohyb);

                                if (FC.je(pohyb)) new pohyby(RID, pohyb).execute();
                            }
                        }
                    } else if (layout == R.layout.fragment_adresar_firmy_kategorie) {
                        if (list == null) {
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            if (list != null) {
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new kategorie(RID).execute();
                                        }
                                    });
                            }
                        }
                        if (list != null) new kategorie(RID).execute();
                    } else if (layout == R.layout.fragment_adresar_firmy_dealslevy) {
                        if (list == null) {
                            list = (RecyclerView) getRoot().findViewById(R.id.list);

                            if (list != null) {
                                Form.setHledatPole((AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), list);

                                if (swipeLayout != null)
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new dealslevy(RID).execute();
                                        }
                                    });
                            }
                        }
                        if (list != null) new dealslevy(RID).execute();
                    } else {
                        // Any layout not handled above is treated as a form: the record's values
                        // are mapped into the container with id formular.
                        if (formMap == null)  {
                            formMap = new Form(getContext());
                        }

                        // Takes the field settings from the host activity and the values from the
                        // same record that supplied RID.
                        formMap.mapDB((ViewGroup) getRoot().findViewById(R.id.formular), resDetail, detail.getFormNastav(), true, true);
                    }

                    // Set only after a branch has run. Until ID is cleared again, later calls for
                    // this record do nothing.
                    ID = RID;
                }
            }
        }
    }

    /**
     * Loads branches of kodFirmy. The inner call takes the company code, and its result is handed
     * to a second overload that returns the rows, shown with list_item_4. The bank account, group,
     * person, category and deal-discount tasks follow the same two-step shape.
     */
    private class pobocky extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String kodFirmy;

        public pobocky(String kodFirmy) {
            this.kodFirmy = kodFirmy;

            // A new Progress is built for each task instance, bound to the swipe layout, shown in
            // onPreExecute and ended in onPostExecute.
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            // The parameter array of execute is ignored. Everything comes from the constructor
            // argument.
            return getEntry().listAdresarFirmyPobocky(getEntry().listAdresarFirmyPobocky(kodFirmy));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            // The progress is ended before the adapter is set, on the main thread.
            progressDialog.ukoncit();

            // Replaces the list content with the result, using the row layout for this tab.
            RecyclerAdapter.setAdapter(list, R.layout.list_item_4, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads groups of kodFirmy with the same two-step call and shows them with list_item_5.
     */
    private class skupiny extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String kodFirmy;

        public skupiny(String kodFirmy) {
            this.kodFirmy = kodFirmy;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            return getEntry().listAdresarFirmySkupiny(getEntry().listAdresarFirmySkupiny(kodFirmy));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(list, R.layout.list_item_5, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads persons of kodFirmy with the same two-step call and shows them with list_item_5. Their
     * ids also feed the zaznamy extra passed on item click.
     */
    private class osoby extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String kodFirmy;

        public osoby(String kodFirmy) {
            this.kodFirmy = kodFirmy;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            return getEntry().listAdresarFirmyOsoby(getEntry().listAdresarFirmyOsoby(kodFirmy));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(list, R.layout.list_item_5, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads documents for the given key with the fixed argument FIRMY in a single call. The rows
     * carry in text 3 the location the click handler reads.
     */
    private class dokumenty extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String klic;

        public dokumenty(String klic) {
            this.klic = klic;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            return getEntry().listDokumenty(klic, "FIRMY");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(list, R.layout.list_item_dokumenty, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads bank accounts of kodFirmy with the two-step call and shows them with list_item_5.
     */
    private class bankovniUcty extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String kodFirmy;

        public bankovniUcty(String kodFirmy) {
            this.kodFirmy = kodFirmy;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            return getEntry().listAdresarFirmyBankUcty(getEntry().listAdresarFirmyBankUcty(kodFirmy));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(list, R.layout.list_item_5, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads categories of kodFirmy with the two-step call and shows them with list_item_5.
     */
    private class kategorie extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String kodFirmy;

        public kategorie(String kodFirmy) {
            this.kodFirmy = kodFirmy;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            return getEntry().listAdresarFirmyKategorie(getEntry().listAdresarFirmyKategorie(kodFirmy));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(list, R.layout.list_item_5, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads deal discounts of kodFirmy with the two-step call. Unlike the other simple tabs, it
     * shows them with list_item_8.
     */
    private class dealslevy extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String kodFirmy;

        public dealslevy(String kodFirmy) {
            this.kodFirmy = kodFirmy;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            return getEntry().listAdresarFirmyDealSlevy(getEntry().listAdresarFirmyDealSlevy(kodFirmy));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            RecyclerAdapter.setAdapter(list, R.layout.list_item_8, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads the movements of one type for kodFirmy, then sets the filter visibility, the list and
     * the totals panel to fit that type. doInBackground picks both the query and the row layout
     * from the type text. onPostExecute reads that choice, remembers the type in preferences and
     * configures the totals.
     */
    private class pohyby extends AsyncTask<String, Integer, List<DataModel> > {
        private Progress progressDialog = null;
        private String kodFirmy;
        private String pohyb;
        /**
         * Written in doInBackground and read in onPostExecute, where AsyncTask makes the value
         * visible. The default stays when no type matches.
         */
        private int    idLayout = R.layout.list_item_5;

        public pohyby(String kodFirmy, String pohyb) {
            this.kodFirmy = kodFirmy;
            this.pohyb   = pohyb;

            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        /**
         * Texts are read through the view's context, which stays when the user leaves the detail
         * before the load ends; the fragment's own getString throws once it is detached.
         */
        private String getString(int resId) {
            return getRoot().getContext().getString(resId);
        }

        @Override
        protected List<DataModel>  doInBackground(String... params) {
            // The type text is compared with each menu string in turn, resolved through the helper
            // above, and the first match decides both query and row layout.
            if (pohyb.equals(getString(R.string.menu_ucetnictvi_pohledavky))) {
                idLayout = R.layout.list_item_prubezne_vysledky_detail;

                // Receivables and liabilities both use the account listing, with "40" and "50"
                // respectively, an empty document type, false and no date range. The invoice types
                // below pass "F", true and the date filters.
                return getEntry().manazerPrubezneVysledkyVypisUctu("40", kodFirmy, "", false, "", "");
            } else if (pohyb.equals(getString(R.string.menu_ucetnictvi_pohledavky_strediska))) {
                idLayout = R.layout.list_item_6;

                return getEntry().manazerPrubezneVysledkyVypisUctuSteriska("40", kodFirmy);
            } else if (pohyb.equals(getString(R.string.menu_ucetnictvi_zavazky))) {
                idLayout = R.layout.list_item_prubezne_vysledky_detail;

                return getEntry().manazerPrubezneVysledkyVypisUctu("50", kodFirmy, "", false, "", "");
            } else if (pohyb.equals(getString(R.string.menu_ucetnictvi_denik))) {
                idLayout = R.layout.list_item_naklady_vynosy;

                // The journal uses the two-step call with the company and the date range. Each
                // date field text goes through FC.getDateSQL before it is sent.
                return getEntry().listNakladyVynosy(getEntry().listNakladyVynosy(kodFirmy, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo))));
            } else if (pohyb.equals(getString(R.string.menu_ucetnictvi_saldo))) {
                idLayout = R.layout.list_item_7;

                return getEntry().manazerPrubezneVysledkyVypisUctuPohledZavaz(kodFirmy);
            } else if (pohyb.equals(getString(R.string.menu_prodej_prilezitosti))) {
                idLayout = R.layout.list_item_crm_prilezitosti;

                return getEntry().listCrmPrilezitosti("", "", kodFirmy, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo)));
            } else if (pohyb.equals(getString(R.string.menu_prodej_prodejky))) {
                idLayout = R.layout.list_item_objednavky;

                // Sales receipts are queried through named parameters built with Uri.Builder, with
                // period type D and the date range.
                Uri.Builder uri = new Uri.Builder()
                        .appendQueryParameter("prehled",    "prodejky_doklady")
                        .appendQueryParameter("firma",      kodFirmy)
                        .appendQueryParameter("typobdobi",  "D")
                        .appendQueryParameter("obdobiod",   FC.getDateSQL(Form.getText(etObdobiOd)))
                        .appendQueryParameter("obdobido",   FC.getDateSQL(Form.getText(etObdobiDo)));

                return getEntry().listCrmRealizaceProdejuDoklady(getEntry().listCrmRealizaceProdejuDoklady(uri));
            } else if (pohyb.equals(getString(R.string.menu_prodej_objednavky))) {
                idLayout = R.layout.list_item_objednavky;

                // The status shown as "select all" is sent as an empty status. Any other text in
                // the field is sent as it stands.
                String status = Form.getText(etStatus);

                if (status.equals(getString(R.string.popis_vyber_vse))) status = "";

                // Received orders take the date range and status. Row series, search and filter
                // are sent empty, and obdobi is sent as "*".
                Uri.Builder uri = new Uri.Builder().appendQueryParameter("kodfirmy",       kodFirmy)
                        .appendQueryParameter("kodrady",        "")
                        .appendQueryParameter("obdobi",         "*")
                        .appendQueryParameter("hledat", "")
                        .appendQueryParameter("filtr",          "")
                        .appendQueryParameter("datumod",        FC.getDateSQL(Form.getText(etObdobiOd)))
                        .appendQueryParameter("datumdo",        FC.getDateSQL(Form.getText(etObdobiDo)))
                        .appendQueryParameter("status",         status)
                        .appendQueryParameter("paramdathlav",   "A")
                ;

                return getEntry().listManazerNevykryteObjednavky(uri);
            } else if (pohyb.equals(getString(R.string.menu_prodej_nabidky))) {
                idLayout = R.layout.list_item_objednavky;

                return getEntry().listNabidky("", "", kodFirmy, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo)));
            } else if (pohyb.equals(getString(R.string.menu_prodej_faktury))) {
                // Sales invoices reuse the account listing with "40", and purchase invoices below
                // use "50", both filtered by type F and the date range.
                idLayout = R.layout.list_item_prubezne_vysledky_detail;

                return getEntry().manazerPrubezneVysledkyVypisUctu("40", kodFirmy, "F", true, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo)));
            } else if (pohyb.equals(getString(R.string.menu_prodej_vydejky))) {
                idLayout = R.layout.list_item_objednavky;

                return getEntry().listVydejky("", "", kodFirmy, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo)));
            } else if (pohyb.equals(getString(R.string.menu_nakup_prijemky))) {
                idLayout = R.layout.list_item_objednavky;

                return getEntry().listPrijemky("", "", kodFirmy, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo)));
            } else if (pohyb.equals(getString(R.string.menu_nakup_objednavky))) {
                idLayout = R.layout.list_item_objednavky;

                return getEntry().listObjednavkyVydane("", "", kodFirmy, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo)));
            } else if (pohyb.equals(getString(R.string.menu_nakup_faktury))) {
                idLayout = R.layout.list_item_prubezne_vysledky_detail;

                return getEntry().manazerPrubezneVysledkyVypisUctu("50", kodFirmy, "F", true, FC.getDateSQL(Form.getText(etObdobiOd)), FC.getDateSQL(Form.getText(etObdobiDo)));
            }

            // Reached for the "*" group titles and any text matching no branch. onPostExecute then
            // shows an empty list with list_item_5.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<DataModel>  result) {
            super.onPostExecute(result);
            progressDialog.ukoncit();

            // Computed before the preference is rewritten below, and it defaults to the task's own
            // type. For example, with stored type A and this task for type B, the value is true,
            // so the totals listener is replaced even when the adapter already has one. With
            // nothing stored it is false.
            boolean zmenaRezimu = !pohyb.equals(getEntry().getPref("adresar_firmy_detail_pohyby", pohyb));
            List<DataModel> data = result;

            // Only a non-null result makes this type the remembered one, which nacist restores. A
            // null result is shown as an empty list without changing the stored type.
            if (data != null) getEntry().setPref("adresar_firmy_detail_pohyby", pohyb);
            else data = new ArrayList<>();

            // These ten types filter by date, so the filter panel is shown. The status box is
            // shown only for received orders. The other types hide both.
            if (   pohyb.equals(getString(R.string.menu_ucetnictvi_denik))
                || pohyb.equals(getString(R.string.menu_prodej_nabidky))
                || pohyb.equals(getString(R.string.menu_prodej_objednavky))
                || pohyb.equals(getString(R.string.menu_prodej_prodejky))
                || pohyb.equals(getString(R.string.menu_prodej_faktury))
                || pohyb.equals(getString(R.string.menu_nakup_faktury))
                || pohyb.equals(getString(R.string.menu_prodej_vydejky))
                || pohyb.equals(getString(R.string.menu_prodej_prilezitosti))
                || pohyb.equals(getString(R.string.menu_nakup_objednavky))
                || pohyb.equals(getString(R.string.menu_nakup_prijemky))
                    ) {
                Form.show(filtrPanel);

                if (pohyb.equals(getString(R.string.menu_prodej_objednavky)))  Form.show(boxStatus);
                else                                                           Form.hide(boxStatus);
            } else {
                Form.hide(filtrPanel);
                Form.hide(boxStatus);
            }

            // The row layout comes from doInBackground. The returned adapter is used for the
            // totals listener below.
            RecyclerAdapter adapter = RecyclerAdapter.setAdapter(list, idLayout, data);

            // The type decides which sums go into the panel. For receivables, liabilities and both
            // invoice kinds, amount 1 is sum 3, labelled as debt, and amount 2 is sum 2, labelled
            // as total. Each amount is formatted with the currency of the same index. In every
            // branch the listener and labels are set only when the adapter has no listener yet or
            // the type has just changed.
            if (   pohyb.equals(getString(R.string.menu_ucetnictvi_pohledavky))
                || pohyb.equals(getString(R.string.menu_ucetnictvi_pohledavky_strediska))
                || pohyb.equals(getString(R.string.menu_ucetnictvi_zavazky))
                || pohyb.equals(getString(R.string.menu_prodej_faktury))
                || pohyb.equals(getString(R.string.menu_nakup_faktury))
                    ) {
                // Pohledavky
                // Zavazky
                // Faktury
                if ((adapter.getOnSoucetListener() == null) || zmenaRezimu) {
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(DataModel.SoucetHodnot soucetHodnot) {
                            Form.setText(celkemCena1, soucetHodnot.getSoucet_3().numStrFormat(soucetHodnot.getMena_3()));
                            Form.setText(celkemCena2, soucetHodnot.getSoucet_2().numStrFormat(soucetHodnot.getMena_2()));
                        }
                    });

                    Form.setText(celkemPopis1, FC.capitalize(getString(R.string.popis_dluh)));
                    Form.setText(celkemPopis2, getString(R.string.popis_celkem));

                    Form.show(celkemBox1);
                    Form.show(celkemBox2);
                    Form.show(spodniPanel);
                }
            } else if (pohyb.equals(getString(R.string.menu_ucetnictvi_denik))) {
                //  Denik
                if ((adapter.getOnSoucetListener() == null) || zmenaRezimu) {
                    // Journal: amount 1 is sum 2, labelled as the VAT base, and amount 2 is sum 1,
                    // labelled as total.
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(DataModel.SoucetHodnot soucetHodnot) {
                            Form.setText(celkemCena1, soucetHodnot.getSoucet_2().numStrFormat(soucetHodnot.getMena_2()));
                            Form.setText(celkemCena2, soucetHodnot.getSoucet_1().numStrFormat(soucetHodnot.getMena_1()));
                        }
                    });

                    Form.setText(celkemPopis1, FC.capitalize(getString(R.string.popis_zaklad_dph)));
                    Form.setText(celkemPopis2, getString(R.string.popis_celkem));

                    Form.show(celkemBox1);
                    Form.show(celkemBox2);
                    Form.show(spodniPanel);
                }
            } else if (pohyb.equals(getString(R.string.menu_ucetnictvi_saldo))) {
                //  Saldo
                if ((adapter.getOnSoucetListener() == null) || zmenaRezimu) {
                    // Balance uses only the second box, filled with sum 2. The first box is
                    // hidden.
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(DataModel.SoucetHodnot soucetHodnot) {
                            Form.setText(celkemCena2, soucetHodnot.getSoucet_2().numStrFormat(soucetHodnot.getMena_2()));
                        }
                    });

                    Form.setText(celkemPopis2, getString(R.string.popis_saldo));

                    Form.hide(celkemBox1);
                    Form.show(celkemBox2);
                    Form.show(spodniPanel);
                }
            } else if ( pohyb.equals(getString(R.string.menu_prodej_prodejky))
                      || pohyb.equals(getString(R.string.menu_prodej_objednavky))
                      || pohyb.equals(getString(R.string.menu_prodej_nabidky))
                      || pohyb.equals(getString(R.string.menu_prodej_vydejky))
                    ) {
                // Prodej
                if ((adapter.getOnSoucetListener() == null) || zmenaRezimu) {
                    // Sales documents show sum 2 as the amount without VAT and sum 1 as the amount
                    // with VAT.
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(DataModel.SoucetHodnot soucetHodnot) {
                            Form.setText(celkemCena1, soucetHodnot.getSoucet_2().numStrFormat(soucetHodnot.getMena_2()));
                            Form.setText(celkemCena2, soucetHodnot.getSoucet_1().numStrFormat(soucetHodnot.getMena_1()));
                        }
                    });

                    Form.setText(celkemPopis1, getString(R.string.popis_bez_dph));
                    Form.setText(celkemPopis2, getString(R.string.popis_s_dph));

                    Form.show(celkemBox1);
                    Form.show(celkemBox2);
                    Form.show(spodniPanel);
                }
            } else if (pohyb.equals(getString(R.string.menu_nakup_prijemky))) {
                // Nakup
                if ((adapter.getOnSoucetListener() == null) || zmenaRezimu) {
                    // Goods receipts use only the second box, filled with sum 1 and labelled as
                    // without VAT.
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(DataModel.SoucetHodnot soucetHodnot) {
                            Form.setText(celkemCena2, soucetHodnot.getSoucet_1().numStrFormat(soucetHodnot.getMena_1()));
                        }
                    });

                    Form.setText(celkemPopis2, getString(R.string.popis_bez_dph));

                    Form.hide(celkemBox1);
                    Form.show(celkemBox2);
                    Form.show(spodniPanel);
                }
            }  else if (pohyb.equals(getString(R.string.menu_nakup_objednavky))) {
                //  Nakup
                if ((adapter.getOnSoucetListener() == null) || zmenaRezimu) {
                    // Issued orders show sum 1 as total and sum 2 as the expected amount.
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(DataModel.SoucetHodnot soucetHodnot) {
                            Form.setText(celkemCena1, soucetHodnot.getSoucet_1().numStrFormat(soucetHodnot.getMena_1()));
                            Form.setText(celkemCena2, soucetHodnot.getSoucet_2().numStrFormat(soucetHodnot.getMena_2()));
                        }
                    });

                    Form.setText(celkemPopis1, getString(R.string.popis_celkem));
                    Form.setText(celkemPopis2, getString(R.string.popis_predpoklad));

                    Form.show(celkemBox1);
                    Form.show(celkemBox2);
                    Form.show(spodniPanel);
                }
            } else // Skryj soucty
                if (Form.isShow(spodniPanel)) {
                    adapter.setOnSoucetListener(null);

                    Form.hide(spodniPanel);
                    Form.hide(celkemBox1);
                    Form.hide(celkemBox2);
                }
        }

        /**
         * Shows the progress message, taken from the root view's context, before the background
         * query starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }
}
