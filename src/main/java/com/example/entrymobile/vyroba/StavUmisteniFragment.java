/*
 * Searches for the location state of a code that is typed, picked from autocomplete suggestions or
 * scanned, and lists the matches in a RecyclerView. onCreateView registers a back handler that
 * goes home, then checks the login and the menu right before nastaveni wires the form. Every
 * trigger (the search button, Enter, a scan, a suggestion pick and a swipe refresh) goes through
 * buttHledat's click, which starts a new stavUmisteni task. The task gets its list from
 * listStavUmisteni, together with a flag that decides whether the list fills the RecyclerView or
 * opens a selection dialog.
 */
package com.example.entrymobile.vyroba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SkenKamera;

import java.util.List;

public class StavUmisteniFragment extends Fragment {

    /**
     * The inflated root is kept so that nastaveni and the task can find views in it later.
     */
    private View root = null;
    private MainActivity main;
    private SwipeRefreshLayout swipeLayout = null;
    private AutoCompleteTextView etHledat = null;
    private Button buttHledat = null;
    private TextView tvNadpis = null;
    private TextView tvPopis = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.root = inflater.inflate(R.layout.fragment_vyroba_stav_umisteni, container, false);

        main = (MainActivity) getActivity();

        // The callback is enabled from the start, so back always navigates home instead of popping
        // the fragment; because this fragment is the lifecycle owner, the callback stops with it.
        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override public void handleOnBackPressed() { main.getEntry().navigace.domu(); }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        // A user who is not logged in is sent to logout navigation; a user without the right gets
        // an alert and an unwired form.
        if (main.getEntry().isPrihlasen()) {

            if (main.getEntry().prava.getMenu(R.id.nav_vyroba_stav_umisteni).getZobrazit()) {
                nastaveni();
            } else {
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }

        }else{
            main.getEntry().navigace.odhlaseni();
        }

        return root;
    }

    private void nastaveni()
    {
        etHledat = (AutoCompleteTextView)root.findViewById(R.id.pole_hledat);

        tvNadpis = (TextView) root.findViewById(R.id.popis_nadpis);
        tvPopis = (TextView) root.findViewById(R.id.popis_vysledku);

        // The heading and description start hidden; the same two views are passed to
        // listStavUmisteni, and onPostExecute hides the heading again when results arrive.
        Form.hide(tvNadpis);
        Form.hide(tvPopis);

        Form.init(etHledat);
        Form.setAddClearText(etHledat);

        RecyclerView listView = (RecyclerView) root.findViewById(R.id.listVysledku);

        listView.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listView, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel info) {
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel modelInfo) {
            }

        }));

        buttHledat = (Button) root.findViewById(R.id.button_vyhledat);
        buttHledat.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            new stavUmisteni(listView, Form.getText(etHledat)).execute();
        }});

        ImageButton buttSkenerHledat = (ImageButton) root.findViewById(R.id.button_qrcode);
        buttSkenerHledat.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            Form.focus(etHledat); //pro přepnutí na fokus naskenovanou hodnotu
            SkenKamera skenKamera = new SkenKamera(root.getContext());
            skenKamera.setAkceRun(new Runnable() {
                public void run() {
                    // The scanned value is written into the field and the search starts straight
                    // away, with no confirmation.
                    Form.setText(etHledat, skenKamera.getVysledek());
                    buttHledat.callOnClick();
            }});

            skenKamera.show(getString(R.string.naskenovat_carovy_kod_stav));
        }});

        etHledat.setOnKeyListener(new View.OnKeyListener() { public boolean onKey(View view, int i, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (i == KeyEvent.KEYCODE_ENTER)) {
                buttHledat.callOnClick();
                return true;
            }
        return false;
        }});

        // Suggestions use the keys "vyrobaStavUmisteni"/"hledat", the same keys onPostExecute
        // saves under, so only searches that returned results are remembered.
        main.getEntry().listAutoCompleteForm(etHledat,"vyrobaStavUmisteni","hledat");

        etHledat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buttHledat.callOnClick();
            }
        });

        swipeLayout = (SwipeRefreshLayout)root.findViewById(R.id.swipeContainer);
        // The layout may lack a swipe container, hence the null check; a pull then runs the same
        // search as the button.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  public void onRefresh() {
                buttHledat.callOnClick();
            }});
        }

    }



    private class stavUmisteni extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>>
    {
        private RecyclerView listView = null;

        private String hledat="";
        /**
         * A one-element array lets listStavUmisteni report a flag back through its argument,
         * because a Boolean object cannot be changed in place.
         */
        private Boolean[] vyberPolozek= new Boolean[]{ false };

        private Progress progressDialog=null;

        public stavUmisteni(RecyclerView listView,String hledat) {
            this.hledat = hledat;
            // The progress dialog is given the swipe layout so it can work alongside a
            // pull-to-refresh.
            progressDialog = new Progress();progressDialog.setSwipeLayout(swipeLayout);

            this.listView=listView;
        }

        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {

            vyberPolozek[0] = false;

            return main.getEntry().listStavUmisteni(hledat,vyberPolozek,tvNadpis,tvPopis);
        }


        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.stav(null, progress[0]);
        }

        protected void onPostExecute(List<RecyclerAdapter.DataModel> pocetCelkem) {
            super.onPostExecute(pocetCelkem);

            progressDialog.ukoncit();

            // When the flag is set, the found items go into a dialog rather than the list; the
            // dialog receives etHledat, and its callback clicks the search button again, starting
            // a fresh search.
            if (vyberPolozek[0])
            {
                //zobrazím hledané položky
                Entry.ListDialog dialog=main.getEntry().listHodnotDialog(getString(R.string.seznam_vyhledanych_forem), etHledat, pocetCelkem, false, new Runnable() {
                    @Override
                    public void run() {
                        buttHledat.callOnClick();
                    }
                });

                // The cancel button is hidden, and leaving through the back action clears the
                // search field.
                Form.hide(dialog.getZrusit());
                dialog.setRunZpet(new Runnable() {
                    @Override
                    public void run() {

                        Form.setText(etHledat, "");

                    }
                });

            }else
            {
                // The adapter is replaced even for an empty list, so results from an earlier
                // search never remain on screen.
                RecyclerAdapter.setAdapter(listView, R.layout.list_item_stav_umisteni,pocetCelkem);

                // No results clears the search field; otherwise the heading is hidden, the
                // keyboard closed and the term saved for autocomplete.
                if (!(pocetCelkem.size()>0)){
                    etHledat.setText("");
                }
                else{
                    Form.hide(tvNadpis);
                    FC.zavritKlavesnici(getActivity());
                    main.getEntry().formUlozitHodnotyPole("vyrobaStavUmisteni","hledat",etHledat);
                }
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The text comes from root's context rather than the fragment's getString; it is shown
            // on the UI thread before the background lookup starts.
            progressDialog.zobrazit (root.getContext().getString(R.string.zjistuji_informace));

        }
    }

}
