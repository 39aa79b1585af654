/*
 * An editing screen for a single diary entry. It takes "id" and "kod_urceni" from the launching
 * intent, then loads the available line types from "/EMS/crm/prilezitosti" on a background task.
 * Those types fill both listTypu and the popup menu, and the first one is preselected. The popup
 * listener later looks up the code for a chosen label in that shared list. The save button checks
 * the description and starts a second background task that posts the hidden type code, the subject
 * and the description. On success it returns RESULT_OK with "nacist" set to true.
 */
package com.example.entrymobile.crm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupMenu;

import com.example.entrymobile.HJ.MainActivityChild;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;

public class CrmPrilezitostiDenikUpravit extends MainActivityChild {

    /**
     * Holds the "id" extra, which the save request sends as its sys_klic parameter.
     */
    private String ID_DENIK = "";
    private String KOD_URCENI = "";
    private String SYS_KLIC = "";
    /**
     * Code/label pairs filled by nacteni; the popup listener finds the code for a picked label
     * here.
     */
    private final ArrayList<RecyclerAdapter.DataModel> listTypu = new ArrayList<>();
    private AutoCompleteTextView etTypRadku = null;
    private AutoCompleteTextView etTypRadkuPopis = null;
    private AutoCompleteTextView etPredmet = null;
    private AutoCompleteTextView etPopis = null;
    private PopupMenu popupUrceni = null;

    private Button buttUlozit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(new Builder()
                .setLayoutId(R.layout.activity_crm_prilezitosti_denik_upravit)
                .setNavId(R.id.nav_crm_prilezitosti)
                .setDisplayHomeAsUpEnabled(true)
        );
        if (isPristup()) nastaveni();
    }

    private void nastaveni() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.ID_DENIK = extras.getString("id");
            this.KOD_URCENI = extras.getString("kod_urceni");
            this.SYS_KLIC = extras.getString("sys_klic");
            // A missing id or kod_urceni closes the screen.
            if (FC.neni(this.ID_DENIK) || FC.neni(this.KOD_URCENI)) finish();
        } else {
            finish();
        }

        this.etTypRadku = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_typ_radku);
        this.etTypRadkuPopis = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_typ_radku_popis);
        this.etPredmet = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_predmet);
        this.etPopis = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_popis);
        // etTypRadku is hidden because it only carries the type code sent on save. The visible
        // label field is read-only, so the type can change only through the popup.
        Form.init(this.etTypRadku, this.etTypRadkuPopis, this.etPredmet, this.etPopis);
        Form.hide(this.etTypRadku);
        Form.readOnly(this.etTypRadkuPopis);

        // The popup is anchored to the label field and opens when that field is tapped.
        this.popupUrceni = new PopupMenu(getContext(), this.etTypRadkuPopis);
        this.popupUrceni.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                for (RecyclerAdapter.DataModel o : listTypu) {
                    // Matching is by label text, and the break keeps the first match, so two types
                    // with the same label always resolve to the earlier code in listTypu.
                    if (o.getPopis().equals(item.getTitle())) {
                        etTypRadku.setText(o.getId());
                        etTypRadkuPopis.setText(o.getPopis());
                        getActivity().setTitle(getString(R.string.nove_zadani) + " - " + o.getPopis());
                        break;
                    }
                }
                return false;
            }
        });

        this.etTypRadkuPopis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupUrceni.show();
            }
        });
        this.buttUlozit = (Button) getRoot().findViewById(R.id.button_ulozit);
        this.buttUlozit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the description is required; an empty subject is still saved.
                if (FC.neni(Form.getText(etPopis))) {
                    Alert.show(getString(R.string.pole_popis_je_prazdny));
                    return;
                }
                // A new task instance is created on each click because an AsyncTask can be
                // executed only once.
                new ulozit().execute();
            }
        });
        // Loading starts last so the popup and both fields exist before onPostExecute fills them.
        new nacteni().execute();
    }

    /**
     * Loads the line types for KOD_URCENI. doInBackground returns false only when the query
     * throws; server-side errors come back through resDetail.isOk().
     */
    private class nacteni extends AsyncTask<String, Integer, Boolean> {
        private Progress progressDialog = null;
        private SQLRes resDetail;

        public nacteni() {
            this.progressDialog = new Progress(getContext());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Uri.Builder prm = new Uri.Builder().appendQueryParameter("kod_urceni", KOD_URCENI);
                this.resDetail = getMain().getQExt().query("/EMS/crm/prilezitosti", prm);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog is closed first so it goes away on every outcome below.
            this.progressDialog.ukoncit();
            if (result) {
                if (this.resDetail.isOk()) {
                    // Both the list and the menu are cleared so that a repeated load does not
                    // duplicate entries.
                    listTypu.clear();
                    popupUrceni.getMenu().clear();
                    Menu menu = popupUrceni.getMenu();
                    int row = 0;
                    while (resDetail.next()) {
                        // the first row is preselected as the default type
                        if (row == 0) {
                            etTypRadku.setText(resDetail.getNameStr("kod", ""));
                            etTypRadkuPopis.setText(resDetail.getNameStr("popis", ""));
                            getActivity().setTitle(getString(R.string.nove_zadani) + " - " + resDetail.getNameStr("popis", ""));
                        }
                        menu.add(resDetail.getNameStr("popis", ""));
                        listTypu.add(new RecyclerAdapter.DataModel(resDetail.getNameStr("kod", ""), resDetail.getNameStr("popis", "")));
                        row++;
                    }
                    // For example, three rows preselect the first type, add three menu items,
                    // leave row at 3, focus the subject field and keep the screen open. Zero rows
                    // fall through to finish().
                    if (row > 0) {
                        Form.focus(etPredmet);
                        return;
                    }
                } else if (this.resDetail.isUserLoggedOut()){
                    getEntry().navigace.odhlaseni();
                }
                finish();
            } else {
                // An exception during the query gives a toast and closes the screen.
                Alert.toast(getString(R.string.nelze_zobrazit));
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    /**
     * Saves the entry by sending ulozit=1 together with the entered values.
     */
    private class ulozit extends AsyncTask<String, Integer, Boolean> {
        private Progress progressDialog = null;
        private SQLRes resDetail;

        public ulozit() {
            this.progressDialog = new Progress(getContext());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Uri.Builder prm = new Uri.Builder()
                        .appendQueryParameter("ulozit", "1")
                        .appendQueryParameter("sys_klic", ID_DENIK)
                        .appendQueryParameter("kod_urceni", Form.getText(etTypRadku))
                        .appendQueryParameter("predmet", Form.getText(etPredmet))
                        .appendQueryParameter("popis", Form.getText(etPopis));
                this.resDetail = getMain().getQExt().query("/EMS/crm/prilezitosti", prm);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            this.progressDialog.ukoncit();
            if (result) {
                if (this.resDetail.isOk()) {
                    // On success the keyboard is closed and "nacist"=true is returned with
                    // RESULT_OK for the calling screen.
                    FC.zavritKlavesnici(getActivity());
                    Intent intent = new Intent();
                    intent.putExtra("nacist", true);
                    setResult(Activity.RESULT_OK, intent);
                } else if (this.resDetail.isUserLoggedOut()){
                    getEntry().navigace.odhlaseni();
                } else {
                    // Any other server error shows its message and returns without finish(), so
                    // the user can correct the entry and save again.
                    this.resDetail.getMessageAlert(getContext(), true);
                    return;
                }
                finish();
            } else {
                // An exception during saving closes the screen without setting a result.
                Alert.toast(getString(R.string.nelze_zobrazit));
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }


}
