/*
 * One page of the diary detail slider, which maps a single row of the shared result into the
 * page's layout. The constructor stores the result and the row index, and onCreateView checks
 * access and calls nacist, which positions the cursor and fills the form.
 */
package com.example.entrymobile.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.SQLRes;

public class CrmPrilezitostiDenikDetailSlideFragment extends MainFragment {

    // instanční proměné
    private final SQLRes data;
    /**
     * Index of this page's row in the shared result.
     */
    private int pozice;
    /**
     * The sys_klic of the row last mapped by this instance; empty at start.
     */
    private String ID = "";



    // ------------------------------------------------------------------------
    // Konstruktor

    public CrmPrilezitostiDenikDetailSlideFragment()
    {
        this(null, 0);
    }

    public CrmPrilezitostiDenikDetailSlideFragment(SQLRes data, int pozice)
    {
        this.data = data;
        this.pozice = pozice;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_crm_prilezitosti_denik_slide));

        if (isPristup())
            nacist(pozice);

        return getRoot();
    }



    // ------------------------------------------------------------------------
    // Obnovení formuláře

    private void nacist(int pouzice)
    {
        if (data != null) {
            // The cursor is shared with the other pages and the activity, so it must be set to
            // this page's row before any value is read.
            data.position(pouzice);

            final String RID = data.getNameStr("sys_klic", "");

            // Mapping runs only when the row key differs from the one this instance last mapped.
            if (!ID.equals(RID)) {

                // plnění formuláře daty
                final Form formMap = new Form(getContext());

                // Maps into the whole page root and passes null settings, unlike the address book
                // form, which maps into a form view with its field settings.
                formMap.mapDB((ViewGroup) getRoot(), data, null, true, true);

                ID = RID;
            }
        }
    }

}
