/*
 * Shows a control panel for an asset inventory and runs its data operations against a local
 * database and a server. nacistOvl fills a recycler list with up to five tiles: start inventory,
 * close inventory, workplace overview, data refresh and inventory info. Tapping a tile opens an
 * activity, a refresh confirmation or the close dialog. aktualizaceDat downloads assets and
 * workplaces from /EMS/majetekinventura into invmajetek, invmajetekstavy and invpracoviste in
 * batches. It then stores the start date, type and refresh time as settings. Closing lets the user
 * pick workplaces and either upload their states as XML or delete them locally; registraceGetIDDB
 * scopes every local query and setting.
 */
package com.example.entrymobile.majetek;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.RunTask;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses getEntry for settings and registration, getQMain for local SQL and getQExt for server
 * requests, all inherited from MainFragment.
 */
public class MajetekInventuraFragment extends MainFragment {
    /**
     * Created in nastaveni and shown while the close-inventory workplace query runs. It stays null
     * if nastaveni never ran.
     */
    private Progress progressDialog;
    /**
     * Set once in nastaveni. nacistOvl dereferences it without a check, so it must not be called
     * before nastaveni has run.
     */
    private RecyclerView listOvl = null;

    /**
     * Builds the view, then attaches a menu provider tied to the view lifecycle. Without the menu
     * right for this screen it logs out instead of setting up the panel; the root view is returned
     * in both cases.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_majetek_inventura_domu)
                .setCallBackZavrit(true));

        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // action_domu is looked up before the inventory menu is inflated, so it must
                // already be in the menu. It is shown only while logged in.
                MenuItem itemDomu = menu.findItem(R.id.action_domu);
                if (itemDomu != null) itemDomu.setVisible(getEntry().isPrihlasen());
                menuInflater.inflate(R.menu.inventura, menu);
                MenuItem item = menu.findItem(R.id.action_vyber_db);
                // Database selection is offered only when not logged in.
                if (item != null) item.setVisible(!getEntry().isPrihlasen());
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.action_vyber_db) {
                    // When logged in, the online selection reuses the stored user name and
                    // password; otherwise the offline selection in vyberDb runs.
                    if (getEntry().isPrihlasen()) getEntry().prihlaseniVyberDB(getContext(), getMain().getJsKlient().getPrihlasenUzivatel(), getMain().getJsKlient().getPrihlasenHeslo(), null);
                    else vyberDb();
                    return true;
                }
                else if (id == R.id.pridat_pripojeni) {
                    // An empty argument opens the registration dialog for a new connection.
                    getEntry().registraceDialog("");
                    return true;
                }
                // Returning false leaves the item to other menu providers.
                return false;
            }
        };
        // With RESUMED, the menu items exist only while the fragment is resumed and go away with
        // its view lifecycle.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        if (getEntry().prava.getMenu(R.id.nav_majetek_inventura).getZobrazit()) nastaveni();
        else getEntry().odhlaseni();
        return getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // listOvl is null when nastaveni was skipped, hence the checks before refreshing the
        // adapter grid for the new configuration.
        if (listOvl != null) {
            RecyclerAdapter adapter = (RecyclerAdapter)listOvl.getAdapter();
            if (adapter != null) adapter.gridUpdate();
        }
    }

    private void nastaveni() {
        //Registrace
        getEntry().setPrihlaseniView(getRoot());

        progressDialog = new Progress(getContext(), getString(R.string.nacitam));

        // The top panel with the connection field is hidden while logged in.
        if (isPrihlasen()) getRoot().findViewById(R.id.vrchniPanel).setVisibility(View.GONE);
        EditText edPripojeni = getRoot().findViewById(R.id.pole_spojeni);
        Form.init(edPripojeni);
        // The field cannot be typed into; its text changes only through the registration dialogs
        // opened below.
        Form.readOnly(edPripojeni);
        edPripojeni.setOnClickListener((view) -> {
            // First callback selects the registration named by the field text; the second opens an
            // empty dialog for a new one.
            getEntry().listRegistraceDialog(edPripojeni, () -> getEntry().registraceVybrat(Form.getText(edPripojeni)), () -> getEntry().registraceDialog(""));
        });
        // The right-hand icon opens the registration dialog prefilled with the current connection,
        // for editing it.
        Form.setOnClickRight(edPripojeni, R.drawable.ic_nastaveni_cerna_24dp, false, () -> getEntry().registraceDialog(Form.getText(edPripojeni)));

        //RECYCLER VIEW
        if (listOvl == null) {
            // The guard means the adapter and the click listener are attached once per fragment
            // instance, not once per onCreateView.
            listOvl = getRoot().findViewById(R.id.list);
            RecyclerAdapter.setAdapter(listOvl, R.layout.list_item_ovl, new ArrayList<>(), 400);
            listOvl.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listOvl, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                    if (dataModel != null) {
                        // Tiles are matched by id, and the ids are the same localized strings
                        // nacistOvl assigns. The info tile has no tap action.
                        if (dataModel.getId().equals(getString(R.string.inventura_aktualizace_dat))) {
                            Confirm confirm = new Confirm(getContext());
                            confirm.yesClick(view1 -> {
                                confirm.close();
                                aktualizaceDat();
                            });
                            confirm.yesText(getString(R.string.aktualizovat));
                            confirm.noText(getString(R.string.zpet));
                            // The message is the tile description, followed by the stored
                            // last-refresh time with its label when one is stored.
                            confirm.show(dataModel.getPopis()+FC.ifText(getCasAktualizace(), "\n\n"+getString(R.string.cas_posledni_aktualizace)+": ", ""), dataModel.getNazev());
                        } else if (dataModel.getId().equals(getString(R.string.inventura))) {
                            Intent myIntent = new Intent(getContext(), MajetekInventuraDetail.class);
                            // An empty workplace is passed to the detail activity.
                            myIntent.putExtra("pracoviste", "");
                            startActivity(myIntent);
                        } else if (dataModel.getId().equals(getString(R.string.inventura_prehled_pracovist))) {
                            Intent myIntent = new Intent(getContext(), MajetekInventuraPracoviste.class);
                            startActivity(myIntent);

                        }  else if (dataModel.getId().equals(getString(R.string.inventura_ukonceni))) {
                            ukoncitInventuruDialog();
                        }
                    }
                }

                @Override
                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {

                }
            }));
        }

        // Runs before the first nacistOvl, whose tiles read settings scoped by registraceGetIDDB.
        getEntry().registraceVychozi();
        //Načtu ovládací panel daného menu
        nacistOvl();


        //Při změně připojení znovu načtu ovládací panel
        edPripojeni.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change of the connection text rebuilds the whole panel, so the tiles show
                // the settings of the newly selected registration.
                nacistOvl();
            }
            public void afterTextChanged(Editable s) {}
        });

        // The title shows the selected database only when one is set.
        if (!getEntry().getVyberDB().isEmpty()) setTitle(getEntry().getVyberDB());
    }


    /**
     * VYBER DATABAZE
     */
    private void vyberDb() {
        // After the offline choice, the title falls back to the menu name when no database is
        // selected, and the full panel is rebuilt.
        getEntry().prihlaseniVyberDBOffLine(getContext(), () -> {
            setTitle(!getEntry().getVyberDB().isEmpty() ? getEntry().getVyberDB() : getString(R.string.menu_majetek_inventura));
            nacistOvl();
        });
    }

    /**
     * Čas aktulizace
     */
    private void setCasAktualizace() {
        // Stores the current timestamp per registration, then rebuilds only the refresh tile so
        // its text line shows the new time.
        String now = FC.getDatumCasFormat();
        getEntry().setNastav("*", "majetek_invetura_cas_aktualizace", now, getEntry().registraceGetIDDB());
        nacistOvl(getString(R.string.inventura_aktualizace_dat));
    }
    private String getCasAktualizace() {
        // Returns an empty string when no refresh has been stored for this registration.
        return getEntry().getNastav("*", "majetek_invetura_cas_aktualizace", getEntry().registraceGetIDDB(), "");
    }

    /**
     * Načití celého ovládacího panelu - rychle nahraje ovládací panel
     *
     * @param jmenoPolozky          Název položky agendy, kterou chcu načíst do ovládacího panelu
     */
    private void nacistOvl(String jmenoPolozky) {
        // Both the cast and getDataItem assume the adapter set in nastaveni. The returned list is
        // modified in place and then announced to the adapter.
        RecyclerAdapter adapter = (RecyclerAdapter) listOvl.getAdapter();
        List<RecyclerAdapter.DataModel> dataItem = adapter.getDataItem();
        int pozice = -1;

        //Pokud položku neobsahuje nebo se načítá celý panel, tak mažu položky ovládacího panelu
        if (!jmenoPolozky.isEmpty()) pozice = RecyclerAdapter.DataModel.poziceID(dataItem, jmenoPolozky);
        // Example: asking for the refresh tile when it is not in the list gives pozice -1. The
        // list is cleared and only that one tile is added, ending with a full data-set
        // notification.
        if (pozice == -1) dataItem.clear();

        //Podle napojení registrace, načtu daný ovládací panel
        //Pokud položka ovladaciho panelu neexistuje tak jo přidám, pokud existuje jen ji aktualizuji
        if (jmenoPolozky.isEmpty() || jmenoPolozky.equals(getString(R.string.inventura))) {
            // Each block reuses the existing model when the named tile was found, or creates one
            // for a full rebuild. Block order fixes the tile order.
            RecyclerAdapter.DataModel dataModel = pozice > -1 ? dataItem.get(pozice) : new RecyclerAdapter.DataModel();
            dataModel.setId(getString(R.string.inventura));
            dataModel.setNazev(getString(R.string.inventura));
            dataModel.setPopis(getString(R.string.inventura_majetku_popis));
            dataModel.setImage_1(ContextCompat.getDrawable(requireContext(), R.drawable.ic_majetek_inventura_pridat));
            // Updating a single tile notifies only its position and returns, skipping the full
            // notification at the end.
            if (pozice > -1) {
                adapter.notifyItemChanged(pozice);
                return;
            }
            dataItem.add(dataModel);
        }
        if (jmenoPolozky.isEmpty() || jmenoPolozky.equals(getString(R.string.inventura_ukonceni))) {
            RecyclerAdapter.DataModel dataModel = pozice > -1 ? dataItem.get(pozice) : new RecyclerAdapter.DataModel();
            dataModel.setId(getString(R.string.inventura_ukonceni));
            dataModel.setNazev(getString(R.string.inventura_ukonceni));
            dataModel.setPopis(getString(R.string.inventura_majetku_ukonceni_popis));
            dataModel.setImage_1(ContextCompat.getDrawable(requireContext(), R.drawable.ic_majetek_inventura_ukoncit));
            if (pozice > -1) {
                adapter.notifyItemChanged(pozice);
                return;
            }
            dataItem.add(dataModel);
        }
        if (jmenoPolozky.isEmpty() || jmenoPolozky.equals(getString(R.string.inventura_prehled_pracovist))) {
            RecyclerAdapter.DataModel dataModel = pozice > -1 ? dataItem.get(pozice) : new RecyclerAdapter.DataModel();
            dataModel.setId(getString(R.string.inventura_prehled_pracovist));
            dataModel.setNazev(getString(R.string.inventura_prehled_pracovist));
            dataModel.setPopis(getString(R.string.inventura_majetku_prehled_pracovist_popis));
            dataModel.setImage_1(ContextCompat.getDrawable(requireContext(), R.drawable.ic_majetek_inventura_prehled));
            if (pozice > -1) {
                adapter.notifyItemChanged(pozice);
                return;
            }
            dataItem.add(dataModel);
        }
        if (jmenoPolozky.isEmpty() || jmenoPolozky.equals(getString(R.string.inventura_aktualizace_dat))) {
            RecyclerAdapter.DataModel dataModel = pozice > -1 ? dataItem.get(pozice) : new RecyclerAdapter.DataModel();
            dataModel.setId(getString(R.string.inventura_aktualizace_dat));
            dataModel.setNazev(getString(R.string.inventura_aktualizace_dat));
            dataModel.setPopis(getString(R.string.inventura_majetku_aktualizace_dat_popis));
            // The second text line carries the last-refresh time, empty if never refreshed.
            dataModel.setText_1(getCasAktualizace());
            dataModel.setImage_1(ContextCompat.getDrawable(requireContext(), R.drawable.ic_majetek_inventura_aktualizace));
            if (pozice > -1) {
                adapter.notifyItemChanged(pozice);
                return;
            }
            dataItem.add(dataModel);
        }
        if (jmenoPolozky.isEmpty() || jmenoPolozky.equals(getString(R.string.inventura_info))) {
            // Both values are written by aktualizaceDat after a successful refresh; empty means no
            // start date was received.
            String datumZahajeniText = getEntry().getNastav("*", "majetek_invetura_datum_zahajeni", getEntry().registraceGetIDDB(), "");
            String typZahajeniTex = getEntry().getNastav("*", "majetek_invetura_typ_zahajeni", getEntry().registraceGetIDDB(), "");
            RecyclerAdapter.DataModel dataModel = pozice > -1 ? dataItem.get(pozice) : new RecyclerAdapter.DataModel();
            dataModel.setId(getString(R.string.inventura_info));
            // The title reads started or not started depending on whether a start date is stored.
            dataModel.setNazev(getString(!datumZahajeniText.isEmpty() ? R.string.inventura_zahajena : R.string.inventura_neni_zahajena));
            // Type "D" selects the small-asset text, an empty type the combined text, and any
            // other value the long-term text.
            dataModel.setPopis(getString(typZahajeniTex.isEmpty() ? R.string.drobny_dlouhodoby_majetek : (typZahajeniTex.equals("D") ? R.string.drobny_majetek : R.string.dlouhodoby_majetek)));
            dataModel.setText_1(datumZahajeniText);
            if (!datumZahajeniText.isEmpty()) dataModel.setImage_1(ContextCompat.getDrawable(requireContext(), R.drawable.ic_majetek_inventura_zahajena));
            else dataModel.setImage_1(ContextCompat.getDrawable(requireContext(), R.drawable.ic_majetek_inventura_nezahajena));
            if (pozice > -1) {
                adapter.notifyItemChanged(pozice);
                return;
            }
            dataItem.add(dataModel);
        }

        // Posted to the UI thread because nacistOvl is also reached from task callbacks and the
        // text watcher.
        FC.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    private void nacistOvl() {
        // An empty name means the whole panel is rebuilt.
        nacistOvl("");
    }

    /**
     * Zdvojí apostrofy, aby text šel bezpečně vložit do SQL řetězce
     */
    private static String sqlText(String text) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: a'b becomes
        // a''b. Null is returned unchanged.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Dialog pro uzavření inventury
     */
    private void ukoncitInventuruDialog() {
        // Loads the workplace rows for closing through MajetekInventuraPracoviste, scoped to the
        // current registration, while progressDialog is shown.
        getQMain().queryTask(MajetekInventuraPracoviste.SQLQuery(MajetekInventuraPracoviste.SQLType.ukoncit, getEntry().registraceGetIDDB()), (res) -> {
            ArrayList<RecyclerAdapter.DataModel> data = new ArrayList<>();
            while (res.next()) {
                data.add(MajetekInventuraPracoviste.setModel(getContext(), res));
            }
            // With no workplaces, only an alert is shown and no dialog opens.
            if (data.size() == 0) Alert.show(getString(R.string.ukonceni_inventury_je_prazdna), getString(R.string.inventura_ukonceni));
            else {
                Entry.ListDialog listDialog = new Entry.ListDialog(getContext(), getString(R.string.inventura_ukonceni)+" - "+getString(R.string.popis_pracoviste).toLowerCase(), null, null);
                RecyclerAdapter.setAdapter(listDialog.getList(), R.layout.list_item_15, data);
                listDialog.getList().addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDialog.getList(), new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerAdapter itemAdapter, int position, RecyclerAdapter.DataModel dataModel) {
                        // Applies only in multi-select mode to an item that is selected and has a
                        // positive hodnota_2. Example: a workplace with hodnota_2 of 3 is
                        // unselected, and the warning shows 3 as the remaining count.
                        if (dataModel != null && itemAdapter.isHromadnyVyber() && dataModel.isVyber() && dataModel.getHodnota_2().vetsiNula()) {
                            dataModel.setVyber(false);
                            itemAdapter.notifyItemChanged(position);
                            listDialog.setVybratVse();

                            Confirm confirm = new Confirm(getContext());
                            confirm.yesText(getString(R.string.vybrat));
                            confirm.noText(getString(R.string.zpet));
                            confirm.yesClick(view1 -> {
                                confirm.close();

                                // The selection is restored only if the user confirms; Back leaves
                                // the workplace unselected.
                                dataModel.setVyber(true);
                                itemAdapter.notifyItemChanged(position);
                                listDialog.setVybratVse();
                            });
                            confirm.show(getString(R.string.inventura_ukonceni_zbyva).replace(":pracoviste", dataModel.getId()).replace(":zbyva", dataModel.getHodnota_2().numStrFormat()), getString(R.string.inventura_ukonceni));
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {

                    }
                }));
                // Multi-select is switched on after the listener is attached, and the listener
                // checks this flag on every click.
                listDialog.getAdapter().setHromadnyVyber(true);

                // The dialog's cancel button is repurposed as Continue and styled as a confirm
                // action.
                listDialog.getZrusit().setText(getText(R.string.pokracovat));
                listDialog.getZrusit().setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.potvrdit));
                listDialog.getZrusit().setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                listDialog.getZrusit().setOnClickListener(v ->  {
                    // Ids of the selected workplaces; with an empty selection the button does
                    // nothing.
                    ArrayList<String> vyberList = listDialog.getAdapter().getVyberList();
                    if (vyberList.size() > 0) {
                        Confirm confirm = new Confirm(getContext());

                        confirm.yesText(getString(R.string.ulozit_inventuru));
                        confirm.getButtYes().setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.potvrdit));
                        confirm.getButtYes().setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                        confirm.yesClick(view -> {
                            confirm.close();
                            // Yes closes the list and uploads the selection, No closes it and
                            // deletes the selection locally, and the extra close button only
                            // dismisses the confirmation.
                            listDialog.ukoncit();
                            ukoncitInventuru(vyberList);
                        });
                        confirm.noText(getString(R.string.vymazat));
                        confirm.getButtNo().setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.smazat));
                        confirm.getButtNo().setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                        confirm.noClick(view -> {
                            confirm.close();
                            listDialog.ukoncit();
                            smazatInventuru(vyberList);
                        });
                        confirm.getButtClose().setVisibility(View.VISIBLE);
                        confirm.closeText(getString(R.string.zpet));
                        confirm.show(getString(R.string.inventura_ukonceni_dotaz), getString(R.string.inventura_ukonceni));
                    }
                });
                listDialog.zobrazit();
                // The repurposed button is made visible after the dialog has been displayed.
                listDialog.getZrusit().setVisibility(View.VISIBLE);
            }
        }, progressDialog);
    }

    /**
     * Uložení inventury
     */
    private void ukoncitInventuru(ArrayList<String> vyberPracoviste) {
        // The registration id is read on the calling thread and captured for the background task.
        String id_registrace = getEntry().registraceGetIDDB();
        if (vyberPracoviste.size() > 0) {
            // Clears the stored workplace setting for this registration before the upload starts.
            getEntry().setNastav("*", "majetek_inventura_pracoviste", "", id_registrace);
            RunTask.run(new Progress(getContext(), getString(R.string.zpracovavam)), new RunTask.Synch<SQLRes>() {
                @Override
                public SQLRes run() {
                    StringBuilder xml = new StringBuilder();
                    xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><items>");
                    int pocet = 0;
                    SQLRes res;
                    for (String pracoviste : vyberPracoviste) {
                        // A row belongs to a workplace if it was originally there and never moved,
                        // or if it was moved to it. Each row carries its state columns from the
                        // left-joined state table.
                        res = getQMain().query("SELECT m.*, s.stav, s.nove_pracoviste, s.ulozeno FROM invmajetek m LEFT JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace AND s.typ=m.typ AND s.inv_cislo=m.inv_cislo WHERE m.id_registrace='"+id_registrace+"' AND ((m.pracoviste='"+sqlText(pracoviste)+"' AND (s.nove_pracoviste='' OR s.nove_pracoviste IS NULL)) OR s.nove_pracoviste='"+sqlText(pracoviste)+"') ORDER BY m.typ ASC, m.inv_cislo ASC");
                        while (res.next()) {
                            xml.append("<item><typ>").append(res.getNameStr("typ", "")).append("</typ><inv_cislo>").append(res.getNameStr("inv_cislo", "")).append("</inv_cislo>");
                            // Each asset becomes one item element, with values appended as read.
                            // An asset with no state row is reported with ulozeno defaulting to A.
                            xml.append("<pracoviste>").append(res.getNameStr("pracoviste", "")).append("</pracoviste><nove_pracoviste>").append(res.getNameStr("nove_pracoviste", "")).append("</nove_pracoviste><stav>").append(res.getNameInteger("stav")).append("</stav><ulozeno>").append(res.getNameStr("ulozeno", "A")).append("</ulozeno></item>");
                            pocet++;
                        }
                    }
                    xml.append("</items>");

                    // If no rows matched any selected workplace, null is returned and the callback
                    // shows the save-error alert.
                    if (pocet > 0) {
                        // The whole XML document is sent as the single query parameter data.
                        Uri.Builder uri = new Uri.Builder().appendQueryParameter("data", xml.toString());
                        res = getQExt().query("/EMS/majetekinventura", uri, true, true);
                        if (res.isOk()) {
                            // Local states are cleaned and marked only after the server accepted
                            // the upload. This call starts its own task without a progress dialog.
                            potvrditInventuru(vyberPracoviste, null);
                        }
                        return res;
                    }
                    return null;
                }

                @Override
                public void synch(SQLRes res) {
                    if (res != null) {
                        // On success a full data refresh starts after the alert is dismissed.
                        // Status 825 leads to database selection; other failures show no message
                        // here.
                        if (res.isOk()) Alert.show(getString(R.string.inventura_ulozena), getString(R.string.inventura_ukonceni), () -> {
                            aktualizaceDat();
                        });
                        else if (res.getGetStatus() == 825) vyberDb();
                    } else {
                        Alert.show(getString(R.string.chyba_ulozeni), getString(R.string.inventura_ukonceni));
                    }
                }
            });

        }
    }

    /**
     * KOd pro smazaní inventury
     * @param vyberPracoviste  - pole vybraných pracovist pro smazani
     */
    private void smazatInventuru(ArrayList<String> vyberPracoviste, Progress progress) {
        // Deletes local state rows only; assets in invmajetek are untouched and the panel is not
        // rebuilt afterwards.
        String id_registrace = getEntry().registraceGetIDDB();
        if (vyberPracoviste.size() > 0) {
            RunTask.run(progress, new RunTask.Synch<Boolean>() {
                @Override
                public Boolean run() {
                    // For each workplace, removes states of assets moved to it and states of
                    // unmoved assets whose original workplace is it. This is the same matching
                    // rule used for the upload.
                    for (String pracoviste : vyberPracoviste) {
                        //nejdriv smazu vsechny co prislusi pracovisti origal v DB
                        getQMain().execute("DELETE FROM invmajetekstavy WHERE id_registrace='"+ id_registrace +"' AND (nove_pracoviste='"+ sqlText(pracoviste) +"' OR ((nove_pracoviste='' OR nove_pracoviste IS NULL) AND EXISTS(SELECT m.inv_cislo FROM invmajetek m WHERE m.id_registrace=invmajetekstavy.id_registrace AND m.typ=invmajetekstavy.typ AND m.inv_cislo=invmajetekstavy.inv_cislo AND m.pracoviste='"+ sqlText(pracoviste) +"' LIMIT 1)))");
                    }
                    return true;
                }

                @Override
                public void synch(Boolean b) {

                }
            });
        }
    }

    /**
     * Kod pro odstránení položek podle pracoviště po odesláne na server
     * @param vyberPracoviste  - pole vybraných pracovist pro smazani
     */
    private void potvrditInventuru(ArrayList<String> vyberPracoviste, Progress progress) {
        // Runs after a successful upload, from inside that upload's background task.
        String id_registrace = getEntry().registraceGetIDDB();
        if (vyberPracoviste.size() > 0) {
            RunTask.run(progress, new RunTask.Synch<Boolean>() {
                @Override
                public Boolean run() {
                    for (String pracoviste : vyberPracoviste) {
                        //smažu všechny stavy, ktere jsem nepotvrdil
                        getQMain().execute("DELETE FROM invmajetekstavy WHERE id_registrace='"+ id_registrace +"' AND (stav IS NULL OR stav=0) AND (nove_pracoviste='"+ sqlText(pracoviste) +"' OR ((nove_pracoviste='' OR nove_pracoviste IS NULL) AND EXISTS(SELECT m.inv_cislo FROM invmajetek m WHERE m.id_registrace=invmajetekstavy.id_registrace AND m.typ=invmajetekstavy.typ AND m.inv_cislo=invmajetekstavy.inv_cislo AND m.pracoviste='"+ sqlText(pracoviste) +"' LIMIT 1)))");

                        // potvrzene nemazu - jen nastavim priznak ulozeno='A'
                        getQMain().execute("UPDATE invmajetekstavy SET ulozeno='A' WHERE id_registrace='"+ id_registrace +"' AND (nove_pracoviste='"+ sqlText(pracoviste) +"' OR ((nove_pracoviste='' OR nove_pracoviste IS NULL) AND EXISTS(SELECT m.inv_cislo FROM invmajetek m WHERE m.id_registrace=invmajetekstavy.id_registrace AND m.typ=invmajetekstavy.typ AND m.inv_cislo=invmajetekstavy.inv_cislo AND m.pracoviste='"+ sqlText(pracoviste) +"' LIMIT 1)))");
                    }
                    return true;
                }

                @Override
                public void synch(Boolean b) {

                }
            });
        }
    }

    /**
     * kod pro lokalní smazaní položek
     * @param vyberPracoviste  - pole vybraných pracovist pro smazani
     */
    private void smazatInventuru(ArrayList<String> vyberPracoviste) {
        smazatInventuru(vyberPracoviste, new Progress(getContext(), getString(R.string.zpracovavam)));
    }



    /**
     * Kod pro aktualizaci inventarnich dat
     */
    private void aktualizaceDat(Progress progress) {
        // One-element arrays let the background run method pass the start date, type, error text
        // and status to synch.
        String[] datZahajeni = {""};
        String[] typZahajeni = {""};
        String[] chyba = {""};
        Integer[] status = {0};
        RunTask.run(progress, new RunTask.Synch<Boolean>() {
            @Override
            public Boolean run() {
                String[] columnsDef = {"", ""};
                String[] columnsDefStavy = {"", ""};
                StringBuilder values = new StringBuilder();
                StringBuilder valuesStavy = new StringBuilder();
                String id_registrace = getEntry().registraceGetIDDB();
                boolean stav = false;
                values.setLength(0);
                valuesStavy.setLength(0);
                // First request downloads the assets; its status is kept so synch can react to
                // 825.
                SQLRes res = getQExt().query("/EMS/majetekinventura", new Uri.Builder().appendQueryParameter("aktualizace", "MAJETEK"), true, false);
                status[0] = res.getGetStatus();
                if (res.isOk()) {
                    // All assets of the registration are replaced, but only states already marked
                    // saved are deleted, so unsent local states survive the refresh.
                    getQMain().execute("DELETE FROM invmajetek WHERE id_registrace='"+id_registrace+"'");
                    getQMain().execute("DELETE FROM invmajetekstavy  WHERE id_registrace='"+id_registrace+"' AND ulozeno='A'");

                    int pocetPridanych = 0, pocetStavu = 0;
                    boolean invZahajena = false;
                    ArrayList<SQLRes.SQLDataModel> data = new ArrayList<>();
                    ArrayList<SQLRes.SQLDataModel> dataStavy = new ArrayList<>();
                    while (res.next()) {
                        // Start date and type are taken from the first row only. The flag is set
                        // even when that row has no date, so later rows are never checked.
                        if(!invZahajena) {
                            String DT =  res.getNameStr("datum_zahajeni", "");
                            if (!DT.isEmpty()) {
                                // The ISO date from the server is reformatted to day.month.year
                                // before being stored.
                                DT =  FC.getDatumFormat(FC.getCalendarISO(DT),"dd.MM.yyyy");
                                datZahajeni[0] = DT;
                                typZahajeni[0] = res.getNameStr("typ_zahajeni", "");
                            }
                            invZahajena = true;
                        }
                        data.clear();
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("id_registrace", id_registrace));
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("typ", res.getNameStr("typ")));
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("inv_cislo", res.getNameInteger("inv_cislo")));
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("nazev", res.getNameStr("nazev")));
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("carovy_kod", res.getNameStr("carovy_kod")));
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("pracoviste", res.getNameStr("pracoviste")));
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("odpovedna_osoba", res.getNameStr("odpovedna_osoba")));
                        SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("puv_stav", res.getNameInteger("puv_stav")));

                        // Index 0 holds the column list and index 1 the values of this row. The
                        // column list of the last row is used for the whole batch.
                        columnsDef = SQLRes.getSQLColDef(data);
                        values.append(values.length() > 0 ? "," : "");
                        values.append(" (").append(columnsDef[1]).append(")");
                        pocetPridanych++;

                        // A batch is flushed once it holds more than 500 rows. Example: 1203 rows
                        // insert 501, then 501, then the last 201 after the loop.
                        if (pocetPridanych > 500) {
                            getQMain().execute("INSERT INTO invmajetek (" + columnsDef[0] + ") values" + values);
                            values.setLength(0);
                            pocetPridanych = 0;
                        }

                        int stavInv = res.getNameInteger("pocet_inv");
                        // Only assets with a positive pocet_inv get a state row, always marked
                        // saved. INSERT OR REPLACE is used for these rows.
                        if (stavInv > 0) {
                            dataStavy.clear();
                            SQLRes.SQLDataModel.set(dataStavy, new SQLRes.SQLDataModel("id_registrace", id_registrace));
                            SQLRes.SQLDataModel.set(dataStavy, new SQLRes.SQLDataModel("typ", res.getNameStr("typ", "")));
                            SQLRes.SQLDataModel.set(dataStavy, new SQLRes.SQLDataModel("inv_cislo", res.getNameInteger("inv_cislo")));
                            SQLRes.SQLDataModel.set(dataStavy, new SQLRes.SQLDataModel("stav", stavInv));
                            SQLRes.SQLDataModel.set(dataStavy, new SQLRes.SQLDataModel("nove_pracoviste", res.getNameStr("nove_pracoviste", "")));
                            SQLRes.SQLDataModel.set(dataStavy, new SQLRes.SQLDataModel("ulozeno", "A"));
                            columnsDefStavy = SQLRes.getSQLColDef(dataStavy);
                            valuesStavy.append(valuesStavy.length() > 0 ? "," : "");
                            valuesStavy.append(" (").append(columnsDefStavy[1]).append(")");
                            pocetStavu++;

                            if (pocetStavu > 500) {
                                getQMain().execute("INSERT OR REPLACE INTO invmajetekstavy (" + columnsDefStavy[0] + ") values" + valuesStavy);
                                valuesStavy.setLength(0);
                                pocetStavu = 0;
                            }
                        }
                    }
                    if (pocetPridanych > 0) {
                        // Flushes the last partial batches left after the loop.
                        getQMain().execute("INSERT INTO invmajetek (" + columnsDef[0] + ") values" + values);
                    }
                    if (pocetStavu > 0) {
                        getQMain().execute("INSERT OR REPLACE INTO invmajetekstavy (" + columnsDefStavy[0] + ") values" + valuesStavy);
                    }
                    // smazu neexistujici stavy majetku
                    getQMain().execute("DELETE FROM invmajetekstavy WHERE id_registrace='"+ id_registrace +"' AND NOT EXISTS(SELECT m.inv_cislo FROM invmajetek m WHERE m.id_registrace=invmajetekstavy.id_registrace AND m.typ=invmajetekstavy.typ AND m.inv_cislo=invmajetekstavy.inv_cislo LIMIT 1)");

                    // The values buffer is reused for the workplace inserts, so it is cleared
                    // first.
                    values.setLength(0);

                    // Second request downloads workplaces and overwrites the stored status, so
                    // synch sees the status of the last request made.
                    res = getQExt().query("/EMS/majetekinventura", new Uri.Builder().appendQueryParameter("aktualizace", "PRACOVISTE"), true, false);
                    status[0] = res.getGetStatus();
                    if (res.isOk()) {
                        getQMain().execute("DELETE FROM invpracoviste WHERE id_registrace='"+id_registrace+"'");
                        int pocetPridanych2 = 0;
                        data = new ArrayList<>();
                        while (res.next()) {
                            data.clear();
                            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("id_registrace", id_registrace));
                            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("pracoviste", res.getNameStr("pracoviste")));
                            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("nazev", res.getNameStr("nazev")));
                            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("identifikace", res.getNameStr("identifikace")));
                            columnsDef = SQLRes.getSQLColDef(data);
                            values.append(values.length() > 0 ? "," : "");
                            values.append(" (").append(columnsDef[1]).append(")");
                            pocetPridanych2++;

                            if (pocetPridanych2 > 500) {
                                getQMain().execute("INSERT INTO invpracoviste (" + columnsDef[0] + ") values" + values);
                                values.setLength(0);
                                pocetPridanych2 = 0;
                            }
                        }
                        if (pocetPridanych2 > 0) {
                            getQMain().execute("INSERT INTO invpracoviste (" + columnsDef[0] + ") values" + values);
                        }
                        // The result is true only when both downloads succeeded.
                        stav = true;
                    }
                    else {
                        // The server message is kept for the snackbar shown with the retry dialog.
                        chyba[0] = res.getMessage();
                    }
                }
                else {
                    chyba[0] = res.getMessage();
                }
                return stav;
            }

            @Override
            public void synch(Boolean stav) {
                // The start date and type are stored only when the update succeeds.
                if (stav) {
                    getEntry().setNastav("*", "majetek_invetura_datum_zahajeni", datZahajeni[0], getEntry().registraceGetIDDB());
                    getEntry().setNastav("*", "majetek_invetura_typ_zahajeni", typZahajeni[0], getEntry().registraceGetIDDB());
                }
                // The info tile is rebuilt on success and on failure alike.
                nacistOvl(getString(R.string.inventura_info));
                if (stav) {
                    // Records the refresh time and updates the refresh tile only after a
                    // successful refresh.
                    setCasAktualizace();
                    Alert.snackbar(getString(R.string.aktualizace_dat_probehla));
                }
                else {
                    // Status 825 goes to database selection instead of offering a retry.
                    if (status[0] == 825) vyberDb();
                    else {
                        Confirm confirm = new Confirm(getContext());
                        confirm.yesText(getString(R.string.opakovat));
                        confirm.yesClick(view -> {
                            confirm.close();
                            // Retrying starts a fresh refresh with a new progress dialog.
                            aktualizaceDat();
                        });
                        confirm.noText(getString(R.string.zpet));
                        confirm.show(getString(R.string.aktualizace_dat_neprobehla), getString(R.string.chyba));
                        // The server error text, when present, is shown in a snackbar next to the
                        // retry dialog.
                        if (!chyba[0].isEmpty()) Alert.snackbar(getString(R.string.chyba) + " " + chyba[0]);
                    }
                }
            }
        });
    }

    /**
     * Rozkliklá akruzace invenztarnich dat
     */
    private void aktualizaceDat() {
        // Entry point used by the refresh tile, the post-upload alert and the retry dialog, each
        // with its own progress dialog.
        aktualizaceDat(new Progress(getContext(), getString(R.string.aktulizuji_data_majetku)));
    }
}
