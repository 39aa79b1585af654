/*
 * Base fragment whose subclasses call init with a Builder and then use getRoot as their view. init
 * inflates the layout, takes the MainActivity singleton and optionally installs a back-press
 * handler. It may also retain the instance, then derives pristup and editace from the user's
 * rights for navId. Back handling is either a confirmed app exit, a confirmed logout or a return
 * home. The remaining accessors delegate Entry, SQL and JSON client calls to MainActivity, so they
 * need that singleton to exist.
 */
package com.example.entrymobile.HJ;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.SQL;

/**
 * Prvek pro podobrazení ve framentu
 */
public class MainFragment extends Fragment {


    /**
     * Plain parameter holder where 0, null and false mean "not set"; init reads all of it once.
     */
    public static class Builder {
        private LayoutInflater inflater=null;
        private ViewGroup container=null;
        private Bundle savedInstanceState=null;
        private int layoutId=0;
        private int navId=0;
        /**
         * The three back-press flags are not combined: init honours callBackZavrit first, then
         * callBackOdhlasit, then callBackPressed, so only the first flag set applies.
         */
        private boolean callBackPressed=false;
        private boolean callBackOdhlasit=false;
        private boolean callBackZavrit=false;
        private boolean retainInstance=false;
        public LayoutInflater getInflater() {
            return this.inflater;
        }
        public Builder setInflater(LayoutInflater inflater) {
            this.inflater = inflater;
            return this;
        }
        public ViewGroup getContainer() {
            return this.container;
        }
        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }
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

        public int getNavId() {
            return this.navId;
        }




        public Builder setNavId(int navId) {
            this.navId = navId;
            return this;
        }

        public boolean isCallBackPressed() {
            return callBackPressed;
        }
        public Builder setCallBackPressed(boolean callBackPressed) {
            this.callBackPressed = callBackPressed;
            return this;
        }

        public boolean isCallBackOdhlasit() {
            return callBackOdhlasit;
        }
        public Builder setCallBackOdhlasit(boolean callBackOdhlasit) {
            this.callBackOdhlasit = callBackOdhlasit;
            return this;
        }

        public boolean isRetainInstance() {
            return retainInstance;
        }
        public Builder setRetainInstance(boolean retainInstance) {
            this.retainInstance = retainInstance;
            return this;
        }

        public boolean isCallBackZavrit() {
            return callBackZavrit;
        }
        public Builder setCallBackZavrit(boolean callBackZavrit) {
            this.callBackZavrit = callBackZavrit;
            return this;
        }
    }

    private MainActivity main=null;
    private View root =null;
    private boolean pristup=false;
    private boolean editace=false;
    private Builder builder=null;


    public void init(Builder builder){
        this.builder=builder;

        // The view is inflated only when the inflater, a positive layoutId and the container are
        // all supplied; attachToRoot is false, so the caller must return root from onCreateView.
        if(
                (builder.getInflater()!=null)
                        &&(builder.getLayoutId()>0)
                        &&(builder.getContainer()!=null)
        ){
            root = builder.getInflater().inflate(
                    builder.getLayoutId(),
                    builder.getContainer(),
                    false
            );
        }else{
            root =null;
        }

        main =MainActivity.getInstance();

        if(builder.isCallBackZavrit()){
            // Back press opens a confirmation dialog; yes closes the dialog and then asks Entry to
            // close the whole application.
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    // Handle the back button event
                    Confirm c=new Confirm(getContext());
                    c.yesClick(new View.OnClickListener() {
                        @Override
                        public void onClick (View view){
                            c.close();
                            getEntry().zavritAplikaci(getActivity());
                        }
                    });
                    c.show(getString(R.string.ukoncit_aplikaci));
                }
            };
            // Registered against the view lifecycle owner, so the callback is removed when this
            // fragment's view is destroyed.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        } else if(builder.isCallBackOdhlasit()) {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Handle the back button event
                    Confirm c=new Confirm(getContext());
                    c.yesClick(new View.OnClickListener() {
                        @Override
                        public void onClick (View view){
                            c.close();
                            getEntry().navigace.odhlaseni();
                        }
                    });
                    c.show(getString(R.string.odhlaseni_z_aplikace));
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        } else if(builder.isCallBackPressed()) {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Back press goes straight to the home screen without a confirmation dialog.
                    getEntry().navigace.domu();
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        }

        // setRetainInstance is called only for true, so false leaves the fragment's current
        // setting untouched.
        if(builder.isRetainInstance()){
            setRetainInstance(builder.isRetainInstance());
        }


        //Pristup
        pristup=false;
        editace=false;

        //Pokud je dodáno navId, kontroluji práva, jinak povolím vždy
        if(builder.getNavId()>0){

            if(getMain().getEntry().isPrihlasen()){
                if(getEntry().prava.getMenu(builder.getNavId()).getZobrazit()){
                    pristup=true;
                }
                else {
                    Alert.show(getString(R.string.nemate_povoleny_pristup));
                }

                if(pristup){
                    editace=getEntry().prava.getMenu(builder.getNavId()).getUpravit();
                }
            }
            else {
                getEntry().navigace.odhlaseni();
            }
        }else{
            // Without navId the screen is open to everyone but read-only, since editace stays
            // false.
            pristup=true;
            editace=false;
        }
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

    public SQL getQExt(){
        return main.getQExt();
    }

    public SQL getQMain(){
        return main.getQMain();
    }

    public boolean isPristup() {
        return pristup;
    }

    public boolean isEditace() {
        return editace;
    }

    public boolean isPrihlasen() {
        return getEntry().isPrihlasen();
    }

    public boolean isRegistrace() {
        return getMain().getJsKlient().isRegistrace();
    }

    public Builder getBuilder() { return builder; }

    /**
     * Changes the title on the host activity's action bar, so it stays until another screen sets
     * its own title.
     */
    public void setTitle(String name){
        main.getSupportActionBar().setTitle(name);
    }


    /**
     * getResources needs the fragment to be attached, so this throws when called before attach or
     * after detach.
     */
    public final String getStringTranslate(int id){
        return getResources().getString(id);
    }


}
