/*
 * Shows one tab of a worker's detail screen, chosen by the layout resource passed in: roles,
 * companies, OOPP items, OOPP sizes, or a plain data form. The host PracovniciDetail supplies the
 * worker record through getResDetail. nacist reads the record's osobni_cislo into RID. Only when
 * that differs from the last loaded ID does it wire up the list and its listeners (once) and start
 * the matching AsyncTask. Each list task shows progress, fetches DataModel rows through getEntry()
 * off the UI thread and binds them to the one RecyclerView with its own item layout. The OOPP tab
 * also keeps a display filter in a preference, sets the confirm button from the loaded rows, and
 * sends a PIN or RFID confirmation whose success reloads the list.
 */
package com.example.entrymobile.pracovnici;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.example.entrymobile.adresar.AdresarFirmyDetail;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one tab; the layout field decides which branch of nacist runs, so the same
 * class renders every worker tab.
 */
public class PracovniciVychoziFragment extends MainFragment {
    /**
     * Host activity, set in onCreateView; nacist checks it for null before loading, so a missing
     * host means nothing is loaded.
     */
    private PracovniciDetail detail = null;
    /**
     * Personal number last loaded into this tab; nacist skips all work while it equals RID, and
     * setting it to empty forces the next load.
     */
    private String ID = "";
    /**
     * Read by the refresh, spinner and confirm handlers at the moment they fire, so they target
     * the worker from the latest nacist call.
     */
    private String RID = "";
    /**
     * Shared by whichever list tab is shown; while null it also marks that the list's listeners
     * have not been attached yet.
     */
    private RecyclerView list = null;
    private SwipeRefreshLayout swipeLayout = null;
    /**
     * Created lazily for the plain form tab and reused on later loads.
     */
    private Form formMap = null;

    /**
     * Display filter spinner and confirm button of the OOPP tab; both stay null on other tabs, and
     * the OOPP task checks btnPotvrdit before using it.
     */
    private Spinner etPohyb = null;
    private Button btnPotvrdit = null;

    /**
     * Layout resource id that selects the tab; it is 0 when built through the no-argument
     * constructor, until restored from saved state.
     */
    private int layout;

    /**
     * Android recreates fragments through the public no-argument constructor; layout is then
     * recovered from the saved bundle in onCreateView.
     */
    public PracovniciVychoziFragment() {
    }

    /**
     * A layout that matches none of the four list layouts falls to the plain form branch in
     * nacist.
     */
    public PracovniciVychoziFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab layout so a recreated instance, whose layout starts at 0, renders the
        // same tab.
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the current value if the key is absent.
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        init(new Builder()
            .setInflater(inflater)
            .setContainer(container)
            .setSavedInstanceState(savedInstanceState)
            .setLayoutId(layout)
            .setNavId(R.id.nav_pracovnici)
        );

        // The fragment expects PracovniciDetail as its host; the cast throws ClassCastException
        // for any other activity.
        detail = (PracovniciDetail)getActivity();

        // When isPristup returns false, nothing is loaded and the host activity is finished.
        if (isPristup()) {
            // Looked up before nacist so the tasks it starts can attach their progress to the
            // swipe layout.
            swipeLayout = getRoot().findViewById(R.id.swipeContainer);
            nacist();

        }
        else {
            if (detail != null) detail.finish();
        }

        return getRoot();
    }

    /**
     * Static request code used when opening PracovniciOOPPDetail and matched in onActivityResult;
     * onDestroy writes 0 to it.
     */
    private static int REQUEST_CODE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_OK with the extra nacist set to true. Clearing ID first is what
        // lets nacist pass its ID/RID check for the same worker.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra("nacist", false)) {
                ID = "";
                nacist();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        REQUEST_CODE = 0;
    }

    /**
     * Loads the current tab for the host's record. Example: ID is "" and osobni_cislo is "123", so
     * the tab loads and ID becomes "123"; a second call with "123" does nothing. Later reloads
     * come from swipe, the spinner, confirmation, or onActivityResult clearing ID.
     */
    public void nacist() {
        if (detail != null) {
            SQLRes detailRes = detail.getResDetail();
            if (detailRes != null) {

                int zobrazit = layout;
                RID = detailRes.getNameStr("osobni_cislo", "");
                if (!ID.equals(RID)) {
                    if (zobrazit == R.layout.fragment_pracovnici_role) {
                        // Listeners are attached only the first time the list is found; later
                        // calls skip this block and only start the task.
                        if (list == null) {
                            list = getRoot().findViewById(R.id.list);
                            if (list != null) {
                                Form.setHledatPole( (EditText)getRoot().findViewById(R.id.pole_hledat), list);
                                if (swipeLayout != null) {
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            // RID is read when the refresh fires, so this reloads
                                            // the worker of the latest nacist call.
                                            new role(RID).execute();
                                        }
                                    });
                                }
                            }
                        }
                        if (list != null) new role(RID).execute();
                    }
                    else
                    if (zobrazit == R.layout.fragment_pracovnici_firmy) {
                        if (list == null) {
                            list = getRoot().findViewById(R.id.list);
                            if (list != null) {
                                Form.setHledatPole( (EditText)getRoot().findViewById(R.id.pole_hledat), list);
                                if (swipeLayout != null) {
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new prirazeneFirmy(RID).execute();
                                        }
                                    });
                                }

                                // Tapping a company opens AdresarFirmyDetail with its id as
                                // kod_firmy and the ids of every item then in the adapter as
                                // zaznamy; long taps do nothing.
                                list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                                        if (item != null) {
                                            Intent intent = new Intent(getContext(), AdresarFirmyDetail.class);
                                            intent.putExtra("kod_firmy", item.getId());
                                            intent.putStringArrayListExtra("zaznamy", RecyclerAdapter.DataModel.getArrayStringID(adapter.getDataItem()) );
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                                    }
                                }));
                            }
                        }
                        if (list != null) new prirazeneFirmy(RID).execute();
                    }
                    else
                    if (zobrazit == R.layout.fragment_pracovnici_oopp) {
                        if (list == null) {
                            list = getRoot().findViewById(R.id.list);
                            if (list != null) {
                                etPohyb = getRoot().findViewById(R.id.pole_typ_pohybu);
                                // The first entry is the menu_zobrazeni text with a leading
                                // asterisk; the other four are the display texts that the OOPP
                                // task translates into filter codes.
                                List<String> skupiny = new ArrayList<>();
                                skupiny.add("*" + getString(R.string.menu_zobrazeni));
                                skupiny.add(getString(R.string.menu_zakladni_zobrazeni));
                                skupiny.add(getString(R.string.menu_rezijni_material));
                                skupiny.add(getString(R.string.menu_neprevzate));
                                skupiny.add(getString(R.string.menu_zobrazit_vse));
                                Form.setSpinner(etPohyb, skupiny);

                                // Every selection, including one made in code by Form.setText in
                                // the load step below, starts an OOPP load with the selected text
                                // if FC.je accepts it.
                                etPohyb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String zobrazeni = Form.getText(etPohyb);
                                        if (FC.je(zobrazeni)) new OOPP(RID, zobrazeni).execute();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });

                                Form.setHledatPole( (EditText)getRoot().findViewById(R.id.pole_hledat), list);
                                if (swipeLayout != null) {
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            // Reloads with whatever text the spinner shows at
                                            // refresh time.
                                            new OOPP(RID, Form.getText(etPohyb)).execute();
                                        }
                                    });
                                }

                                // Opens a bottom sheet offering confirmation by PIN or by RFID;
                                // each path starts OOPPPotvrdit with the other credential empty.
                                btnPotvrdit = getRoot().findViewById(R.id.button_potvrdit);
                                if (btnPotvrdit != null) {
                                    btnPotvrdit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final BottomSheetDialog sheetDialog = new BottomSheetDialog(v.getContext(), R.style.CustomBottomSheet);
                                            sheetDialog.setContentView(R.layout.overeni_dialog);

                                            Form.setText( (TextView)sheetDialog.findViewById(R.id.popis), getString(R.string.potvrdit_prevzeti_s_overeni));

                                            // Confirmation by PIN
                                            Button btnPin = sheetDialog.findViewById(R.id.button_pin);
                                            btnPin.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    final Confirm confirm = new Confirm(getContext());
                                                    confirm.yesText(getString(R.string.potvrdit));
                                                    confirm.noText(getString(R.string.zpet));
                                                    confirm.yesClick(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Sends the typed PIN with an empty RFID, then
                                                            // closes both the dialog and the sheet; the list
                                                            // reload happens later in OOPPPotvrdit on success.
                                                            new OOPPPotvrdit(RID, Form.getText(confirm.getFormPole()), "").execute();
                                                            confirm.close();
                                                            sheetDialog.dismiss();
                                                        }
                                                    });
                                                    Form.hide(confirm.getTextView());
                                                    confirm.getForm().setVisibility(View.VISIBLE);
                                                    Form.setText(confirm.getFormPolePopis(), getString(R.string.zadejte_pin));
                                                    Form.init(confirm.getFormPole());
                                                    Form.setType(Form.TYPE_PIN, confirm.getFormPole());
                                                    // Routes the field's done action to the yes button,
                                                    // so finishing input submits through the same
                                                    // handler as tapping it.
                                                    Form.setDone(confirm.getFormPole(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            confirm.getButtYes().callOnClick();
                                                        }
                                                    });

                                                    confirm.show("", getString(R.string.overeni));
                                                    Form.focus(confirm.getFormPole());
                                                }
                                            });

                                            // Confirmation by RFID card
                                            Button btnRFID = sheetDialog.findViewById(R.id.button_rfid);
                                            btnRFID.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View button) {
                                                    final Confirm confirm = new Confirm(v.getContext());
                                                    confirm.yesText(getString(R.string.potvrdit));
                                                    confirm.noText(getString(R.string.zpet));
                                                    confirm.yesClick(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Same as the PIN path with the roles swapped: PIN
                                                            // empty, the field text sent as the RFID serial.
                                                            new OOPPPotvrdit(RID, "", Form.getText(confirm.getFormPole())).execute();
                                                            confirm.close();
                                                            sheetDialog.dismiss();
                                                        }
                                                    });

                                                    Form.hide(confirm.getTextView());
                                                    confirm.getForm().setVisibility(View.VISIBLE);
                                                    Form.setText(confirm.getFormPolePopis(), getString(R.string.naskenujte_rfid));
                                                    Form.init(confirm.getFormPole());
                                                    Form.setType(Form.TYPE_RFID, confirm.getFormPole());
                                                    Form.setDone(confirm.getFormPole(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            confirm.getButtYes().callOnClick();
                                                        }
                                                    });

                                                    confirm.show("", getString(R.string.overeni));
                                                    Form.focus(confirm.getFormPole());
                                                }
                                            });

                                            // Runs on every dismissal of the sheet, whether after
                                            // a confirmation or when it is closed without one.
                                            sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    FC.zavritKlavesnici(getActivity());
                                                }
                                            });

                                            sheetDialog.show();
                                        }
                                    });
                                }

                                // Opens the OOPP add screen for a result, passing RID and a title
                                // built as osobni_cislo, " - ", surname, a space and first name,
                                // e.g. "123 - " followed by the two names.
                                Button button = getRoot().findViewById(R.id.button_pridat);
                                if (button != null) {
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getContext(), PracovniciOOPPDetail.class);
                                            intent.putExtra("osobni_cislo", RID);
                                            intent.putExtra("title", detailRes.getNameStr("osobni_cislo", "") + " - " + detailRes.getNameStr("prijmeni", "") + " " + detailRes.getNameStr("jmeno", ""));
                                            startActivityForResult(intent, REQUEST_CODE);
                                        }
                                    });
                                }
                            }
                        }

                        if (list != null) {
                            // Changing the spinner triggers loading via its listener; otherwise load directly
                            String zobraz = getEntry().getPref("pracovnici_detail_oopp_zobraz", getString(R.string.menu_zakladni_zobrazeni) );
                            // When the saved text differs from the spinner, the spinner is changed
                            // and its listener loads; when they already match, no selection event
                            // comes, so the load starts here.
                            if (!zobraz.equals(Form.getText(etPohyb))) Form.setText(etPohyb,zobraz);
                            else
                            if (FC.je(Form.getText(etPohyb)))  new OOPP(RID, Form.getText(etPohyb)).execute();
                        }
                    }
                    else
                    if (zobrazit == R.layout.fragment_pracovnici_oopp_velikosti) {
                        if (list == null) {
                            list = getRoot().findViewById(R.id.list);
                            if (list != null) {
                                Form.setHledatPole( (EditText)getRoot().findViewById(R.id.pole_hledat), list);
                                if (swipeLayout != null) {
                                    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            new OOPPVelikosti(RID).execute();
                                        }
                                    });
                                }
                            }
                        }
                        if (list != null) new OOPPVelikosti(RID).execute();
                    }
                    else {
                        // Plain form tab: maps the record onto the formular view group using the
                        // host's getFormNastav settings.
                        if (formMap == null) formMap = new Form(getContext());
                        formMap.mapDB((ViewGroup) getRoot().findViewById(R.id.formular), detailRes, detail.getFormNastav(), true, true);
                    }

                    // Recorded after whichever branch ran, so the same worker is not reloaded
                    // until ID is cleared or a different record appears.
                    ID = RID;
                }
            }
        }
    }

    /**
     * Loads the worker's roles into list_item_5 rows; the constructor ties the progress indicator
     * to the swipe layout.
     */
    private class role extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel> > {

        private Progress progressDialog = null;
        private String osobniCislo = "";

        public role(String osobniCislo) {
            this.osobniCislo = osobniCislo;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            // Nested calls: the result of listPracovniciRole for the personal number is passed to
            // another listPracovniciRole overload, and its return value becomes the rows.
            return getEntry().listPracovniciRole(getEntry().listPracovniciRole(osobniCislo));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dms) {
            super.onPostExecute(dms);

            // Progress is ended before binding, and dms goes to setAdapter unchanged, even when
            // null.
            progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(list, R.layout.list_item_5, dms);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Same flow as role, but one listAdresarFirmy call yields the rows, bound with list_item_4.
     */
    private class prirazeneFirmy extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel> > {

        private Progress progressDialog = null;
        private String osobniCislo = "";

        public prirazeneFirmy(String cislo) {
            osobniCislo = cislo;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            return getEntry().listAdresarFirmy(osobniCislo);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dms) {
            super.onPostExecute(dms);

            progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(list, R.layout.list_item_4, dms);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Loads the worker's OOPP rows for a display text, then sets the confirm button from them and
     * stores the filter.
     */
    private class OOPP extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel> > {

        private Progress progressDialog = null;
        private String osobniCislo = "";
        private String zobrazeni = "";

        /**
         * sZobrazeni is the spinner's display text, not a code; doInBackground translates it.
         */
        public OOPP(String cislo, String sZobrazeni) {
            osobniCislo = cislo;
            zobrazeni = sZobrazeni;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            // Map the selected display option to its filter code
            String zobraz = "";
            // Example: menu_zakladni_zobrazeni gives "Z", menu_neprevzate "NP",
            // menu_rezijni_material "RM", menu_aktualni "A"; menu_zobrazit_vse or any other text
            // leaves the code empty.
            if (zobrazeni.equals(getString(R.string.menu_aktualni))) zobraz = "A";
            else
            if (zobrazeni.equals(getString(R.string.menu_zakladni_zobrazeni))) zobraz = "Z";
            else
            if (zobrazeni.equals(getString(R.string.menu_neprevzate))) zobraz = "NP";
            else
            if (zobrazeni.equals(getString(R.string.menu_rezijni_material))) zobraz = "RM";

            // As in role, the first listPracovniciOOPP result is passed to a second overload whose
            // return value becomes the rows, bound with list_item_7.
            return getEntry().listPracovniciOOPP(getEntry().listPracovniciOOPP(osobniCislo, zobraz));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dms) {
            super.onPostExecute(dms);

            progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(list, R.layout.list_item_7, dms);

            // Confirmation is offered when at least one item has not been taken over yet
            boolean zobrazeniPrevzeti = false;
            // dms is checked for null here, as the preference write below also
            // guards against null.
            if (dms != null) for (RecyclerAdapter.DataModel dm : dms) {
                // The flag is the negation of FC.getBool on each row's fifth text, and the loop
                // stops at the first row where it is true. Example: rows giving true then false
                // stop at the second row with the flag true.
                zobrazeniPrevzeti = ! FC.getBool(dm.getText_5());
                if (zobrazeniPrevzeti) break;
            }

            if (btnPotvrdit != null) {
                // Three outcomes. A row still to confirm gives potvrdit_prevzeti with the potvrdit
                // tint and the button enabled. Rows with none left give prevzeti_potvrzeno, seda
                // tint, disabled. Null or empty gives prevzeti_nenalezeno, seda tint, disabled.
                String nadpis = getString(R.string.prevzeti_nenalezeno);
                if (zobrazeniPrevzeti) nadpis = getString(R.string.potvrdit_prevzeti);
                else
                if (dms != null && dms.size() > 0) nadpis = getString(R.string.prevzeti_potvrzeno);

                btnPotvrdit.setBackgroundTintList(getContext().getResources().getColorStateList(zobrazeniPrevzeti ? R.color.potvrdit : R.color.seda));
                btnPotvrdit.setText(nadpis);
                btnPotvrdit.setEnabled(zobrazeniPrevzeti);
            }

            // Saving only after a non-null result means nacist later restores the last filter that
            // returned rows.
            if (dms != null) getEntry().setPref("pracovnici_detail_oopp_zobraz", zobrazeni);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Same flow as role for OOPP sizes: nested listPracovniciOOPPVelikosti calls, bound with
     * list_item_9.
     */
    private class OOPPVelikosti extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel> > {

        private Progress progressDialog = null;
        private String osobniCislo = "";

        public OOPPVelikosti(String cislo) {
            osobniCislo = cislo;
            progressDialog = new Progress();
            progressDialog.setSwipeLayout(swipeLayout, true);
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... params) {
            return getEntry().listPracovniciOOPPVelikosti(getEntry().listPracovniciOOPPVelikosti(osobniCislo));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> dms) {
            super.onPostExecute(dms);

            progressDialog.ukoncit();
            RecyclerAdapter.setAdapter(list, R.layout.list_item_9, dms);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Sends the OOPP confirmation for one worker with either a PIN or an RFID serial, and reloads
     * the OOPP list on success.
     */
    private class OOPPPotvrdit extends AsyncTask<String, Integer, SQLRes> {

        private Progress progressDialog = null;
        private String osobniCislo = "";
        private String pin = "";
        private String rfid = "";

        public OOPPPotvrdit(String cislo, String heslo, String serial) {
            osobniCislo = cislo;
            pin = heslo;
            // The scanned text goes through FC.strRFIDDecode in the constructor, on the UI thread,
            // for both paths.
            rfid = FC.strRFIDDecode(serial);
            // Unlike the list tasks, this progress indicator is not tied to the swipe layout.
            progressDialog = new Progress();
        }

        @Override
        protected SQLRes doInBackground(String... params) {
            String url = "/EMS/pracovnici";
            // Builds only the query part: akce potvrzenioopp with osobnicislo, pin and rfid, one
            // of which is empty. It is sent with the path through getQExt().query.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("akce", "potvrzenioopp")
                    .appendQueryParameter("osobnicislo", osobniCislo)
                    .appendQueryParameter("pin", pin)
                    .appendQueryParameter("rfid", rfid)
                    ;
            return getQExt().query(url, builder);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(SQLRes res) {
            super.onPostExecute(res);
            progressDialog.ukoncit();

            // Success reloads with the current spinner text, which also resets the confirm
            // button's state; otherwise the list is left as it is.
            if (res.isOk()) {
                String zobrazeni = Form.getText(etPohyb);
                if (FC.je(zobrazeni)) new OOPP(RID, zobrazeni).execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getContext().getString(R.string.odesilam_pozadavek));
        }
    }
}
