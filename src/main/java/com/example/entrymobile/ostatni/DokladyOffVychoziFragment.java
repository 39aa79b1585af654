/*
 * One tab page of the detail screen. It inflates the layout id it was constructed with and fills
 * that layout's form from the hosting activity's shared result. The layout id goes into saved
 * state because a recreated fragment is built with the no-argument constructor. nacist refills the
 * form only when the result's record id differs from the one last mapped.
 */
package com.example.entrymobile.ostatni;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.SQLRes;

public class DokladyOffVychoziFragment extends MainFragment {

    private int layout;
    private DokladyOffDetail detail=null;
    private SwipeRefreshLayout swipeLayout = null;
    private Form formMap=null;
    private String ID="";
    private String RID="";

    /**
     * Leaves layout at 0; onCreateView restores the real id from saved state.
     */
    public DokladyOffVychoziFragment() {
    }

    public DokladyOffVychoziFragment(int layout) {
        this.layout=layout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layout",layout);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the key is missing, the current field value is kept.
        if (savedInstanceState!=null) layout=savedInstanceState.getInt("layout",layout);

        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(layout)
        );

        // The host must be the detail screen; its result and form settings are what nacist maps.
        detail= (DokladyOffDetail)getActivity();
        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        // Clearing the last id forces a fresh view to be filled, even for a record that was shown
        // before.
        ID="";
        nacist();

        return getRoot();
    }

    public void nacist() {
        if (detail!=null) {
            SQLRes res = detail.getResDetail();
            if (res != null) {
                RID=res.getNameStr("doklad","");

              // Example: the first call maps the record because ID is ""; a second call for the
              // same record is skipped; after a move to the next record the ids differ and the
              // form is mapped again.
              if (!ID.equals(RID)){

                  // Created once on first use and reused for every later record.
                  if (formMap == null ) formMap = new Form(getContext());
                  formMap.mapDB((ViewGroup) getRoot().findViewById(R.id.formular),res, detail.getFormNastav(), true,true);


                  ID=RID;
              }

            }

        }
    }
}
