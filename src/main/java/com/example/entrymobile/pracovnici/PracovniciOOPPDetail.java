/*
 * Lets the user build a list of protective-equipment (OOPP) items for one employee, edit the
 * items, and send them to the server in one request. nastaveni reads the employee number and title
 * from the launching intent, starts loading size types into velikosti, and wires the search box,
 * row clicks, swipe refresh, save and clear buttons. Items arrive through four floating-menu
 * entries. Each entry runs a background task that shows a list dialog; the dialog's setRunZpet
 * callback passes the result to pridatDoListu, which turns the selected rows into DataModelOOPP
 * entries in dataList. nacistList renders dataList, editace changes or removes one entry by its
 * index, and ulozit serializes the whole list as XML and posts it, returning RESULT_OK with
 * "nacist" once the server accepts it.
 */
package com.example.entrymobile.pracovnici;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.MainActivityChild;
import com.example.entrymobile.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Expects intent extras "osobni_cislo" and "title"; without any extras the screen closes itself in
 * nastaveni.
 */
public class PracovniciOOPPDetail extends MainActivityChild {
    /**
     * Employee number from the intent extras, passed to the size, catalogue, request, selection
     * and save queries; the name-list query (ciselnikOOPP) does not use it.
     */
    private String osobniCislo = "";
    /**
     * Items in the order they were added. An item's position here is also the id of its row in the
     * RecyclerView, because nacistList numbers rows 0, 1, 2… in this order, so row clicks and
     * removals index this list directly.
     */
    private final ArrayList<DataModelOOPP> dataList = new ArrayList<>();
    /**
     * Size types loaded by OOPPVelikosti and replaced as a whole when it finishes; until then the
     * list is empty, so default sizes and size pickers find nothing. As used below, each entry's
     * id is a size-type code, getText_1 its default size and getText_5 a comma-separated list of
     * allowed sizes.
     */
    private List<RecyclerAdapter.DataModel> velikosti = new ArrayList<>();

    private RecyclerView list = null;
    private SwipeRefreshLayout swipeLayout = null;
    /**
     * Created once in nastaveni; the null check there keeps a second call from building another
     * menu over the same views.
     */
    private FABMenuOOPP fabMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated by init before nastaveni looks up views through getRoot().
        init(new MainActivityChild.Builder()
                .setLayoutId(R.layout.list_hledat_5)
                .setNavNazev(R.string.menu_pracovnici)
                .setDisplayHomeAsUpEnabled(true)
        );
        // The screen is only set up when isPristup() allows it; otherwise the bare layout stays
        // without listeners or data.
        if (isPristup()) {
            nastaveni();
        }
    }

    private void nastaveni() {
        // Extras are required: they give the employee whose items are edited and the text appended
        // to the screen title.
        Bundle predanaData = getIntent().getExtras();
        if (predanaData != null) {
            osobniCislo = predanaData.getString("osobni_cislo");
            getActivity().setTitle(getString(R.string.pracovnici_oopp_detail) + ": " + predanaData.getString("title"));
            (new OOPPVelikosti(osobniCislo)).execute("");
            if (fabMenu == null) {
                fabMenu = new FABMenuOOPP();
                // The constructor collapses the menu with skryt(0), so this call opens it straight
                // away without animation when the screen appears.
                fabMenu.zobrazit(0);
            }
            swipeLayout = getRoot().findViewById(R.id.swipeContainer);
            // Listeners are attached only when the RecyclerView is first found, so calling
            // nastaveni again does not stack duplicate click or refresh handlers.
            if (list == null) {
                list = getRoot().findViewById(R.id.list);
                if (list != null) {
                    //hledat
                    Form.setHledatPole(getRoot().findViewById(R.id.pole_hledat), list);
                    //klik
                    list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel data) {
                            // The row id is the item's index in dataList as written by nacistList,
                            // so FC.getInt turns it back into the position that editace reads.
                            if (data != null) {
                                editace(FC.getInt(data.getId()));
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel data) {
                        }
                    }));
                    //swipeRefresh
                    if (swipeLayout != null) {
                        // Pull-to-refresh only rebuilds the rows from the in-memory dataList; it
                        // does not query the server, so unsaved items are kept.
                        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                (new nacistList()).execute("");
                            }
                        });
                    }
                }
            }
            //confirm - Uložit
            Button potvrdit = getRoot().findViewById(R.id.button_potvrdit);
            if (potvrdit != null) {
                potvrdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty list makes the save button do nothing; otherwise the user must
                        // confirm before ulozit posts the whole list.
                        if (dataList.size() > 0) {
                            final Confirm confirm = new Confirm(getContext());
                            confirm.yesClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    (new ulozit()).execute("");
                                    // The confirmation is closed after the save task has started;
                                    // ulozit itself closes the screen only when the server reports
                                    // success.
                                    confirm.close();
                                }
                            });
                            confirm.show(getString(R.string.opravdu_ulozit), getString(R.string.ulozit));
                        }
                    }
                });
            }
            //smazat
            ImageButton smazat = getRoot().findViewById(R.id.button_smazat);
            if (smazat != null) {
                smazat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing also requires a non-empty list and a confirmation, and it only
                        // discards local items; nothing is sent to the server.
                        if (dataList.size() > 0) {
                            final Confirm confirm = new Confirm(getContext());
                            confirm.yesClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // After emptying dataList the list must be rebuilt, otherwise
                                    // the RecyclerView would still show the removed rows.
                                    dataList.clear();
                                    (new nacistList()).execute("");
                                    confirm.close();
                                }
                            });
                            confirm.show(getString(R.string.opravdu_smazat), getString(R.string.smazat));
                        }
                    }
                });
            }
            //nacist data
            if (list != null) {
                (new nacistList()).execute("");
            }
        } else {
            // Without extras there is no employee to work with, so the screen closes at once.
            zavrit();
        }
    }

    /**
     * Converts rows returned by a picker dialog into items. Only rows with isVyber() set are
     * taken; a null argument changes nothing and skips the refresh. Fields map as follows: text_1
     * agenda, id item code, name, text_2 unit, text_3 loan flag, text_7 overhead-material flag,
     * text_4 size type, text_5 size, kod claim type, text_6 expiry date, hodnota_1 to hodnota_4
     * count, price limit, actual price and lifetime, text_8 request id.
     */
    private void pridatDoListu(List<RecyclerAdapter.DataModel> vyber) {
        if (vyber != null) {
            for (RecyclerAdapter.DataModel vybrano : vyber) {
                if (vybrano.isVyber()) {
                    // The duplicate check only runs when the row carries a request id; rows
                    // without one can be added any number of times, each as a separate item.
                    if (FC.je(vybrano.getText_8())) {
                        boolean stejna = false;
                        for (DataModelOOPP vyberOOPP : dataList) {
                            // A requested item whose request id is already in dataList is skipped,
                            // and the other selections in the same batch are still added.
                            if (vybrano.getText_8().equals(vyberOOPP.getIdPozadavku())) {
                                stejna = true;
                                break;
                            }
                        }
                        if (stejna) {
                            continue;
                        }
                    }
                    // A new item starts with a count of one; that count is replaced below only by
                    // a non-zero hodnota_1.
                    DataModelOOPP polozka = new DataModelOOPP();
                    polozka.setAgenda(vybrano.getText_1());
                    polozka.setPolozka(vybrano.getId());
                    polozka.setNazev(vybrano.getNazev());
                    polozka.setMj(vybrano.getText_2());
                    polozka.setPocet(Numeric.JEDNA);
                    polozka.setZapujceni(FC.getBool(vybrano.getText_3()));
                    polozka.setRezijniMat(FC.getBool(vybrano.getText_7()));
                    polozka.setTypVelikosti(vybrano.getText_4());
                    polozka.setVelikost(vybrano.getText_5());
                    // An empty kod falls back to claim type "J", the same value DataModelOOPP uses
                    // by default.
                    polozka.setTypNaroku(FC.je(vybrano.getKod()) ? vybrano.getKod() : "J");
                    //velikost
                    if (FC.je(polozka.getTypVelikosti()) && FC.neni(polozka.getVelikost())) {
                        for (RecyclerAdapter.DataModel velikost : velikosti) {
                            if (velikost.getId().equals(polozka.getTypVelikosti())) {
                                polozka.setVelikost(velikost.getText_1());
                                break;
                            }
                        }
                    }
                    polozka.setDatumExpirace(vybrano.getText_6());
                    //čísla
                    if (vybrano.getHodnota_1().neni(Numeric.NULA)) {
                        polozka.setPocet(vybrano.getHodnota_1());
                    }
                    if (vybrano.getHodnota_2().neni(Numeric.NULA)) {
                        polozka.setCenaLimit(vybrano.getHodnota_2());
                    }
                    if (vybrano.getHodnota_3().neni(Numeric.NULA)) {
                        polozka.setCenaSkutecna(vybrano.getHodnota_3());
                    }
                    if (vybrano.getHodnota_4().neni(Numeric.NULA)) {
                        // intValue drops any fractional part of the lifetime.
                        polozka.setZivotnost(vybrano.getHodnota_4().intValue());
                    }
                    //id
                    polozka.setIdPozadavku(vybrano.getText_8());
                    // The item is added even if no size could be resolved; validation happens only
                    // later, when the item is edited.
                    dataList.add(polozka);
                }
            }
            //aktualizovat list
            (new nacistList()).execute("");
        }
    }

    /**
     * Opens the filter dialog for the server-side OOPP selection. The chosen type, claim type,
     * loan switches and expiry date are passed to the vyberOOPP task and stored as preferences, so
     * the "last choice" button can restore them next time.
     */
    private void vyberOOPP() {
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.setContentView(R.layout.form_oopp_vyber);
        dialog.setTitle(getString(R.string.popis_vyber_oopp));
        // Not cancellable, so the dialog closes only through its confirm or back buttons.
        dialog.setCancelable(false);

        //Typ oopp
        final EditText edTyp = dialog.findViewById(R.id.pole_typ);
        // The type field starts on the expiring-items option, which matches the default used when
        // no preference has been saved yet.
        Form.setText(edTyp, getString(R.string.typ_oopp_s_koncici_dobou_expirace));
        List<String> polozky = new ArrayList<>();
        polozky.add(getString(R.string.typ_oopp_dle_zarazeni));
        polozky.add(getString(R.string.typ_oopp_s_koncici_dobou_expirace));
        polozky.add(getString(R.string.typ_oopp_k_vraceni));
        Form.setSpinner(edTyp, polozky);
        //Typ nároku
        EditText edTypNaroku = dialog.findViewById(R.id.pole_typ_naroku);
        Form.setText(edTypNaroku, "");
        // The same list object is cleared and refilled for the claim-type spinner. Its leading
        // empty entry means "no claim-type filter", which the vyberOOPP constructor keeps as an
        // empty string.
        polozky.clear();
        polozky.add("");
        polozky.add(getString(R.string.popis_jednorazovy));
        polozky.add(getString(R.string.popis_opakovany));
        polozky.add(getString(R.string.popis_dle_potreby));
        Form.setSpinner(edTypNaroku, polozky);
        //Datum expirace
        final EditText edDatExpirace = dialog.findViewById(R.id.pole_datum_expirace);
        // The expiry date is entered through the shared date box helper.
        Form.setDateBox(edDatExpirace, false);
        //Půjčení
        final Switch edZapujceni = dialog.findViewById(R.id.pole_zapujceni);
        final Switch edZapujceniNe = dialog.findViewById(R.id.pole_zapujceni_ne);

        //Rozhraní
        edZapujceni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && edZapujceniNe.isChecked()) {
                    edZapujceniNe.setChecked(false);
                }
            }
        });
        edZapujceniNe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && edZapujceni.isChecked()) {
                    edZapujceni.setChecked(false);
                }
            }
        });
        // Reacts to the selected type. "By assignment" clears and hides the expiry date, "to
        // return" forces the loan switch on, and any other type shows the expiry date again.
        edTyp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString();
                boolean zviditelnit = true;
                // Clearing the date before hiding it keeps a hidden, stale date out of the filter
                // sent to the server.
                if (value.equals(getString(R.string.typ_oopp_dle_zarazeni))) {
                    Form.setText(edDatExpirace, "");
                    zviditelnit = false;
                } else if (value.equals(getString(R.string.typ_oopp_k_vraceni))) {
                    // Turning this switch on also turns off the opposite switch through its change
                    // listener.
                    edZapujceni.setChecked(true);
                }
                Form.show(edDatExpirace, zviditelnit);
            }
        });

        //Minulá volba
        Button minula = dialog.findViewById(R.id.button_minula_volba);
        // Restores the filters saved by the confirm button below under the same preference keys;
        // the defaults here match the dialog's initial state.
        if (minula != null) {
            minula.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Form.setText(edTyp, getEntry().getPref("pracovnici_detail_vyber_oopp_typ", getString(R.string.typ_oopp_s_koncici_dobou_expirace)));
                    Form.setText(edTypNaroku, getEntry().getPref("pracovnici_detail_vyber_oopp_typ_n", ""));
                    // Switch states are stored as "A" or "N", so any other stored value reads as
                    // off.
                    edZapujceni.setChecked(getEntry().getPref("pracovnici_detail_vyber_oopp_zap", "N").equals("A"));
                    edZapujceniNe.setChecked(getEntry().getPref("pracovnici_detail_vyber_oopp_zap_ne", "N").equals("A"));
                    Form.setText(edDatExpirace, getEntry().getPref("pracovnici_detail_vyber_oopp_dat_e", ""));
                }
            });
        }
        //Potvrdit
        Button potvrdit = dialog.findViewById(R.id.button_potvrdit);
        if (potvrdit != null) {
            potvrdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new vyberOOPP(osobniCislo, Form.getText(edTyp), Form.getText(edTypNaroku), edZapujceni.isChecked(), edZapujceniNe.isChecked(), Form.getText(edDatExpirace))).execute("");
                    // The preferences are written after the task is created, from the same field
                    // values it received, so the next "last choice" matches this query.
                    getEntry().setPref("pracovnici_detail_vyber_oopp_typ", Form.getText(edTyp));
                    getEntry().setPref("pracovnici_detail_vyber_oopp_typ_n", Form.getText(edTypNaroku));
                    getEntry().setPref("pracovnici_detail_vyber_oopp_zap", edZapujceni.isChecked() ? "A" : "N");
                    getEntry().setPref("pracovnici_detail_vyber_oopp_zap_ne", edZapujceniNe.isChecked() ? "A" : "N");
                    getEntry().setPref("pracovnici_detail_vyber_oopp_dat_e", Form.getText(edDatExpirace));
                    // The dialog closes immediately; the results appear in a separate list dialog
                    // when the task finishes.
                    dialog.dismiss();
                }
            });
        }
        //Zpět
        Button zpet = dialog.findViewById(R.id.button_zavrit);
        if (zpet != null) {
            zpet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Edits the item at index id in dataList. Identity fields are read-only. Saving writes the
     * editable fields back into the same object, and deleting removes it by index; both then
     * rebuild the list.
     */
    private void editace(int id) {
        // id comes from the clicked row, whose id nacistList set to the item's current index.
        final DataModelOOPP data = dataList.get(id);
        if (data != null) {
            final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
            dialog.setContentView(R.layout.form_oopp_editace);
            dialog.setTitle(R.string.editace_polozky);
            dialog.setCancelable(false);
            //**komponenty
            final EditText edAgenda = dialog.findViewById(R.id.pole_agenda);
            final EditText edPolozka = dialog.findViewById(R.id.pole_polozka);
            EditText edNazev = dialog.findViewById(R.id.pole_nazev);
            EditText edMj = dialog.findViewById(R.id.pole_mj);
            final EditText edTypNaroku = dialog.findViewById(R.id.pole_typ_naroku);
            final EditText edTypVelikosti = dialog.findViewById(R.id.pole_typ_velikosti);
            final EditText edZivotnost = dialog.findViewById(R.id.pole_zivotnost);
            final EditText edDatExpirace = dialog.findViewById(R.id.pole_datum_expirace);
            final EditText edPocet = dialog.findViewById(R.id.pole_pocet);
            final EditText edVelikost = dialog.findViewById(R.id.pole_velikost);
            final EditText edCenaLimit = dialog.findViewById(R.id.pole_cena_limit);
            final EditText edCenaSkutecna = dialog.findViewById(R.id.pole_cena_skutecna);
            final Switch swZapujceni = dialog.findViewById(R.id.pole_zapujceni);
            final Switch swRezijniMat = dialog.findViewById(R.id.pole_rezijni_material);

            // All text fields are prepared together before their values are set.
            Form.init(edAgenda, edPolozka, edNazev, edMj, edTypNaroku, edTypVelikosti, edZivotnost, edDatExpirace, edPocet, edVelikost, edCenaLimit, edCenaSkutecna);
            Form.setText(edAgenda, data.getAgenda());
            // Agenda, item code, name and unit come from the source catalogue and cannot be
            // changed here.
            Form.readOnly(edAgenda);
            Form.setText(edPolozka, data.getPolozka());
            Form.readOnly(edPolozka);
            Form.setText(edNazev, data.getNazev());
            Form.readOnly(edNazev);
            Form.setText(edMj, data.getMj());
            Form.readOnly(edMj);
            // The claim-type code is shown as its translated label (true) and translated back to a
            // code (false) when saving.
            Form.setText(edTypNaroku, getEntry().pracovniciTypNarokuPreklad(data.getTypNaroku(), true));
            Form.setText(edTypVelikosti, data.getTypVelikosti());
            // A lifetime of -1 means "not set" and is shown as an empty field; for example,
            // lifetime 0 would appear as "0".
            Form.setText(edZivotnost, data.getZivotnost() > -1 ? data.getZivotnost() + "" : "");
            Form.setText(edDatExpirace, data.getDatumExpirace());
            Form.setDateBox(edDatExpirace, false);
            Form.setText(edPocet, data.getPocet().numStrFormat());
            Form.setType(Form.TYPE_INT, edZivotnost, edPocet);
            Form.setText(edVelikost, data.getVelikost());
            Form.setText(edCenaLimit, data.getCenaLimit().numStrFormat());
            Form.setText(edCenaSkutecna, data.getCenaSkutecna().numStrFormat());
            Form.setType(Form.TYPE_NUMBER, edPocet, edCenaLimit, edCenaSkutecna);
            swZapujceni.setChecked(data.isZapujceni());
            swRezijniMat.setChecked(data.isRezijniMat());
            //změna životnosti přepočítá datum expirace od dneška
            edZivotnost.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A positive lifetime sets the expiry to today plus that value through
                    // FC.addMesic, formatted as dd.MM.yyyy. Clearing the field or typing 0 or text
                    // leaves the current expiry unchanged.
                    int value = FC.getInt(editable.toString());
                    if (value > 0) {
                        Form.setText(edDatExpirace, FC.getDatumFormat(FC.addMesic(FC.getCalendar(), value), "dd.MM.yyyy"));
                    }
                }
            });

            //Komboboxy
            //Typ nároku
            Form.setComboBox(edTypNaroku, false, false, new Runnable() {
                @Override
                public void run() {
                    // The claim type is picked from three fixed labels that
                    // pracovniciTypNarokuPreklad converts back to a code when saving.
                    List<RecyclerAdapter.DataModel> polozky = new ArrayList<>();
                    polozky.add(new RecyclerAdapter.DataModel(getString(R.string.popis_jednorazovy), ""));
                    polozky.add(new RecyclerAdapter.DataModel(getString(R.string.popis_opakovany), ""));
                    polozky.add(new RecyclerAdapter.DataModel(getString(R.string.popis_dle_potreby), ""));
                    getEntry().listHodnotDialog(getString(R.string.popis_typ_naroku), edTypNaroku, polozky, false, null);
                }
            });
            //Typ oopp velikosti
            Form.setComboBox(edTypVelikosti, false, false, new Runnable() {
                @Override
                public void run() {
                    // After a size type is chosen, the callback fills in its default size. If the
                    // type has no default, the size is cleared and the size picker opens; if the
                    // type field is empty, the size is also cleared.
                    getEntry().listHodnotDialog(getString(R.string.popis_typ_velikosti), edTypVelikosti, velikosti, false, new Runnable() {
                        @Override
                        public void run() {
                            // The type field holds the velikosti id chosen in the picker, so it is
                            // matched directly against entry ids.
                            String typVelikostiId = Form.getText(edTypVelikosti);
                            if (FC.je(typVelikostiId)){
                                for (RecyclerAdapter.DataModel velikost : velikosti){
                                    if (velikost.getId().equals(typVelikostiId)){
                                        if (FC.je(velikost.getText_1())){
                                            Form.setText(edVelikost, velikost.getText_1());
                                            break;
                                        }else{
                                            Form.setText(edVelikost, "");
                                            // callOnClick starts the size combo box, so the user
                                            // is led straight from choosing a type to choosing a
                                            // size.
                                            edVelikost.callOnClick();
                                            break;
                                        }
                                    }
                                }
                            }else{
                                Form.setText(edVelikost, "");
                                edVelikost.callOnClick();
                            }
                        }
                    });
                }
            });
            //Velikost
            Form.setComboBox(edVelikost, false, false, new Runnable() {
                @Override
                public void run() {
                    // Size choices come from the matching type's comma list in getText_5; for
                    // example "S,M,L" gives three entries. With no size type entered, the picker
                    // does not open at all.
                    String typVelikostiId = Form.getText(edTypVelikosti);
                    if (FC.je(typVelikostiId)) {
                        List<RecyclerAdapter.DataModel> polozky = new ArrayList<>();
                        for (RecyclerAdapter.DataModel velikost : velikosti) {
                            if (velikost.getId().equals(typVelikostiId)) {
                                if (FC.je(velikost.getText_5())) {
                                    // Pattern.quote makes the comma a literal separator for split.
                                    String[] polozkyVelikosti = velikost.getText_5().split(Pattern.quote(","));
                                    for (String polozka : polozkyVelikosti) {
                                        polozky.add(new RecyclerAdapter.DataModel(polozka, ""));
                                    }
                                }
                                // The search stops at the first matching type even when it has no
                                // size list, which then opens an empty picker.
                                break;
                            }
                        }
                        getEntry().listHodnotDialog(getString(R.string.popis_velikost), edVelikost, polozky, false, null);
                    }
                }
            });

            //Tlačítka spodní
            //ulozit
            Button ulozit = dialog.findViewById(R.id.button_ulozit);
            // The button text is set here in code rather than in the layout.
            Form.setText(ulozit, getString(R.string.ulozit));
            ulozit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes the dialog fields back into the item. The item is fetched again by id
                    // at run time, so any change to dataList between opening and saving shows
                    // through.
                    final Runnable ulozitData = new Runnable() {
                        @Override
                        public void run() {
                            DataModelOOPP polozka = dataList.get(id);
                            polozka.setTypNaroku(getEntry().pracovniciTypNarokuPreklad(Form.getText(edTypNaroku), false));
                            polozka.setZapujceni(swZapujceni.isChecked());
                            polozka.setRezijniMat(swRezijniMat.isChecked());
                            polozka.setTypVelikosti(Form.getText(edTypVelikosti));
                            polozka.setZivotnost(Form.getInt(edZivotnost));
                            polozka.setDatumExpirace(Form.getText(edDatExpirace));
                            // The text is parsed with FC.getNumeric; the same parse is used by the
                            // check below to decide whether the count is at most zero.
                            polozka.setPocet(FC.getNumeric(Form.getText(edPocet)));
                            polozka.setVelikost(Form.getText(edVelikost));
                            polozka.setCenaLimit(FC.getNumeric(Form.getText(edCenaLimit)));
                            polozka.setCenaSkutecna(FC.getNumeric(Form.getText(edCenaSkutecna)));
                            //aktualizovat list
                            (new nacistList()).execute("");
                            dialog.dismiss();
                        }
                    };
                    //kontrolní dialog
                    String chyba = "";
                    // A count of 0 or below is flagged, which matches the condition nacistList
                    // uses for the warning colour.
                    if (FC.getNumeric(Form.getText(edPocet)).mensiRovno(Numeric.NULA)) {
                        chyba = getString(R.string.popis_pocet);
                    } else if (FC.neni(Form.getText(edTypVelikosti))) {
                        chyba = getString(R.string.popis_typ_velikosti);
                    } else if (FC.neni(Form.getText(edVelikost))) {
                        chyba = getString(R.string.popis_velikost);
                    }
                    if (FC.je(chyba)) {
                        final Confirm confirm = new Confirm(dialog.getContext());
                        final String finalChyba = chyba;
                        confirm.yesClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ulozitData.run();
                                confirm.close();
                            }
                        });
                        confirm.noClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The stored message is compared with each label to find which
                                // field to open, since the same string was used as the
                                // confirmation title.
                                if (finalChyba.equals(getString(R.string.popis_pocet))) {
                                    edPocet.callOnClick();
                                } else if (finalChyba.equals(getString(R.string.popis_typ_velikosti))) {
                                    edTypVelikosti.callOnClick();
                                } else if (finalChyba.equals(getString(R.string.popis_velikost))) {
                                    edVelikost.callOnClick();
                                }
                                confirm.close();
                            }
                        });
                        // The message combines "field is empty" with "really continue", and the
                        // name of the failing field is used as the title.
                        confirm.show(getString(R.string.pole_je_prazdny) + "\n" + getString(R.string.opravdu_pokracovat), chyba);
                    } else {
                        ulozitData.run();
                    }
                }
            });
            //smazat
            ImageButton smazat = dialog.findViewById(R.id.button_smazat);
            // Deletion is confirmed in a second dialog; after removal, later items move down one
            // index and nacistList renumbers the rows to match.
            smazat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Confirm confirm = new Confirm(dialog.getContext());
                    confirm.yesClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing by index shifts every later item, so the open dialog is
                            // dismissed and the list rebuilt before any other row is clicked.
                            dataList.remove(id);
                            dialog.dismiss();
                            (new nacistList()).execute("");
                            confirm.close();
                        }
                    });
                    confirm.show(getString(R.string.opravdu_smazat));
                }
            });
            Button zpet = dialog.findViewById(R.id.button_zavrit);
            zpet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back discards any unsaved edits, because the item is written only by
                    // ulozitData.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Expandable floating action menu. The main button toggles it, the backdrop fabB collapses it,
     * and each of the four entries collapses the menu and then starts its own item source.
     */
    private class FABMenuOOPP {
        private final FloatingActionButton fabHlavni;
        /**
         * Full-screen backdrop that is visible only while the menu is open; tapping it collapses
         * the menu with a 300 ms animation.
         */
        private FrameLayout fabB = null;
        /**
         * Menu entries in the order they stack upward from the main button.
         */
        private final ArrayList<Model> fabLay = new ArrayList<>();
        /**
         * Tracks whether the menu is open; it is set at the start of zobrazit and skryt, not when
         * their animations end.
         */
        private Boolean zobrazeno = false;

        /**
         * Requires the layout to contain fabb, fab and fab1 to fab4; the labels are set before the
         * entries are registered, and the menu starts collapsed.
         */
        public FABMenuOOPP() {
            fabB = getRoot().findViewById(R.id.fabb);
            fabB.setVisibility(View.GONE);
            fabB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isZobrazeno()) {
                        skryt(300);
                    }
                }
            });
            fabHlavni = getRoot().findViewById(R.id.fab);
            fabHlavni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isZobrazeno()) {
                        skryt(300);
                    } else {
                        zobrazit(300);
                    }
                }
            });
            //texty
            Form.setText((TextView) getRoot().findViewById(R.id.fabText1), getString(R.string.popis_vyber_oopp));
            Form.setText((TextView) getRoot().findViewById(R.id.fabText2), getString(R.string.popis_ciselnik_oopp_rm));
            Form.setText((TextView) getRoot().findViewById(R.id.fabText3), getString(R.string.popis_katalog_polozek));
            Form.setText((TextView) getRoot().findViewById(R.id.fabText4), getString(R.string.popis_pozadavky_oopp));
            //další položky
            fabLay.add(new Model(getRoot().findViewById(R.id.fab1), true, "V")); //Výběr OOPP
            fabLay.add(new Model(getRoot().findViewById(R.id.fab2), true, "O")); //Číselník OOPP a RM
            fabLay.add(new Model(getRoot().findViewById(R.id.fab3), true, "K")); //Katalog položek
            fabLay.add(new Model(getRoot().findViewById(R.id.fab4), true, "P")); //Požadavky OOPP
            // Collapsing with zero duration hides all entries immediately when the screen is
            // built.
            skryt(0);
        }

        /**
         * Changes whether every entry with the given code is placed and shown by the next
         * zobrazit; an entry that is already visible is not moved until then.
         */
        public void aktivni(String urceni, Boolean aktivni) {
            if (fabLay != null) {
                for (Model fabItem : fabLay) {
                    if (fabItem.urceni.equals(urceni)) {
                        fabItem.aktivni = aktivni;
                    }
                }
            }
        }

        /**
         * Opens the menu: switches the main icon to the close icon, shows the backdrop, and slides
         * each active entry up while fading it in over delay milliseconds.
         */
        public void zobrazit(int delay) {
            zobrazeno = true;
            fabHlavni.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_bila_24dp));
            fabB.setVisibility(View.VISIBLE);
            // Offsets are in dp. Each active entry sits 55 above the previous one, starting from
            // -10, so four active entries end at -65, -120, -175 and -230; an inactive entry takes
            // no slot.
            int pozice = -10;
            for (final Model fabItem : fabLay) {
                if (fabItem.aktivni) {
                    pozice = pozice - 55;
                    fabItem.fabLay.animate()
                            .translationY(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pozice,
                                    getResources().getDisplayMetrics()))
                            .setDuration(delay)
                            .alpha(1)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    fabItem.fabLay.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }
        }

        /**
         * Closes the menu. Every entry slides back to 0 and fades out regardless of its aktivni
         * flag, and becomes GONE when its animation ends; with delay 0 this happens immediately.
         */
        public void skryt(int delay) {
            zobrazeno = false;
            for (final Model fabItem : fabLay) {
                fabItem.fabLay.animate()
                        .translationY(0)
                        .setDuration(delay)
                        .alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fabItem.fabLay.setVisibility(View.GONE);
                            }
                        });
            }
            // The icon and backdrop change at once, without waiting for the entry animations.
            fabHlavni.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pridat_bily_24dp));
            fabB.setVisibility(View.GONE);
        }

        public Boolean isZobrazeno() {
            return zobrazeno;
        }

        /**
         * One menu entry: its frame, whether zobrazit places it, and a one-letter code that
         * selects its click action.
         */
        private class Model {
            private Boolean aktivni = false;
            private String urceni;
            private FrameLayout fabLay = null;

            public Model(FrameLayout tlacitko, Boolean aktivni, String urceni) {
                fabLay = tlacitko;
                this.aktivni = aktivni;
                this.urceni = urceni;
                if (fabLay != null) {
                    // "V" opens the selection filter dialog, "K" loads the catalogue, "O" the
                    // OOPP/RM list and "P" the employee's requests. Each collapses the menu
                    // instantly first, and any other code gets no click handler.
                    if (urceni.equals("V")) {
                        fabLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                skryt(0);
                                vyberOOPP();
                            }
                        });
                    } else if (urceni.equals("K")) {
                        fabLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                skryt(0);
                                (new katalog("")).execute("");
                            }
                        });
                    } else if (urceni.equals("O")) {
                        fabLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                skryt(0);
                                (new ciselnikOOPP("")).execute("");
                            }
                        });
                    } else if (urceni.equals("P")) {
                        fabLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                skryt(0);
                                (new pozadavkyOOPP(osobniCislo, "")).execute("");
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Turns dataList into RecyclerView rows in the background and sets them on the list, showing a
     * progress indicator through the swipe layout while it runs.
     */
    private class nacistList extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private Progress progressDialog = null;

        public nacistList() {
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            List<RecyclerAdapter.DataModel> data = new ArrayList<>();
            // Starts at -1 so the first row gets id "0"; ids are always the current dataList
            // positions.
            int i = -1;
            for (DataModelOOPP net : dataList) {
                i++;
                RecyclerAdapter.DataModel rec = new RecyclerAdapter.DataModel();
                rec.setId(i + "");
                rec.setNazev(net.getNazev());
                // Builds the HTML summary. FC.ifText wraps each value with its label, and the
                // labels here are passed for the size type, size, expiry date and the two yes/no
                // flags.
                rec.setPopis(FC.ifText(net.getPolozka(), getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") + ", <b>" + getEntry().pracovniciTypNarokuPreklad(net.getTypNaroku(), true) + "</b>"
                        + "<br>" + FC.ifText(net.getTypVelikosti(), getString(R.string.popis_typ_velikosti) + ":&nbsp;<b>", "</b>, ")
                        + FC.ifText(net.getVelikost(), getString(R.string.popis_velikost) + ":&nbsp;<b>", "</b>, ")
                        + FC.ifText(net.getDatumExpirace(), getString(R.string.popis_datum_expirace) + ":&nbsp;<b>", "</b>, ")
                        + FC.ifText(net.isZapujceni(), getString(R.string.popis_ano), getString(R.string.popis_zapujceni) + ":&nbsp;<b>", "</b> ")
                        + FC.ifText(net.isRezijniMat(), getString(R.string.popis_ano), getString(R.string.popis_rezijni_material) + ":&nbsp;<b>", "</b> ")
                );
                // The count is formatted together with its unit.
                rec.setText_1(net.getPocet().numStrFormat(net.getMj()));
                // Rows show status3 unless the size or size type is missing or the count is at
                // most zero; those rows use status1, the same conditions editace warns about
                // before saving.
                int barva = R.color.status3;
                if (FC.neni(net.getVelikost()) || FC.neni(net.getTypVelikosti()) || net.getPocet().mensiRovno(Numeric.NULA)) {
                    barva = R.color.status1;
                }
                rec.setBarva_znacka_1(ContextCompat.getColor(getContext(), barva));
                data.add(rec);
            }
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> vysledek) {
            super.onPostExecute(vysledek);
            progressDialog.ukoncit();
            // The adapter is replaced with freshly built rows each time, which also resets any row
            // ids that shifted after a removal.
            RecyclerAdapter.setAdapter(list, R.layout.list_item_7, vysledek);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress message is shown before doInBackground starts.
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }

    }

    /**
     * Loads the size types for the employee into velikosti, showing progress through the swipe
     * layout.
     */
    private class OOPPVelikosti extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private Progress progressDialog = null;
        private String osobniCislo;

        public OOPPVelikosti(String osobniCislo) {
            this.osobniCislo = osobniCislo;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // The inner call is given the employee number, and its result is passed with true to
            // the outer overload, which returns the row list.
            return getEntry().listPracovniciOOPPVelikosti(getEntry().listPracovniciOOPPVelikosti(osobniCislo), true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> vysledek) {
            super.onPostExecute(vysledek);
            progressDialog.ukoncit();
            // The list is replaced rather than merged, so a reload discards the previous size
            // types.
            velikosti = vysledek;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }

    }

    /**
     * Loads the combined OOPP and overhead-material list, which is searched by text only. The menu
     * always passes an empty search string.
     */
    private class ciselnikOOPP extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private String hledat;
        private Progress progressDialog = null;

        public ciselnikOOPP(String hledat) {
            this.hledat = hledat;
            progressDialog = new Progress();
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Same two-step call: the inner result is passed to the outer overload that returns
            // the rows.
            return getEntry().listPracovniciCiselnikOOPP(getEntry().listPracovniciCiselnikOOPP(hledat));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<RecyclerAdapter.DataModel> vysledek) {
            super.onPostExecute(vysledek);
            progressDialog.ukoncit();
            // The title ends with ":" followed by the search text, which is empty when the task is
            // started from the menu.
            Entry.ListDialog vybrat = getEntry().listHodnotDialog(getString(R.string.popis_ciselnik_oopp_rm) + ":" + hledat, null, vysledek, true, null);
            if (vybrat != null) {
                // The callback passes the full result, and pridatDoListu keeps only the rows
                // marked as selected.
                vybrat.setRunZpet(new Runnable() {
                    @Override
                    public void run() {
                        pridatDoListu(vysledek);
                    }
                });
                //spinner filtr
                final String[] skupinaHledani = {""};
                // The chosen group code lives in a one-element array so that both anonymous
                // listeners can read and change it; "" means no group filter.
                final RecyclerAdapter adapter = vybrat.getAdapter();
                // With a group chosen, a row from a different group is marked to stop, and found
                // is set to false; with no group chosen, the filter result is left untouched.
                adapter.setOnFilter(new RecyclerAdapter.OnItemFilter() {
                    @Override
                    public void onCompare(RecyclerAdapter.DataModel data, RecyclerAdapter.OnFilterResult result) {
                        if (!skupinaHledani[0].equals("")){
                            result.setStop(!data.getIdSkupiny().equals(skupinaHledani[0]));
                            result.setFound(false);
                        }
                    }
                });
                // The group spinner offers "all", "OOPP" and "overhead material", and its position
                // is synced before the listener is attached.
                vybrat.zobrazitVyberFiltr(true);
                List<String> polozky = new ArrayList<>();
                polozky.add(getString(R.string.menu_vse));
                polozky.add(getString(R.string.menu_oopp));
                polozky.add(getString(R.string.menu_rezijni_material));
                Form.setSpinner(vybrat.getVyberFiltr(), polozky);
                vybrat.updateVyberFiltrPos();
                vybrat.getVyberFiltr().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // A selection equal to the stored position is ignored, so only real
                        // changes refilter the list.
                        if (adapter != null && vybrat.getVyberFiltrPos() != i) {
                            vybrat.setVyberFiltrPos(i);
                            //skupina
                            String sel = Form.getText(vybrat.getVyberFiltr());
                            // Maps the spinner label to group code "RM" or "OOPP", with anything
                            // else meaning all, and changes the dialog title to match.
                            if (sel.equals(getString(R.string.menu_rezijni_material))) {
                                skupinaHledani[0] = "RM";
                                vybrat.setTitle(R.string.popis_ciselnik_rezijni_material);
                            } else if (sel.equals(getString(R.string.menu_oopp))) {
                                skupinaHledani[0] = "OOPP";
                                vybrat.setTitle(R.string.popis_ciselnik_oopp);
                            } else {
                                skupinaHledani[0] = "";
                                vybrat.setTitle(R.string.popis_ciselnik_oopp_rm);
                            }
                            // With a group code, only that group is made visible; otherwise all
                            // groups are shown.
                            if (!skupinaHledani[0].equals("")) {
                                adapter.skupinaVidet(skupinaHledani[0], true, true, false);
                            } else {
                                adapter.skupinaVidetVse(true, false);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }

    }

    /**
     * Loads the item catalogue for the employee with the same group filter as ciselnikOOPP; here
     * the title also appends the chosen spinner label.
     */
    private class katalog extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private String hledat;
        private Progress progressDialog = null;

        public katalog(String hledat) {
            this.hledat = hledat;
            progressDialog = new Progress();
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Both the employee number and the search text go to the query; the inner result is
            // passed to the outer overload that returns the rows.
            return getEntry().listPracovniciKatalog(getEntry().listPracovniciKatalog(osobniCislo, hledat));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<RecyclerAdapter.DataModel> vysledek) {
            super.onPostExecute(vysledek);
            progressDialog.ukoncit();
            // Unlike ciselnikOOPP, the title does not include the search text.
            Entry.ListDialog vybrat = getEntry().listHodnotDialog(getString(R.string.popis_katalog_polozek), null, vysledek, true, null);
            if (vybrat != null) {
                vybrat.setRunZpet(new Runnable() {
                    @Override
                    public void run() {
                        pridatDoListu(vysledek);
                    }
                });
                //spinner filtr
                final String[] skupinaHledani = {""};
                final RecyclerAdapter adapter = vybrat.getAdapter();
                // Same group filter as in ciselnikOOPP: with a group set, rows of other groups are
                // marked to stop.
                adapter.setOnFilter(new RecyclerAdapter.OnItemFilter() {
                    @Override
                    public void onCompare(RecyclerAdapter.DataModel data, RecyclerAdapter.OnFilterResult result) {
                        if (!skupinaHledani[0].equals("")){
                            result.setStop(!data.getIdSkupiny().equals(skupinaHledani[0]));
                            result.setFound(false);
                        }
                    }
                });
                vybrat.zobrazitVyberFiltr(true);
                List<String> polozky = new ArrayList<>();
                polozky.add(getString(R.string.menu_vse));
                polozky.add(getString(R.string.menu_oopp));
                polozky.add(getString(R.string.menu_rezijni_material));
                Form.setSpinner(vybrat.getVyberFiltr(), polozky);
                vybrat.updateVyberFiltrPos();
                vybrat.getVyberFiltr().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (adapter != null && vybrat.getVyberFiltrPos() != i) {
                            vybrat.setVyberFiltrPos(i);
                            //skupina
                            String sel = Form.getText(vybrat.getVyberFiltr());
                            // The label selected in the spinner is appended to the catalogue title
                            // for the RM and OOPP groups.
                            if (sel.equals(getString(R.string.menu_rezijni_material))) {
                                skupinaHledani[0] = "RM";
                                vybrat.setTitle(getString(R.string.popis_katalog_polozek) + " - " + sel);
                            } else if (sel.equals(getString(R.string.menu_oopp))) {
                                skupinaHledani[0] = "OOPP";
                                vybrat.setTitle(getString(R.string.popis_katalog_polozek) + " - " + sel);
                            } else {
                                skupinaHledani[0] = "";
                                vybrat.setTitle(getString(R.string.popis_katalog_polozek));
                            }
                            if (!skupinaHledani[0].equals("")) {
                                adapter.skupinaVidet(skupinaHledani[0], true, true, false);
                            } else {
                                adapter.skupinaVidetVse(true, false);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }

    }

    /**
     * Loads the employee's OOPP requests. There is no group filter; rows carry request ids in
     * text_8, which pridatDoListu uses to skip requests already in the list.
     */
    private class pozadavkyOOPP extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private String osobniCislo;
        private String hledat;
        private Progress progressDialog = null;

        public pozadavkyOOPP(String osobniCislo, String hledat) {
            this.osobniCislo = osobniCislo;
            this.hledat = hledat;
            progressDialog = new Progress();
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // The employee number and search text go to the query; the inner result is passed to
            // the outer overload that returns the rows.
            return getEntry().listPracovniciPozadavkyOOPP(getEntry().listPracovniciPozadavkyOOPP(osobniCislo, hledat));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<RecyclerAdapter.DataModel> vysledek) {
            super.onPostExecute(vysledek);
            progressDialog.ukoncit();
            // The title is the requests label, ":" and the search text.
            Entry.ListDialog vybrat = getEntry().listHodnotDialog(getString(R.string.popis_pozadavky_oopp) + ":" + hledat, null, vysledek, true, null);
            if (vybrat != null) {
                vybrat.setRunZpet(new Runnable() {
                    @Override
                    public void run() {
                        pridatDoListu(vysledek);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Runs the filtered OOPP selection on the server. The constructor converts dialog labels into
     * the codes the query expects, and results appear in a list dialog whose title is the server's
     * message.
     */
    private class vyberOOPP extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {
        private Progress progressDialog = null;
        private SQLRes res = null;
        private String zapujceni = "N";
        private String zapujceniNe = "N";
        /**
         * Overwritten in the constructor with the date text, which may be empty.
         */
        private String datExpirace = "N";
        private String osobniCislo;
        private String typ = "";
        private String typNaroku = "J";

        public vyberOOPP(String osobniCislo, String typ, String typNaroku, boolean zapujceni, boolean zapujceniNe, String datExpirace) {
            this.osobniCislo = osobniCislo;
            // Type labels map to "PZ", "EX" or "VR"; a label that matches none of them leaves the
            // type as an empty string.
            if (typ.equals(getString(R.string.typ_oopp_dle_zarazeni))) {
                this.typ = "PZ";
            } else if (typ.equals(getString(R.string.typ_oopp_s_koncici_dobou_expirace))) {
                this.typ = "EX";
            } else if (typ.equals(getString(R.string.typ_oopp_k_vraceni))) {
                this.typ = "VR";
            }
            // An empty claim type stays empty, meaning no claim filter; a non-empty label is
            // translated to its code.
            this.typNaroku = FC.je(typNaroku) ? getEntry().pracovniciTypNarokuPreklad(typNaroku, false) : typNaroku;
            // Booleans are sent as "A" or "N".
            this.zapujceni = zapujceni ? "A" : "N";
            this.zapujceniNe = zapujceniNe ? "A" : "N";
            this.datExpirace = datExpirace;
            progressDialog = new Progress();
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // The raw result is kept in res because onPostExecute uses its message as the dialog
            // title.
            res = getEntry().listPracovniciVyberOOPP(osobniCislo, typ, typNaroku, zapujceni, zapujceniNe, datExpirace);
            return getEntry().listPracovniciVyberOOPP(res);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<RecyclerAdapter.DataModel> vysledek) {
            super.onPostExecute(vysledek);
            progressDialog.ukoncit();
            // An empty result opens no dialog, so the user gets no list to pick from.
            if (vysledek.size() > 0) {
                Entry.ListDialog vybrat = getEntry().listHodnotDialog(res.getOnlyMessage(), null, vysledek, true, null);
                if (vybrat != null) {
                    vybrat.setRunZpet(new Runnable() {
                        @Override
                        public void run() {
                            // As with the other pickers, only rows marked as selected become
                            // items.
                            pridatDoListu(vysledek);
                        }
                    });
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }

    }

    /**
     * Serializes dataList to XML and posts it with the employee number. On success it returns
     * RESULT_OK with extra "nacist" = true and closes the screen; on failure the screen and its
     * list stay as they are.
     */
    private class ulozit extends AsyncTask<String, Integer, SQLRes> {
        private Progress progressDialog = null;

        public ulozit() {
            progressDialog = new Progress();
        }

        @Override
        protected SQLRes doInBackground(String... strings) {
            StringBuilder hlavicka = new StringBuilder();
            // With an empty list the data parameter would be an empty string; the save button
            // already blocks that case.
            if (dataList.size() > 0) {
                hlavicka.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><items>");
                for (DataModelOOPP net : dataList) {
                    hlavicka.append("<item>");
                    hlavicka.append("<agenda>" + net.getAgenda() + "</agenda>");
                    hlavicka.append("<polozka>" + net.getPolozka() + "</polozka>");
                    // Only the name is HTML-encoded; the other values are inserted as they are.
                    hlavicka.append("<nazev>" + TextUtils.htmlEncode(net.getNazev()) + "</nazev>");
                    // Numbers go through numStrFormat and FC.getStrNum with "0" as the fallback.
                    hlavicka.append("<pocet>" + FC.getStrNum(net.getPocet().numStrFormat(), "0") + "</pocet>");
                    hlavicka.append("<mj>" + net.getMj() + "</mj>");
                    hlavicka.append("<typ_naroku>" + net.getTypNaroku() + "</typ_naroku>");
                    hlavicka.append("<zapujceni>" + (net.isZapujceni() ? "A" : "N") + "</zapujceni>");
                    hlavicka.append("<rezijni_material>" + (net.isRezijniMat() ? "A" : "N") + "</rezijni_material>");
                    hlavicka.append("<typ_velikosti>" + net.getTypVelikosti() + "</typ_velikosti>");
                    hlavicka.append("<velikost>" + net.getVelikost() + "</velikost>");
                    hlavicka.append("<datum_expirace>" + net.getDatumExpirace() + "</datum_expirace>");
                    // A lifetime of -1 (not set) and zero prices are left out of the item instead
                    // of being sent as values.
                    if (net.getZivotnost() > -1){
                        hlavicka.append("<zivotnost>" + net.getZivotnost() + "</zivotnost>");
                    }
                    if (net.getCenaLimit().neni(Numeric.NULA)){
                        hlavicka.append("<cena_limit>" + FC.getStrNum(net.getCenaLimit().numStrFormat(), "0") + "</cena_limit>");
                    }
                    if (net.getCenaSkutecna().neni(Numeric.NULA)){
                        hlavicka.append("<cena_skut>" + FC.getStrNum(net.getCenaSkutecna().numStrFormat(), "0") + "</cena_skut>");
                    }
                    // The request id is always sent, as an empty element when the item did not
                    // come from a request.
                    hlavicka.append("<id_pozadavku>" + net.getIdPozadavku() + "</id_pozadavku>");

                    hlavicka.append("</item>");
                }
                hlavicka.append("</items>");
            }
            // The action "pridatoopp", the employee number and the XML are sent as query
            // parameters to /EMS/pracovnici.
            return getQExt().query("/EMS/pracovnici", (new Uri.Builder()).appendQueryParameter("akce", "pridatoopp")
                    .appendQueryParameter("osobnicislo", osobniCislo)
                    .appendQueryParameter("data", hlavicka.toString()), true, true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(SQLRes vysledek) {
            super.onPostExecute(vysledek);
            progressDialog.ukoncit();
            // Only a successful result sets the activity result and closes the screen, so a failed
            // save can be retried with the same list.
            if (vysledek.isOk()) {
                Intent intent = new Intent();
                intent.putExtra("nacist", true);
                setResult(RESULT_OK, intent);
                zavrit();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A different progress message from the loading tasks is shown while the list is being
            // sent.
            progressDialog.zobrazit(getContext().getString(R.string.odesilam_pozadavek));
        }

    }

    /**
     * One item being assembled. Defaults are agenda "K", claim type "J", lifetime -1 for "not
     * set", empty strings, and zero count and prices; pridatDoListu raises the count to one.
     */
    private class DataModelOOPP {
        private String agenda = "K";
        private String polozka = "";
        private String nazev = "";
        private String mj = "";
        private String typNaroku = "J";
        private boolean zapujceni = false;
        private boolean rezijniMat = false;
        private String typVelikosti = "";
        /**
         * -1 means "not set": editace shows it as an empty field, and ulozit leaves out the
         * zivotnost element.
         */
        private int zivotnost = -1;
        private String datumExpirace = "";
        /**
         * Zero here; a count at or below zero makes the row show in the warning colour and
         * triggers the check in editace.
         */
        private Numeric pocet = Numeric.NULA;
        private String velikost = "";

        private Numeric cenaLimit = Numeric.NULA;
        private Numeric cenaSkutecna= Numeric.NULA;

        /**
         * Non-empty only for items taken from a request; used to avoid adding the same request
         * twice.
         */
        private String idPozadavku = "";

        public String getAgenda() {
            return agenda;
        }

        public void setAgenda(String agenda) {
            this.agenda = agenda;
        }

        public String getPolozka() {
            return polozka;
        }

        public void setPolozka(String polozka) {
            this.polozka = polozka;
        }

        public String getNazev() {
            return nazev;
        }

        public void setNazev(String nazev) {
            this.nazev = nazev;
        }

        public String getMj() {
            return mj;
        }

        public void setMj(String mj) {
            this.mj = mj;
        }

        public String getTypNaroku() {
            return typNaroku;
        }

        public void setTypNaroku(String typNaroku) {
            this.typNaroku = typNaroku;
        }

        public boolean isZapujceni() {
            return zapujceni;
        }

        public void setZapujceni(boolean zapujceni) {
            this.zapujceni = zapujceni;
        }

        public String getTypVelikosti() {
            return typVelikosti;
        }

        public void setTypVelikosti(String typVelikosti) {
            this.typVelikosti = typVelikosti;
        }

        public int getZivotnost() {
            return zivotnost;
        }

        public void setZivotnost(int zivotnost) {
            this.zivotnost = zivotnost;
        }

        public String getDatumExpirace() {
            return datumExpirace;
        }

        public void setDatumExpirace(String datumExpirace) {
            this.datumExpirace = datumExpirace;
        }

        public Numeric getPocet() {
            return pocet;
        }

        public void setPocet(Numeric pocet) {
            this.pocet = pocet;
        }

        public String getVelikost() {
            return velikost;
        }

        public void setVelikost(String velikost) {
            this.velikost = velikost;
        }

        public Numeric getCenaLimit() {
            return cenaLimit;
        }

        public void setCenaLimit(Numeric cenaLimit) {
            this.cenaLimit = cenaLimit;
        }

        public Numeric getCenaSkutecna() {
            return cenaSkutecna;
        }

        public void setCenaSkutecna(Numeric cenaSkutecna) {
            this.cenaSkutecna = cenaSkutecna;
        }

        public String getIdPozadavku() {
            return idPozadavku;
        }

        public void setIdPozadavku(String idPozadavku) {
            this.idPozadavku = idPozadavku;
        }

        public boolean isRezijniMat() {
            return rezijniMat;
        }

        public void setRezijniMat(boolean rezijniMat) {
            this.rezijniMat = rezijniMat;
        }
    }

}
