/*
 * Base activity for screens opened over MainActivity. Subclasses call init with a Builder that
 * describes the layout, the up button and an optional access-right key. init sets the content
 * view, takes the MainActivity singleton (finishing itself when there is none), registers the
 * activity with FC and derives access from the logged-in user's rights. The Entry, JSON client and
 * SQL accessors delegate to MainActivity, so they work only after init has found it. posunZaznamu
 * steps through a list of record ids with wraparound for previous and next navigation.
 */
package com.example.entrymobile.HJ;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.SQL;

import java.util.ArrayList;

/**
 * Vzhled pro další aktivity
 */
public class MainActivityChild extends AppCompatActivity {

    /**
     * Plain parameter holder where 0, "" and false mean "not set"; setting any of navId, idPrava
     * or navNazev makes init check rights.
     */
    public static class Builder {
        private Bundle savedInstanceState=null;
        private int layoutId=0;
        private View layoutView=null;
        private int navId=0;
        private int navNazev=0;
        private String idPrava="";
        private boolean displayHomeAsUpEnabled=false;
        public Bundle getSavedInstanceState() {
            return this.savedInstanceState;
        }
        public Builder setSavedInstanceState(Bundle savedInstanceState) {
            this.savedInstanceState = savedInstanceState;
            return this;
        }

        public int getLayoutId() {
            return this.layoutId;
        }
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public View getLayoutView() {
            return this.layoutView;
        }
        public Builder setLayoutView(View layoutView) {
            this.layoutView = layoutView;
            return this;
        }

        public int getNavId() {
            return this.navId;
        }
        public Builder setNavId(int navId) {
            this.navId = navId;
            return this;
        }

        public boolean isDisplayHomeAsUpEnabled() {
            return displayHomeAsUpEnabled;
        }
        public Builder setDisplayHomeAsUpEnabled(boolean displayHomeAsUpEnabled) {
            this.displayHomeAsUpEnabled = displayHomeAsUpEnabled;
            return this;
        }

        public int getNavNazev() {
            return navNazev;
        }
        public Builder setNavNazev(int navNazev) {
            this.navNazev = navNazev;
            return this;
        }

        public String getIdPrava() {
            return idPrava;
        }
        public Builder setIdPrava(String idPrava) {
            this.idPrava = idPrava;
            return this;
        }
    }

    private Context context =null;
    private Activity activity =null;
    private MainActivity main =null;
    private View root =null;
    private boolean pristup=false;
    private Entry.PravaModel pristupPrava =null;
    private Builder builder=null;
    private ArrayList<String> zaznamy=null;
    /**
     * Stays -1 until posunZaznamu finds its starting id in zaznamy; from then on it is the current
     * position.
     */
    private int zaznamPosunIndex=-1;


    protected void init(Builder builder){
        this.builder =builder;
        // A supplied View takes precedence over layoutId; with neither set, no content view is
        // applied.
        if(builder.getLayoutView()!=null){
            setContentView(builder.getLayoutView());
        }else {
            if(builder.getLayoutId()>0){
                setContentView(builder.getLayoutId());
            }
        }

        // Needs a theme that provides a support action bar, because getSupportActionBar is
        // dereferenced directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(builder.isDisplayHomeAsUpEnabled());

        activity =this;
        context =this;
        main =MainActivity.getInstance();
        // Without MainActivity the activity finishes and returns early, leaving root, pristup and
        // the rights fields at their defaults.
        if(main ==null){
            zavrit();
            return;
        }

        FC.setChildInstatnce(activity);

        root =findViewById(android.R.id.content).getRootView();
        pristup=false;
        pristupPrava =null;

        //Kontrola povoleného pristupu
        if(!((builder.getNavId()>0)||(!builder.getIdPrava().equals(""))||(builder.getNavNazev()>0))){
            pristup=true;
        }
        else if(getEntry().isPrihlasen()){
            // Rights key priority is navId, then idPrava, then navNazev; for example navId 0,
            // idPrava "X" and navNazev 5 looks up getId("X").
            if(builder.getNavId()>0){
                pristupPrava=getEntry().prava.getMenu(builder.getNavId());
            }else{
                if(!builder.getIdPrava().equals(""))
                    pristupPrava=getEntry().prava.getId(builder.getIdPrava());
                else
                    pristupPrava=getEntry().prava.getNazev(builder.getNavNazev());
            }
            pristup = pristupPrava.getZobrazit();
            // Denied access only shows an alert and keeps the activity open, so subclasses must
            // check isPristup themselves.
            if(pristup==false){
                Alert.show(getString(R.string.nemate_povoleny_pristup));
            }
        }
        else{
            // A rights key combined with no login closes the activity and starts logout
            // navigation.
            zavrit();
            getEntry().navigace.odhlaseni();
            return;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a parent, and super still
        // receives the event.
        if(item.getItemId()==android.R.id.home){
            zavrit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy: hides the keyboard, then removes this activity from FC's
        // child registration made in init.
        FC.zavritKlavesnici(activity);
        FC.childInstatnceDestroy(activity);
    }


    public Context getContext() {
        return context;
    }
    public Activity getActivity() {
        return activity;
    }
    public MainActivity getMain() {
        return main;
    }


    public View getRoot() {
        return root;
    }

    public Entry getEntry(){
        return main.getEntry();
    }

    public JSONKlient getJsKlient(){
        return main.getJsKlient();
    }

    public SQL getQExt(){
        return main.getQExt();
    }

    public SQL getQMain(){
        return main.getQMain();
    }

    public boolean isPristup() {
        return pristup;
    }

    public boolean isPrihlasen() {
        return getEntry().isPrihlasen();
    }

    public Entry.PravaModel getPristupPrava() {
        return pristupPrava;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void zavrit(){
        finish();
    }

    public void setZaznamy(ArrayList<String> zaznamy) {
        this.zaznamy = zaznamy;
    }
    public ArrayList<String> getZaznamy() {
        return zaznamy;
    }

    /**
     * Možnost posunu záznamů v seznamu pro detail/editaci vč.přechodu na první/poslední ....
     */
    public String posunZaznamu(boolean vpred,String pom){
        String zaznamId="";
        if(zaznamy!=null){
            int zaznamPosunIndexLast=zaznamy.size()-1;
            // The start id is resolved from pom only while no position is known, so later calls
            // ignore pom; an id not in the list keeps the index at -1, and the method returns "".
            if(zaznamPosunIndex<0&&pom.equals("")==false){
                zaznamPosunIndex=zaznamy.indexOf(pom);
            }

            if(zaznamPosunIndex>-1){
                if(vpred)
                    zaznamPosunIndex++;
                else
                    zaznamPosunIndex--;

                // Wraparound example with three ids: forward from index 2 gives 3, which exceeds
                // the last index 2 and becomes 0; backward from 0 gives -1 and becomes 2.
                if(zaznamPosunIndexLast<zaznamPosunIndex){
                    zaznamPosunIndex=0;
                }
                else if(zaznamPosunIndex<0){
                    zaznamPosunIndex=zaznamPosunIndexLast;
                }
                zaznamId=zaznamy.get(zaznamPosunIndex);
            }
        }
        return zaznamId;
    }
}
