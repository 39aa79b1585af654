/*
 * Lets the user record or delete a location for an item by typing, by scanning with the camera or
 * a hardware reader, or by picking from a stored list of favourite locations. Setup happens only
 * when isEditace allows editing; otherwise the inflated layout is returned with no listeners.
 * Favourites are stored under the IDOBLUMIST key with the field name "umisteni", and the
 * RecyclerAdapter's own item list is updated in step with every add and delete. The mode button's
 * text decides the mode: submit reads it to choose between change and delete, and the scan buttons
 * read it to decide whether to offer scanning the second code.
 */
package com.example.entrymobile.vyroba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SkenKamera;

import java.util.ArrayList;

public class ZmenaUmisteniFragment extends MainFragment {

    // konstanty uložených dat ---------------------------------------------

    private final String IDOBLUMIST = "zmenaUmisteniOblib";

    // pole seznamu
    private RecyclerView listViewOblUmisteni;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_vyroba_zmena_umisteni)
                .setNavId(R.id.nav_vyroba_zmena_umisteni)
                .setCallBackPressed(true));

        // Without edit rights no listeners are attached, so the screen does not respond to input.
        if (isEditace()) nastaveni();

        return getRoot();
    }

    private void nastaveni() {

        // načte prvky obrazovky -----------------------------------------------------

        LinearLayout boxUmisteni = getRoot().findViewById(R.id.box_umisteni);
        EditText etUmisteni = getRoot().findViewById(R.id.pole_umisteni);
        ImageButton etUmisteniOblib = getRoot().findViewById(R.id.button_umisteni_oblibene);
        EditText etPolozka = getRoot().findViewById(R.id.pole_polozka);
        TextView tvNadpis = getRoot().findViewById(R.id.popis_nadpis);
        TextView tvPopis = getRoot().findViewById(R.id.popis_vysledku);
        ImageView ivStatus = getRoot().findViewById(R.id.imageViewStatus);
        listViewOblUmisteni = getRoot().findViewById(R.id.listOblibeneUmisteni);

        // inicializace polí ---------------------------------------

        Form.init(etUmisteni, etPolozka);

        Form.setAddClearText(etUmisteni, etPolozka);

        // The result text and status icon start hidden, and every mode switch hides them again.
        Form.hide(tvPopis);
        Form.hide(ivStatus);

        // nastavení listu --------------------------------------------------------------------------------------------

        RecyclerAdapter.setAdapter(listViewOblUmisteni, R.layout.list_item_14, new ArrayList<>());

        // načítání seznamu oblíbených
        new nacistOblibene().execute();

        // vybraný oblíbený --------------------------------------------------------------------------------------------

        listViewOblUmisteni.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listViewOblUmisteni, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            // Tapping a favourite only fills the location field; nothing is sent.
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                if (dataModel != null) {
                    Form.setText(etUmisteni, dataModel.getId());
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                // A long press asks for confirmation, then removes the location from storage and
                // from the adapter's list at the pressed position, and redraws the list.
                if (dataModel != null) {
                    Confirm smazatConfirm = new Confirm(getContext());
                    smazatConfirm.yesClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getEntry().formSmazatHodnotyPole(IDOBLUMIST,"umisteni", dataModel.getId());
                            adapter.getDataItem().remove(position);
                            FC.runOnUiThread(() -> {
                                adapter.notifyDataSetChanged();
                            });
                            Alert.toast(getString(R.string.vymazano_z_oblibenych));
                            smazatConfirm.close();
                        }
                    });
                    smazatConfirm.show(getString(R.string.opravdu_smazat), dataModel.getId());
                }
            }
        }));

        // přidání umístění do oblíbených ------------------------------------------------------------------------------

        etUmisteniOblib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the typed location to favourites only when the list adapter exists, the
                // field is non-empty and getDataID finds no row with that id, so a duplicate is
                // skipped with no message. The new row is appended to the visible list without
                // reloading from storage.
                RecyclerAdapter adapter = (RecyclerAdapter) listViewOblUmisteni.getAdapter();
                if (adapter != null) {
                    String hodnota = Form.getText(etUmisteni);
                    if (!hodnota.equals("")) {
                        if (adapter.getDataID(hodnota) == null) {
                            getEntry().formUlozitHodnotyPole(IDOBLUMIST,"umisteni", hodnota, "", true);
                            adapter.getDataItem().add(new RecyclerAdapter.DataModel(hodnota, ""));
                            FC.runOnUiThread(() -> {
                                adapter.notifyDataSetChanged();
                            });
                            Alert.toast(getString(R.string.ulozeno_do_oblibenych));
                        }
                    }
                }
            }
        });

        // nastavení ostatních prvků --------------------------------------------------------

        // tlačítka sken umístění a položky
        ImageButton scanUmisteni = getRoot().findViewById(R.id.button_umisteni);
        ImageButton scanPolozka = getRoot().findViewById(R.id.button_polozka);
        Button buttRezim = getRoot().findViewById(R.id.button_rezim);

        // nabídka výběru režimu
        PopupMenu popupRezim = new PopupMenu(getContext(), buttRezim);
        // Both titles are later compared as text, so the mode is identified by these localized
        // strings, not by menu item ids.
        popupRezim.getMenu().add(getString(R.string.zmena));
        popupRezim.getMenu().add(getString(R.string.smazat));
        popupRezim.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                buttRezim.setText(item.getTitle());

                Form.hide(tvPopis);
                Form.hide(ivStatus);

                // Change mode shows the location box and delete mode hides it; both clear the
                // location field so a value entered in the other mode is not sent.
                if (item.getTitle().equals(getString(R.string.zmena))) {
                    Form.setText(tvNadpis, getString(R.string.vyroba_zmena_umisteni));
                    Form.setText(etUmisteni, "");
                    Form.show(boxUmisteni);
                }
                else {
                    // smazání umístění
                    Form.setText(tvNadpis, getString(R.string.vyroba_smazat_umisteni));
                    Form.hide(boxUmisteni);
                    Form.setText(etUmisteni, "");
                }
                return false;
            }
        });

        buttRezim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupRezim.show();
            }
        });

        // odeslání formuláře
        Button buttOdeslat = getRoot().findViewById(R.id.button_odeslat);
        buttOdeslat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete flag is true only when the mode button shows the delete title; any
                // other text, including the layout's initial text, submits a change.
                getEntry().vyrobaZmenaUmisteni(getRoot(),
                        Form.getText(buttRezim).equals(getString(R.string.smazat)),
                        Form.getText(etUmisteni),
                        Form.getText(etPolozka),
                        "");
            }
        });

        scanUmisteni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true only in change mode lets the wizard offer the item scan right after
                // the location; in delete mode the camera closes after one code.
                pruvodceSkenovani(getRoot(), 0, Form.getText(buttRezim).equals(getString(R.string.zmena)));
            }
        });

        scanPolozka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same wizard, starting from the item code.
                pruvodceSkenovani(getRoot(), 1, Form.getText(buttRezim).equals(getString(R.string.zmena)));
            }
        });

        // čtečka EAN se klikne na enter při čtení
        etPolozka.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so one press sends once; returning true
                // consumes the event so the Enter is not passed on to the field.
                if ((event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_ENTER)) {
                    buttOdeslat.callOnClick();
                    return true;
                }
                return false;

            }
        });

    }

    /**
     * Two-step scanning: with id 0 the first code goes into the location field, with any other id
     * into the item field. After the first code, if FC.neni holds for the other field and skenAuto
     * is true, a dialog offers to scan the other code with the same camera; otherwise the camera
     * closes. Example: change mode, id 0, empty item field, so the location is filled and the
     * dialog shows it and asks for the item.
     */
    public void pruvodceSkenovani(View root, final int id, Boolean skenAuto) {
        EditText etUmisteni = getRoot().findViewById(R.id.pole_umisteni);
        EditText etPolozka = getRoot().findViewById(R.id.pole_polozka);

        // sken kódu ------------------------------
        SkenKamera skenKamera = new SkenKamera(getContext());
        skenKamera.setAkceRun(new Runnable() {
            @Override
            public void run() {
                EditText etVysledek = id==0?etUmisteni:etPolozka;
                Form.setText(etVysledek, skenKamera.getVysledek());
                Form.focus(etVysledek);

                // The counterpart field: the item for a location scan, the location for an item
                // scan.
                EditText finalEtKontrola = id==0?etPolozka:etUmisteni;
                if (FC.neni(finalEtKontrola) && skenAuto) {
                    Confirm umisteniConfirm = new Confirm(getContext());
                    umisteniConfirm.yesText(getString(R.string.pokracovat));
                    umisteniConfirm.yesClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            umisteniConfirm.close();
                            // The open camera is reused with a new prompt and callback, so the
                            // second code goes straight into the counterpart field and the camera
                            // closes after it.
                            skenKamera.aktualizace(
                                getString(id==0?R.string.naskenujte_carovy_kod_vyrobku:R.string.naskenujte_carovy_kod_umisteni),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Form.setText(finalEtKontrola, skenKamera.getVysledek());
                                        Form.focus(finalEtKontrola);
                                        skenKamera.zavrit();
                                    }
                                }
                            );

                        }
                    });

                    umisteniConfirm.noText(getString(R.string.ukoncit));
                    // Declining closes both the camera and the dialog, leaving only the first code
                    // filled in.
                    umisteniConfirm.noClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skenKamera.zavrit();
                            umisteniConfirm.close();
                        }
                    });

                    umisteniConfirm.show(
                            getString(id==0?R.string.zmena_umisteni:R.string.polozka) + ": " + skenKamera.getVysledek() + "\n\n" +
                            getString(R.string.skenovat_dalsi_hodnotu) + ":\n" +
                            getString((id==0?R.string.polozka:R.string.zmena_umisteni)) + " ?",
                            getString(R.string.skenovani));
                }
                else {
                    skenKamera.zavrit();
                }
            }
        });

        // Opens the camera with the prompt for the first code; the callback set above runs once a
        // code is read.
        skenKamera.show(getString(id==0?R.string.naskenujte_carovy_kod_umisteni:R.string.naskenujte_carovy_kod_vyrobku), false);

    }

    // načítání oblíbených umístění
    private class nacistOblibene extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Fills the adapter created in nastaveni with the stored favourites, off the main
            // thread; the other overrides only call the AsyncTask defaults.
            getEntry().listRecyclerAdapterDB((RecyclerAdapter) listViewOblUmisteni.getAdapter(), IDOBLUMIST, "umisteni");
            return true;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
