/*
 * A tab page of the person detail that maps the current row of the activity's shared result into
 * its form. onCreateView inflates the given layout, takes the hosting AdresarFirmyOsobyDetail and
 * loads at once; the activity calls nacist again through tabObnovit after each load, and the id
 * check stops an unchanged person from being remapped.
 */
package com.example.entrymobile.adresar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.SQLRes;

public class AdresarFirmyOsobyVychoziFragment extends MainFragment {

    // instanční proměné
    private AdresarFirmyOsobyDetail detail = null;
    private String RID;
    /**
     * Id of the person last mapped into the form; it starts empty, so the first call with a loaded
     * person always maps.
     */
    private String ID = "";

    private SwipeRefreshLayout swipeLayout = null;
    private Form formMap = null;

    /**
     * Layout resource chosen by the activity, which lets one class serve both the general tab and
     * the note tab.
     */
    private int layout;



    // ------------------------------------------------------------------------
    // Konstruktor

    public AdresarFirmyOsobyVychoziFragment()
    {
    }

    public AdresarFirmyOsobyVychoziFragment(int layout)
    {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("layout", layout);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);

        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(layout)
                .setNavId(R.id.nav_adresar_firmy));

        // The cast assumes the fragment is hosted only by AdresarFirmyOsobyDetail.
        detail = (AdresarFirmyOsobyDetail) getActivity();

        // Without access the whole detail activity is closed, not just this tab.
        if (isPristup()) {
            swipeLayout = getRoot().findViewById(R.id.swipeContainer);

            ID = "";
            nacist();
        }
        else if (detail != null)
            detail.finish();

        return getRoot();
    }



    // ------------------------------------------------------------------------
    // Obnovení formuláře

    public void nacist()
    {
        // Nothing happens before the first query has finished and the result is set.
        if ((detail != null) && (detail.getResDetail() != null)) {
            final SQLRes res = detail.getResDetail();

            RID = res.getNameStr("id_osoby", "");

            // E.g. after moving from person 10 to 11 the ids differ and the form is remapped,
            // while selecting the same tab again with 11 skips it.
            if (!ID.equals(RID)) {
                // The Form is created once and reused for later mappings.
                if (formMap == null)
                    formMap = new Form(getContext());

                formMap.mapDB((ViewGroup) getRoot().findViewById(R.id.formular), res, detail.getFormNastav(), true, true);

                ID = RID;
            }
        }

    }
}
