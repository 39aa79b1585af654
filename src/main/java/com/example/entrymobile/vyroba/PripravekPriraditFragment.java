/*
 * Links an order code to a fixture code and sends the pair to the server; either code can be typed
 * or scanned with the camera. onCreateView wires the widgets through nastaveni when isEditace
 * allows it, and otherwise shows an access alert. The scan wizard fills one field and can offer to
 * scan the other field in the same camera session. The assign button starts a prirazeniPripravku
 * task, which reads both fields on the UI thread and calls "/EMS/pripravek/priradit" in the
 * background. The task then shows the answer in the heading, the description and the status icon.
 */
package com.example.entrymobile.vyroba;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient.OperaceVysledek;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.SkenKamera;

public class PripravekPriraditFragment extends MainFragment {

    /**
     * These view fields stay unset until nastaveni runs, so they are never filled when access is
     * denied.
     */
    private EditText etZakazka=null;
    private EditText etPripravek=null;
    private TextView tvNadpis;
    private TextView tvPopis;
    private ImageView ivStatus;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        init(new Builder().setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState).setLayoutId(R.layout.fragment_vyroba_pripravek_priradit).setNavId(R.id.nav_vyroba_pripravek_priradit).setCallBackPressed(true));

        setHasOptionsMenu(true);

        // Without edit rights no view is looked up and no listener is attached, so the returned
        // root is inert.
        if (isEditace())
        {
            nastaveni();
        }
        else
        {
            Alert.show(getString(R.string.nemate_povoleny_pristup));
        }

        return getRoot();
    }

    private void nastaveni()
    {
        etZakazka=(EditText)getRoot().findViewById(R.id.pole_zakazka);
        etPripravek=(EditText)getRoot().findViewById(R.id.pole_kod_pripravku);

        tvNadpis=(TextView)getRoot().findViewById(R.id.popis_nadpis);
        tvPopis=(TextView)getRoot().findViewById(R.id.popis_vysledku);
        ivStatus=(ImageView)getRoot().findViewById(R.id.imageViewStatus);

        Form.init(etZakazka,etPripravek);
        Form.setAddClearText(etZakazka,etPripravek);

        // The description and icon stay hidden until the first server answer, when onPostExecute
        // shows them together with the heading.
        Form.hide(tvPopis);
        Form.hide(ivStatus);

        ImageButton buttSkenovatZakazku=(ImageButton)getRoot().findViewById(R.id.button_zakazka);
        ImageButton buttSkenovatNosic=(ImageButton)getRoot().findViewById(R.id.button_pripravek);

        Button buttPriradit=(Button)getRoot().findViewById(R.id.button_priradit);
        // Each click builds a new task, because an AsyncTask instance can be executed only once.
        buttPriradit.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            new prirazeniPripravku().execute();
        }});

        buttSkenovatZakazku.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            pruvodceSkenovani(0); //pro zakazku
        }});

        buttSkenovatNosic.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            pruvodceSkenovani(1); //pro nosic
        }});


        etPripravek.setOnKeyListener(new View.OnKeyListener() { public boolean onKey(View view, int i, KeyEvent event) {
            // Only the ACTION_DOWN half of an Enter press triggers the assignment, so one
            // keystroke sends one request; returning true consumes the key.
            if((event.getAction()==KeyEvent.ACTION_DOWN)    &&
                    (i==KeyEvent.KEYCODE_ENTER))
            {
                buttPriradit.callOnClick();
                return true;
            }
            return false;
        }});
    }

    /**
     * id 0 scans the order first and offers the fixture as the second scan; any other id (1 here)
     * does the reverse.
     */
    public void pruvodceSkenovani(int id)
    {
        FC.zavritKlavesnici(getActivity());

        // skenAuto is true here, so whether a second scan is offered depends only on FC.neni for
        // the opposite field.
        Boolean skenAuto=true;
        SkenKamera skenKamera=new SkenKamera(getContext());
        skenKamera.setAkceRun(new Runnable() {  public void run() {

            // Example: with id 0 the scanned value goes into etZakazka, and on the next line
            // etKontrola is repointed to etPripravek.
            EditText etKontrola=id==0 ? etZakazka : etPripravek;
            Form.setText(etKontrola,skenKamera.getVysledek());
            Form.focus(etKontrola);

            etKontrola=id==0 ? etPripravek : etZakazka; //zjistím kontrolu

            if (FC.neni(etKontrola) && skenAuto) {

                Confirm confirm = new Confirm(getContext());
                confirm.yesText(getString(R.string.pokracovat));
                // etKontrola is reassigned above, so it is copied into a local that never changes
                // before the inner class captures it.
                EditText finalEtKontrola = etKontrola;
                confirm.yesClick(new View.OnClickListener() {  public void onClick(View v) {
                    confirm.close();
                    // The open camera is reused with the prompt for the other code; its callback
                    // fills the opposite field and closes the camera.
                    skenKamera.aktualizace(getString(id==0 ? R.string.naskenujte_carovy_kod_pripravku : R.string.naskenujte_carovy_kod_zakazky), new Runnable() { public void run() {
                        Form.setText(finalEtKontrola,skenKamera.getVysledek());
                        Form.focus(finalEtKontrola);
                        skenKamera.zavrit();
                    }});
                }});
                confirm.noText(getString(R.string.ukoncit));
                // Declining closes the camera, and the first scanned value stays in its field.
                confirm.noClick(new View.OnClickListener() { public void onClick(View v) {
                    skenKamera.zavrit();
                    confirm.close();

                }});

                // The message shows the first scanned value and asks whether to scan the other
                // kind of code.
                confirm.show( getString(id == 0 ? R.string.popis_zakazka:R.string.popis_pripravek) + ": "+skenKamera.getVysledek()+"\n\n"+ getString(R.string.skenovat_dalsi_hodnotu)+":\n"+ getString(id == 0 ? R.string.popis_pripravek : R.string.popis_zakazka )+" ?",
                        getString(R.string.skenovani) );

            }else{
                // When the other field already has a value, nothing more is asked and the camera
                // closes.
                skenKamera.zavrit();
            }
        }});

        skenKamera.show(getString(id == 0 ? R.string.naskenujte_carovy_kod_zakazky : R.string.naskenujte_carovy_kod_pripravku),false );

    }


    private class prirazeniPripravku extends AsyncTask<String, Integer, OperaceVysledek>
    {
        private String zakazka="";
        private String pripravek="";
        private Progress progressDialog=null;

        /**
         * The constructor runs on the UI thread where the task is created, so both field values
         * are captured before doInBackground starts and the background step never reads the views.
         */
        public prirazeniPripravku() {
            zakazka=Form.getText(etZakazka);
            pripravek=Form.getText(etPripravek);

            progressDialog = new Progress();
        }

        protected OperaceVysledek doInBackground(String... params) {
            OperaceVysledek operaceVysledek;
            // Both codes are sent as query parameters exactly as read, including empty strings.
            operaceVysledek= getMain().getJsKlient().dotazOperace("/EMS/pripravek/priradit" , new Uri.Builder()
                    .appendQueryParameter("zakazka", zakazka)
                    .appendQueryParameter("pripravek", pripravek));

            return operaceVysledek;
        }


        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }


        protected void onPostExecute(OperaceVysledek operace) {
            super.onPostExecute(operace);

                // The progress dialog is closed first, whatever the outcome.
                progressDialog.ukoncit();

            // Checks go in order: a logged-out status logs the user out, an unreachable server
            // gives an alert, and only then is the answer shown.
            if (operace.isStatusOdhlasen())
            {
                getEntry().odhlaseni();
            }else
            {
                if (operace.isServerNedostupny())
                {
                    Alert.show(getString(R.string.jsklient_chybne_spojeni));
                } else
                {
                    Form.show(tvNadpis);
                    Form.show(tvPopis);
                    Form.show(ivStatus);

                    if (operace.is())
                    {
                        // Success is decided by the text: DataInfo1 is lower-cased and searched
                        // for "přiřazeno". Example: "Přiřazeno" becomes "přiřazeno" and counts as
                        // done, while any other message is coloured as an error even though the
                        // call succeeded.
                        Boolean provedeno=operace.getDataInfo1().toLowerCase().contains("přiřazeno");
                        if (provedeno)
                        {
                            tvNadpis.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                            tvPopis.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                            ivStatus.setImageResource(R.drawable.ic_ok_24dp);
                        }else
                        {
                            tvNadpis.setTextColor(ContextCompat.getColor(getContext(), R.color.smazat));
                            tvPopis.setTextColor(ContextCompat.getColor(getContext(), R.color.smazat));
                            ivStatus.setImageResource(R.drawable.ic_error_24dp);
                        }

                        tvNadpis.setText(operace.getDataInfo1());

                        Alert.toast(operace.getDataInfo1());

                        tvPopis.setText(operace.getDataInfo2());
                        // The fields are cleared only after a done assignment, so on any other
                        // answer the user can correct them and send again.
                        if (provedeno)
                        {
                            Form.setText(etZakazka,"");
                            Form.setText(etPripravek,"");
                            Form.focus(etZakazka);
                        }

                        FC.zavritKlavesnici(getActivity());
                    }else
                    {
                        // A failed call shows a fixed heading and puts the server status code and
                        // message into the description.
                        tvNadpis.setTextColor(ContextCompat.getColor(getContext(), R.color.smazat));
                        tvNadpis.setText(getString(R.string.prirazeni_pripravku_neprovedena));

                        tvPopis.setTextColor(ContextCompat.getColor(getContext(), R.color.smazat));
                        tvPopis.setText(operace.getStatus().getStatuscode() + " - " + operace.getStatus().getMessage());
                        ivStatus.setImageResource(R.drawable.ic_error_24dp);


                        Alert.toast(getString(R.string.prirazeni_pripravku_neprovedena));
                    }
                }
            }
        }


        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is visible for the
         * whole request.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(getString(R.string.odesilam_pozadavek));
        }
    }
}
