/*
 * Holds the signed-in user's session state and runs three server operations as AsyncTasks: login,
 * logout and changing a production location. Each task does its network or query work in
 * doInBackground, and its onPostExecute applies the result on the UI thread. Login fills the
 * prihlasen fields and prava, stores the registration, then calls navigace.poPrihlaseni; logout
 * clears the fields and calls navigace.odhlaseni. The tasks share the outer instance's context,
 * jsKlient and QExt. Nested types describe a module with its four permission flags, and ListDialog
 * is a list dialog that writes a chosen id, or a multi-selection, back into an EditText.
 */
package com.example.entrymobile.HJ;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

/**
 * Session holder whose prihlasen fields are written only by the prihlaseni and odhlaseni tasks
 * shown below.
 */
public class Entry {
    /**
     * Used for string resources and for the progress messages, and odhlaseni casts it to Activity,
     * so it must be an Activity whenever logout runs.
     */
    private Context context = null;
    private JSONKlient jsKlient = null;
    private SQL QExt = null;

    /**
     * Boxed Boolean that stays null until the first login or logout task runs.
     */
    private Boolean prihlasen;
    private String prihlasen_uzivatel;
    private String prihlasen_cele_jmeno;
    private String prihlasen_zavod;
    public final Prava prava;
    public final Navigace navigace;

    /**Popis modulu aplikace (polozka menu ci navigace) s jeho pravy */
    public class ModulModel {
        private int idMenu;
        private int idMenuRodic;
        private int idNavigace;
        private String idPrava;
        private PravaModel prava;
        private boolean resetPrav;
        private String nazev;
        private String popis;

        /**
         * Builds a module with no menu or navigation position: both ids are 0, which isMenu and
         * isNavigace read as absent. popis defaults to nazev, and resetPrav is true.
         */
        public ModulModel(String idPrava, String nazev) {
            idMenu = 0; idMenuRodic = 0; idNavigace = 0;
            prava = null; resetPrav = true;
            this.idPrava = idPrava; this.nazev = nazev; popis = nazev;
        }
        public ModulModel(int idMenu, int idMenuRodic, int idNavigace, String idPrava, String nazev, String popis) {
            prava = null; resetPrav = true;
            this.idMenu = idMenu; this.idMenuRodic = idMenuRodic; this.idNavigace = idNavigace;
            this.idPrava = idPrava; this.nazev = nazev; this.popis = popis;
        }
        /**
         * The only constructor that can set resetPrav to false or attach an existing PravaModel.
         */
        public ModulModel(int idMenu, int idMenuRodic, int idNavigace, String idPrava, PravaModel prava, boolean resetPrav, String nazev, String popis) {
            this.idMenu = idMenu; this.idMenuRodic = idMenuRodic; this.idNavigace = idNavigace;
            this.idPrava = idPrava; this.prava = prava; this.resetPrav = resetPrav;
            this.nazev = nazev; this.popis = popis;
        }

        public int getIdMenu() { return idMenu; }

        public int getIdMenuRodic() { return idMenuRodic; }

        public int getIdNavigace() { return idNavigace; }

        public String getIdPrava() { return idPrava; }

        public PravaModel getPrava() { return prava; }

        public void setPrava(PravaModel prava) { this.prava = prava; }

        public String getNazev() { return nazev; }

        public String getPopis() { return popis; }

        /**
         * A zero id means no menu entry, so idMenu 5 gives true and idMenu 0 gives false.
         * isNavigace follows the same rule for idNavigace.
         */
        public boolean isMenu() { return idMenu != 0; }

        public boolean isNavigace() { return idNavigace != 0; }

        public boolean isResetPrav() { return resetPrav; }
    }

    /**Prava k modulu (zobrazit, upravit, zapsat, smazat) */
    public class PravaModel {
        /**
         * All four flags start false, so an instance built with the no-argument constructor grants
         * nothing until set is called.
         */
        private boolean zobrazit = false;
        private boolean upravit = false;
        private boolean zapsat = false;
        private boolean smazat = false;

        public PravaModel() {}

        public PravaModel(boolean zobrazit, boolean upravit, boolean zapsat, boolean smazat) {
            set(zobrazit, upravit, zapsat, smazat);
        }

        public void set(boolean zobrazit, boolean upravit, boolean zapsat, boolean smazat) {
            this.zobrazit = zobrazit; this.upravit = upravit; this.zapsat = zapsat; this.smazat = smazat;
        }

        private void reset() {
            zobrazit = false; upravit = false; zapsat = false; smazat = false;
        }

        public boolean getZobrazit() { return zobrazit; }

        public boolean getUpravit() { return upravit; }

        public boolean getZapsat() { return zapsat; }

        public boolean getSmazat() { return smazat; }
    }

    /**
     * Login task: its constructor takes the credentials, and execute needs no arguments because
     * doInBackground ignores arg.
     */
    private class prihlaseni extends AsyncTask<String, Integer, JSONKlient.PrihlaseniRes> {
        private String uzivatel = "";
        private String heslo = "";
        private String db = "";
        private Boolean pamatovat = false;
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private SQLRes resUzivatelHodnoty = null;
        public prihlaseni(String uzivatel, String heslo, String db, Boolean pamatovat) {
            progressDialog = null; resUzivatelHodnoty = null;
            this.uzivatel = uzivatel; this.heslo = heslo; this.db = db; this.pamatovat = pamatovat;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        @Override
        protected JSONKlient.PrihlaseniRes doInBackground(String... arg) {
            // Clears the session before contacting the server, so any failure or non-login result
            // leaves the user logged out.
            prihlasen = false;
            prihlasen_uzivatel = ""; prihlasen_cele_jmeno = "";
            prihlasen_zavod = "";
            JSONKlient.PrihlaseniRes vysledek = jsKlient.dotazPrihlaseni(uzivatel, heslo, db);
            if (vysledek == JSONKlient.PrihlaseniRes.prihlasen) {
                // Replaces the database the user entered with the one jsKlient reports after
                // login, and that value is the one stored by registraceUlozitPrihlaseni.
                db = jsKlient.getPrihlasenDB();
                // A successful login is downgraded to neprihlasen when the rights query fails, so
                // onPostExecute treats it as a failed login.
                if (jsKlient.dotazPrava() == false) {
                    //neni mozne nacist prava uzivatele
                    vysledek = JSONKlient.PrihlaseniRes.neprihlasen;
                }
            }
            // The user configuration is queried only after a full success, in the background, and
            // kept in resUzivatelHodnoty because it is read in onPostExecute.
            if (vysledek == JSONKlient.PrihlaseniRes.prihlasen) {
                //ZISKANI KONFIGURACNICH HODNOT KONKRETNIHO UZIVATELE
                resUzivatelHodnoty = QExt.query("/EMS/list/obecny", new Uri.Builder()
                        .appendQueryParameter("uzivatel", "1"));
            }
            return(vysledek);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(JSONKlient.PrihlaseniRes prihlasen) {
            super.onPostExecute(prihlasen);
            // The parameter prihlasen shadows the outer field of the same name, which is why the
            // session fields are written through Entry.this.
            if (prihlasen == JSONKlient.PrihlaseniRes.prihlasen) {
                Entry.this.prihlasen = true;
                Entry.this.prihlasen_uzivatel = uzivatel;
                //prevzeti udaju o uzivateli z dotazu o konfiguraci uzivatele
                if (resUzivatelHodnoty != null) {
                    // Only the first row is read, and zavod falls back to "" when that column has
                    // no value.
                    if (resUzivatelHodnoty.next()) {
                        //NACTENI PARAMETRU UZIVATELE
                        Entry.this.prihlasen_zavod = resUzivatelHodnoty.getNameStr("zavod", "");
                    }
                }
                //ziskani prav z JSON zadosti o prihlaseni
                prava.set(jsKlient.getJSONPravaPole());
                //ulozeni registrace uzivatele
                registraceUlozitPrihlaseni(registraceGetID(), uzivatel, heslo, db, pamatovat);
                //ulozeni pro pamatovani
                setPref("prihlasen_posledni_uzivatel", prihlasen_uzivatel);
                //zobrazit uzivatelske ovladani aplikace
                navigace.poPrihlaseni();
            } else if (prihlasen == JSONKlient.PrihlaseniRes.vyberDB) {
                // When the server asks for a database choice, the same credentials and pamatovat
                // flag go to prihlaseniVyberDB. Any other result only closes the progress dialog.
                prihlaseniVyberDB(context, uzivatel, heslo, pamatovat);
            }
            // Runs for every outcome, so the progress shown in onPreExecute is always closed.
            progressDialog.ukoncit();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts, and paired with ukoncit in
            // onPostExecute.
            progressDialog.zobrazit(context.getString(R.string.prihlasuji));
        }
    }

    private class odhlaseni extends AsyncTask<String, Integer, Boolean> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private View root = null;
        public odhlaseni(View root) {
            progressDialog = null;
            this.root = root; progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        @Override
        protected Boolean doInBackground(String... arg) {
            // The local session is cleared before the server call, so the app treats the user as
            // logged out whatever dotazOdhlaseni returns. prihlasen_zavod is left unchanged.
            prihlasen = false;
            prihlasen_uzivatel = ""; prihlasen_cele_jmeno = "";
            return(jsKlient.dotazOdhlaseni());
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Boolean odhlasen) {
            // Navigation is switched and the progress closed on every outcome. The FC call is then
            // posted through runOnUiThread, which needs context to be an Activity and is skipped
            // when context is null.
            super.onPostExecute(odhlasen);
            //zobrazit uzivateli seznam moznosti aplikace
            navigace.odhlaseni();
            progressDialog.ukoncit();
            //uzavri vsechny otevrene akce
            if (context != null) ((Activity) context).runOnUiThread(new Runnable() {@Override public void run() {FC.childInstatnceDestroy(null);}});
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.odhlaseni));
        }
    }

    /**
     * Sends a location change, or a deletion, for a scanned item to /EMS/stavumisteni/zmena and
     * hands the result to vyrobaZmenaUmisteniVysledek.
     */
    private class vyrobaZmenaUmisteni extends AsyncTask<String, Integer, SQLRes> {
        private Boolean rezimMazat = false;
        private String umisteni = "";
        private String polozka = "";
        private String idPozadavkuFormy = "";
        private String ustrojena = "";
        private String ustrojenapoznamka = "";
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private final View root;

        /**
         * In this constructor ustrojena stays "", so the ustrojena parameters are never sent.
         */
        public vyrobaZmenaUmisteni(View root, Boolean rezimMazat, String umisteni, String polozka, String idPozadavkuFormy) {
            progressDialog = null; this.root = root;
            this.rezimMazat = rezimMazat; this.umisteni = umisteni; this.polozka = polozka; this.idPozadavkuFormy = idPozadavkuFormy;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        public vyrobaZmenaUmisteni(View root, String umisteni, String polozka, String idPozadavkuFormy, boolean ustrojena, String ustrojenapoznamka) {
            progressDialog = null; this.root = root;
            this.rezimMazat = false; this.umisteni = umisteni; this.polozka = polozka; this.idPozadavkuFormy = idPozadavkuFormy;
            // The boolean becomes "A" or "N". Because that string is never empty, a request built
            // here always carries the ustrojena pair.
            this.ustrojena = ustrojena ? "A" : "N"; this.ustrojenapoznamka = ustrojenapoznamka;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        @Override
        protected SQLRes doInBackground(String... arg) {
            Uri.Builder parametry = new Uri.Builder();
            // Delete mode sends only rezim_mazat=1 and barkod2. The location and idPozadavkuFormy
            // are left out of the request but still go to the result handler.
            if (rezimMazat) {
                parametry.appendQueryParameter("rezim_mazat", "1").appendQueryParameter("barkod2", polozka);
            } else {
                parametry.appendQueryParameter("barkod1", umisteni).appendQueryParameter("barkod2", polozka).appendQueryParameter("idpozadvkuformy", idPozadavkuFormy);
                if (!ustrojena.equals("")) parametry.appendQueryParameter("ustrojena", ustrojena).appendQueryParameter("ustrojenapoznamka", ustrojenapoznamka);
            }
            return(QExt.query("/EMS/stavumisteni/zmena", parametry));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(SQLRes vysledek) {
            super.onPostExecute(vysledek);
            // Runs on the UI thread with the view, the raw result and this task's
            // idPozadavkuFormy, before the progress dialog is closed.
            vyrobaZmenaUmisteniVysledek(root, vysledek, idPozadavkuFormy);
            progressDialog.ukoncit();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.odesilam_pozadavek));
        }
    }

    /**Vnitrni trida pro vypis sekvence dat formou dialogu
     */
    public static class ListDialog {
        private Dialog dialog = null;
        private TextView nadpis = null;
        private TextView popis = null;
        private RecyclerView list = null;
        /**
         * The value of zpetPole taken at construction time. zobrazit uses it to preselect items,
         * so later edits to the field are not seen.
         */
        private String vyberText = "";
        private AutoCompleteTextView hledat = null;
        private Button zpet = null;
        private Button zrusit = null;
        private CheckBox vyber = null;
        private Spinner vyberFiltr = null;
        /**
         * Only stored here: it changes through updateVyberFiltrPos or setVyberFiltrPos and is
         * never applied back to the spinner.
         */
        private int vyberFiltrPos = 0;
        private Context context = null;
        private RecyclerView.OnItemTouchListener onItemTouchListener = null;
        private Runnable runZpet = null;
        /**
         * The adapter is not set here. The caller must put one on getList() before zobrazit and
         * nastavitHledani, or their multi-select and search setup is skipped.
         */
        public ListDialog(Context context, String title, EditText zpetPole, Runnable runAkce) {
            this.context = context;
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.list_dialog);
            vyberText = (zpetPole != null) ? Form.getText(zpetPole) : "";
            nadpis = (TextView) dialog.findViewById(R.id.nadpis); nadpis.setText(title);
            popis = (TextView) dialog.findViewById(R.id.popis); Form.hide(popis); Form.setText(popis, "");
            list = (RecyclerView) dialog.findViewById(R.id.list);
            onItemTouchListener = new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                    // A click that yields no dataModel just closes the dialog.
                    if (dataModel != null) {
                        // In multi-select mode a click toggles that item and returns early, so the
                        // dialog stays open. The "select all" checkbox is then synced to whether
                        // every item is selected.
                        if (adapter.isHromadnyVyber()) {
                            adapter.setVyber(dataModel.getId(), null);
                            vyber.setChecked(adapter.isVyberVse());
                            return;
                        } else {
                            // In single-select mode the item id is written to zpetPole and runAkce
                            // runs before the dialog closes.
                            if (zpetPole != null) zpetPole.setText(dataModel.getId());
                            if (runAkce != null) runAkce.run();
                        }
                    }
                    ukoncit();
                }

                @Override
                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {

                }
            });
            list.addOnItemTouchListener(onItemTouchListener);
            //hledat prvky
            hledat = (AutoCompleteTextView) dialog.findViewById(R.id.pole_hledat); if (hledat != null) Form.hide(hledat, true);
            vyberFiltr = dialog.findViewById(R.id.pole_vyber_filtr); Form.hide(vyberFiltr);
            vyber = (CheckBox) dialog.findViewById(R.id.checkbox_vyber); Form.hide(vyber, true);
            zrusit = (Button) dialog.findViewById(R.id.button_zrusit_vyber);
            zrusit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //vynulovat vybrane pole EditText a zavrit dialog
                    Form.setText(zpetPole, ""); ukoncit();
                }
            });
            if (FC.je(Form.getText(zpetPole))) {
                Form.show(zrusit);
            } else {
                Form.hide(zrusit);
            }
            zpet = (Button) dialog.findViewById(R.id.button_zpet);
            zpet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button writes a multi-selection back only when there is a target
                    // field and the adapter is in multi-select mode. In single-select mode it just
                    // closes.
                    if ((list != null) && (zpetPole != null)) {
                        RecyclerAdapter adapter = (RecyclerAdapter)list.getAdapter();
                        if ((adapter != null) && (adapter.isHromadnyVyber())) {
                            String text = Form.getText(getVyberFiltr());
                            // If everything is selected and the filter spinner shows "" or the
                            // zadny_filtr text, the field gets the popis_vyber_vse text. If
                            // everything is selected under some other filter, the field gets
                            // adapter.getVyber().
                            String textVyber = (adapter.isVyberVse() && (text.equals("") || text.equals(context.getString(R.string.zadny_filtr)))) ? context.getString(R.string.popis_vyber_vse) : adapter.getVyber();
                            // runAkce runs only when the new text differs from what the field
                            // already holds.
                            if (!textVyber.equals(Form.getText(zpetPole))) {
                                zpetPole.setText(textVyber);
                                if (runAkce != null) runAkce.run();
                            }
                        }
                    }
                    // runZpet runs on every back press, after any write-back and before the dialog
                    // closes.
                    if (runZpet != null) runZpet.run();
                    ukoncit();
                }
            });
        }

        /**
         * Does nothing while the dialog is showing, so the preselection and checkbox setup happen
         * only when the dialog opens.
         */
        public void zobrazit() {
            if (!dialog.isShowing()) {
                RecyclerAdapter adapter = (list != null) ? (RecyclerAdapter)list.getAdapter() : null;
                if ((adapter != null) && (adapter.isHromadnyVyber())) {
                    // Restores the earlier choice: the popis_vyber_vse text selects every item,
                    // any other non-empty text goes to setVyber, and "" selects nothing.
                    if (!vyberText.equals("")) {
                        if (vyberText.equals(context.getString(R.string.popis_vyber_vse))) {
                            adapter.setVyberVse(true);
                        } else {
                            adapter.setVyber(vyberText, true);
                        }
                    }
                    // Multi-select replaces the clear button with the labelled "select all"
                    // checkbox, whose state starts from the adapter.
                    Form.hide(zrusit, true); Form.setText(vyber, context.getString(R.string.popis_vybrat_vse));
                    vyber.setChecked(adapter.isVyberVse());
                    Form.show(vyber, true);
                    vyber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checking the box selects every item and unchecking it clears them.
                            // Single item clicks update the box through the listener above.
                            adapter.setVyberVse(vyber.isChecked());
                        }
                    });
                }
                dialog.show();
            }
        }

        public void ukoncit() {
            if (dialog.isShowing()) dialog.dismiss();
        }

        /**
         * Call this after the adapter is set. Search is shown only for more than 10 items: 11
         * items show it and 10 hide it, and it stays hidden with no adapter.
         */
        public void nastavitHledani() {
            if (hledat != null) {
                Form.setHledatPole(hledat, list);
                RecyclerAdapter adapter = (RecyclerAdapter)list.getAdapter();
                if (adapter != null) {
                    if (adapter.getItemCount() > 10) hledat.setVisibility(View.VISIBLE); else hledat.setVisibility(View.GONE);
                } else {
                    hledat.setVisibility(View.GONE);
                }
            }
        }

        public Dialog getDialog() { return(dialog); }

        public TextView getNadpis() { return nadpis; }

        public void setTitle(int titleResID) {
            nadpis.setText(titleResID);
        }

        public void setTitle(String title) {
            nadpis.setText(title);
        }

        public TextView getPopis() { return popis; }

        public void setTextPopis(String text) {
            Form.setText(popis, text); Form.show(popis, FC.je(text));
        }

        public RecyclerView getList() {
            return list;
        }

        public RecyclerAdapter getAdapter() {
            return (RecyclerAdapter)list.getAdapter();
        }

        public Button getZpet() { return zpet; }

        public Button getZrusit() {
            return zrusit;
        }

        public RecyclerView.OnItemTouchListener getOnItemTouchListener() {
            return onItemTouchListener;
        }

        /**
         * After removal, item clicks no longer pick or close. The field is nulled, so a second
         * call does nothing.
         */
        public void removeOnItemTouchListener() {
            if (onItemTouchListener != null) {
                list.removeOnItemTouchListener(onItemTouchListener);
                onItemTouchListener = null;
            }
        }

        public void zobrazitVyberFiltr(boolean vyberFiltrViditelny) {
            Form.show(vyberFiltr, vyberFiltrViditelny);
        }

        public Spinner getVyberFiltr() {
            return vyberFiltr;
        }

        public int getVyberFiltrPos() {
            return vyberFiltrPos;
        }

        /**
         * Reads the spinner's current position, stores it in vyberFiltrPos and returns it.
         */
        public int updateVyberFiltrPos() {
            return (vyberFiltrPos = vyberFiltr.getSelectedItemPosition());
        }

        public void setVyberFiltrPos(int vyberFiltrPos) {
            this.vyberFiltrPos = vyberFiltrPos;
        }

        public void setRunZpet(Runnable runZpet) {
            this.runZpet = runZpet;
        }

        /**
         * Re-syncs the checkbox after the selection was changed from outside the dialog. Without
         * an adapter it does nothing.
         */
        public void setVybratVse() {
            if (vyber != null) {
                RecyclerAdapter adapter = (RecyclerAdapter)list.getAdapter();
                if (adapter != null) vyber.setChecked(adapter.isVyberVse());
            }
        }
    }
}
