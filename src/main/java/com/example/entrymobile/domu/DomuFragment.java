/*
 * Shows the home screen: onCreateView sets up the base fragment with the fragment_domu layout,
 * registers a menu provider, then either fills listOvl through getEntry().listDomuOvl or, when not
 * logged in, calls navigace.odhlaseni. The menu shows action_vyber_db only for a logged-in user
 * with a non-empty getVyberDB(), and choosing it re-runs prihlaseniVyberDB with the client's
 * stored user name and password. onConfigurationChanged asks the list's adapter to recompute its
 * grid.
 */
package com.example.entrymobile.domu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.RecyclerAdapter;

public class DomuFragment extends MainFragment {
    /**
     * Set only on the logged-in path, so it can still be null in onConfigurationChanged and must
     * be checked there.
     */
    private RecyclerView listOvl = null;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(new MainFragment.Builder()
                .setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState)
                .setLayoutId(R.layout.fragment_domu)
                .setCallBackOdhlasit(true)  // přidá callBack na onBackPressed
                .setRetainInstance(true) // uchovává data
        );

        //MenuProvider
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // This lookup runs before the domu menu is inflated, so it can only hide an
                // action_domu that another menu source already added.
                MenuItem item = menu.findItem(R.id.action_domu);
                if (item != null) item.setVisible(false);
                menuInflater.inflate(R.menu.domu, menu);
                item = menu.findItem(R.id.action_vyber_db);
                if (item != null) item.setVisible(getEntry().isPrihlasen() && !getEntry().getVyberDB().isEmpty());
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_vyber_db) {
                    if (getEntry().isPrihlasen())
                        getEntry().prihlaseniVyberDB(getContext(), getMain().getJsKlient().getPrihlasenUzivatel(), getMain().getJsKlient().getPrihlasenHeslo(), null);
                    // The click is consumed even when the user is not logged in, so no other
                    // handler receives it.
                    return true;
                }
                return false;
            }
        };
        // Tied to the view lifecycle at RESUMED, so the menu is present only while the fragment is
        // resumed and the provider is removed with the view.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        if (isPrihlasen()) {
            if (listOvl==null) listOvl = getRoot().findViewById(R.id.listOvl);
            // The title switches to the selected database name only when one has been chosen.
            if (!getEntry().getVyberDB().isEmpty()) setTitle(getEntry().getVyberDB());
            getEntry().listDomuOvl(listOvl);
        } else {
            getEntry().navigace.odhlaseni();
        }
        return getRoot();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (listOvl!=null) {
            RecyclerAdapter adapter = (RecyclerAdapter)listOvl.getAdapter();
            // The adapter may be null if listDomuOvl has not attached one yet.
            if (adapter!=null) adapter.gridUpdate();
        }
    }
}
