/*
 * Builds the screen that shows a user field, a password field, a read-only connection field, a
 * remember check box and a submit button, and wires each to calls on getEntry(). onCreateView
 * first calls init() with a builder so that getRoot() is available, then nastaveniPrihlaseni()
 * looks up the views under that root and attaches the dialogs and listeners. The connection field
 * is changed only through getEntry() dialogs: a tap picks an entry and the right-hand icon edits
 * the current one. The submit button passes the current field values to getEntry().prihlaseni().
 */
package com.example.entrymobile.prihlaseni;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;

public class PrihlaseniFragment extends MainFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // init() must run before nastaveniPrihlaseni() and the return below, because both read
        // views through getRoot().
        init(new MainFragment.Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_prihlaseni_2)
                .setCallBackZavrit(true)
        );
        // Without this call Android never invokes onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);

        nastaveniPrihlaseni();

        return getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action_domu item has to be in the menu already, from the host, before this fragment
        // inflates its own items; it is hidden so it does not show on this screen.
        MenuItem mi = menu.findItem(R.id.action_domu);
        mi.setVisible(false);

        inflater.inflate(R.menu.prihlaseni, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only pridat_pripojeni is handled here, and it opens registraceDialog with an empty
        // string. The settings icon on the connection field passes that field's current text
        // instead; every other item goes to super.
        if (id == R.id.pridat_pripojeni) {
            getEntry().registraceDialog("");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * All setup runs inside one try block, so an exception at any step logs the error and skips
     * every later step, leaving the remaining views without listeners.
     */
    private void nastaveniPrihlaseni() {
        try {
            getEntry().setPrihlaseniView(getRoot());
            // When isPrihlasen() is true on arrival at this screen, odhlaseni() runs before any
            // field is set up.
            if (getEntry().isPrihlasen()) {
                getEntry().odhlaseni();
            }

            AutoCompleteTextView etUzivatel = getRoot().findViewById(R.id.pole_uzivatel);
            EditText etHeslo = getRoot().findViewById(R.id.pole_heslo);
            EditText etSpojeni = getRoot().findViewById(R.id.pole_spojeni);
            CheckBox etPamatovat = getRoot().findViewById(R.id.checkBox_pamatovat);

            // The label text is the verze resource, then ": ", then the version; for example "X"
            // and "3.1" give "X: 3.1".
            Form.setText(
                    (TextView) getRoot().findViewById(R.id.popis_verze),
                    getString(R.string.verze) + ": " + getEntry().getAplikaceVerze()
            );

            Form.init(etUzivatel, etHeslo, etSpojeni);
            // Choosing from the dialog behaves like picking a drop-down item at the listener
            // below: the password is cleared and gets focus, so it is never left over from another
            // user.
            Form.setComboBox(etUzivatel, true, new Runnable() {
                @Override
                public void run() {
                    getEntry().listRegistraceUzivateleDialog(etUzivatel, new Runnable() {
                        @Override
                        public void run() {
                            Form.setText(etHeslo, "");
                            Form.focus(etHeslo);
                        }
                    });
                }
            });
            // Being read-only, this field changes only through the dialogs: the first runnable
            // passes the chosen text to registraceVybrat, and the second opens an empty
            // registraceDialog.
            Form.readOnly(etSpojeni);
            etSpojeni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEntry().listRegistraceDialog(
                            etSpojeni,
                            new Runnable() {
                                @Override
                                public void run() {
                                    getEntry().registraceVybrat(Form.getText(etSpojeni));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    getEntry().registraceDialog("");
                                }
                            }
                    );
                }
            });
            Form.setOnClickRight(
                    etSpojeni,
                    R.drawable.ic_nastaveni_cerna_24dp,
                    false,
                    new Runnable() {
                        @Override
                        public void run() {
                            getEntry().registraceDialog(Form.getText(etSpojeni));
                        }
                    }
            );
            Form.setAddClearText(etHeslo);

            // Focus goes to the user field when FC.neni reports true for it, and otherwise to the
            // password field.
            if (FC.neni(etUzivatel)) {
                Form.focus(etUzivatel);
            } else {
                Form.focus(etHeslo);
            }
            etUzivatel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Form.setText(etHeslo, "");
                    Form.focus(etHeslo);
                }
            });
            Button buttPrihlasit = getRoot().findViewById(R.id.button_prihlasit);
            buttPrihlasit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third argument is getVyberDB() only when getPamatovatVyberDB() is true,
                    // and is otherwise an empty string. The check box state is read at click time,
                    // not at setup.
                    getEntry().prihlaseni(
                            Form.getText(etUzivatel),
                            Form.getText(etHeslo),
                            getEntry().getPamatovatVyberDB() ? getEntry().getVyberDB() : "",
                            etPamatovat.isChecked()
                    );
                }
            });

            // This runs last, after every listener above is attached.
            getEntry().registraceVychozi();
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so Log.e always gets a
            // non-null string.
            Log.e("nastaveniPrihlaseni", String.valueOf(e.getMessage()));
        }
    }
}
