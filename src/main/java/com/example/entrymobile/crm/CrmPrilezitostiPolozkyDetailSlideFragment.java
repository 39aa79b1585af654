/*
 * Shows one row of the shared result set as a form page inside the detail pager, mapping it into
 * the form once per record key.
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

public class CrmPrilezitostiPolozkyDetailSlideFragment extends MainFragment {

    /**
     * Shared with the pager and the other pages, so its cursor has to be set before each read.
     */
    private final SQLRes data;
    private String ID = "";
    private int pozice;

    // nastaveni
    public CrmPrilezitostiPolozkyDetailSlideFragment(SQLRes data, int pozice) {
        this.data = data;
        this.pozice = pozice;
    }

    /**
     * Here data is null, so nacist leaves the form empty.
     */
    public CrmPrilezitostiPolozkyDetailSlideFragment() {
        this(null, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // nastaveni
        init(new Builder()
                .setInflater(inflater)
                .setContainer(container)
                .setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_crm_prilezitosti_polozky_slide)
        );
        // nastaveni pristupu
        if(isPristup()){
            nacist(pozice);
        }
        return getRoot();
    }

    // nacist
    public void nacist(int pozice){
        if(data!=null){
            // nastav pozici
            data.position(pozice);
            // ID starts empty and holds the key last mapped, so repeat calls for the same row skip
            // mapping; a row whose sys_klic is empty or absent is never mapped.
            String sysKlic = data.getNameStr("sys_klic", "");
            // pokud jiz nacteno, neopakovat nacitani
            if(!ID.equals(sysKlic)){
                // nacist data
                Form f = new Form(getContext());
                f.mapDB((ViewGroup)getRoot().findViewById(R.id.formular), data, null, true, true);
                ID = sysKlic;
            }
        }
    }
}
