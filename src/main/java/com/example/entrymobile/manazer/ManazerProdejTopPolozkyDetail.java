/*
 * Activity that shows a line chart for one item chosen on the top-items screen. It needs the
 * running MainActivity and closes without it; it registers itself with FC on create and
 * unregisters on destroy. When the user is logged in and permitted, nastaveni fills the form from
 * the intent extras, keeps the item field hidden, and builds the chart over the window's root
 * view. Without an item it closes.
 */
package com.example.entrymobile.manazer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;

import java.util.ArrayList;
import java.util.List;

public class ManazerProdejTopPolozkyDetail extends AppCompatActivity {
    private Context context;
    private Activity activity;
    private MainActivity main;
    private View root;
    private final List<String> listStaty = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_manazer_top_polozky_line);
        // The up arrow arrives as android.R.id.home and closes the activity in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        context = this;
        main = MainActivity.getInstance();
        // The return stops the rest of onCreate, which needs main for the login and rights checks.
        if(main == null) {
            zavrit();
            return;
        }

        FC.setChildInstatnce(activity);

        // This is the root of the whole window, so the form fields of the content layout can be
        // found from it.
        root = findViewById(android.R.id.content).getRootView();
        if (main.getEntry().isPrihlasen()) {
            if (main.getEntry().prava.getMenu(R.id.nav_manazer_top_polozky).getZobrazit()) {
                nastaveni();
            } else {
                // Without the right, the activity stays open with the form unfilled and no chart.
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }
        }else{
            // When the user is not logged in, this screen closes and the app's logout navigation
            // runs.
            zavrit();
            main.getEntry().navigace.odhlaseni();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            zavrit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the FC registration made in onCreate.
        FC.childInstatnceDestroy(activity);
    }


    public void zavrit() {
        activity.finish();
    }

    private void nastaveni() {
        AutoCompleteTextView etPocet = root.findViewById(R.id.pole_pocet);
        AutoCompleteTextView etStat = root.findViewById(R.id.pole_stat);
        AutoCompleteTextView etPolozka = root.findViewById(R.id.pole_polozka);
        AutoCompleteTextView etDatumOd = root.findViewById(R.id.pole_datum_od);
        AutoCompleteTextView etDatumDo = root.findViewById(R.id.pole_datum_do);

        // Only the all-states label is added here; the list is not cleared because nastaveni runs
        // once per activity instance.
        listStaty.add(getString(R.string.menu_vsechny_staty));
        Form.setSpinner(etStat, main.getEntry().listFormHodnotList("manazarTopPolozky", "stat", listStaty));
        Form.hide(etPolozka);
        Bundle arguments = getIntent().getExtras();
        if(arguments != null) {
            Form.setText(etPocet, arguments.getString("pocet"));
            Form.setText(etStat, arguments.getString("stat"));
            Form.setText(etPolozka, arguments.getString("polozka"));
            Form.setText(etDatumOd, arguments.getString("datum_od"));
            Form.setText(etDatumDo, arguments.getString("datum_do"));
        }

        // The chart needs an item, so when the activity is opened without one it closes before
        // creating the chart.
        if(FC.neni(Form.getText(etPolozka))) {
            zavrit();
            return;
        }
        new ManazerGraf(root, main, ManazerGraf.TOPPOLOZKYLINE);
    }

}
