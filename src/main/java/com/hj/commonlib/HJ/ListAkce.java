/*
 * Wraps a list screen's root view and finds in it the RecyclerView, the SwipeRefreshLayout and the
 * search EditText by fixed ids. It then wires click, refresh, adapter and search setup onto
 * whichever of them exist. With a null view or a missing id the fields stay null, and the listener
 * and adapter methods then return without effect, setAdapter returning null.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hj.commonlib.R;

import java.util.List;

public class ListAkce {

    private Context context = null;
    private View view = null;
    private RecyclerView list = null;
    private SwipeRefreshLayout swipe = null;
    private EditText hledat = null;

    //region instalace list akce
    public ListAkce(View view) {
        this.view = view;
        if (view != null) {
            this.context = view.getContext();
            init();
        }
    }

    /**
     * findViewById yields null for an id absent from the view; any exception is printed and
     * swallowed, leaving the fields as they were.
     */
    public void init() {
        try {
            if (view != null) {
                list = view.findViewById(R.id.list);
                swipe = view.findViewById(R.id.swipeContainer);
                hledat = view.findViewById(R.id.pole_hledat);
            }

        } catch (Exception es) {
        es.printStackTrace();}
    }

    /**
     * Looks the list up again rather than using the field, so it needs a view that contains the
     * list id.
     */
    public void setDescription(String descriptionView){

        if (view != null) {
            list = view.findViewById(R.id.list);
            list.setContentDescription(descriptionView);
        }

    }

    public void setOnListItemClickListener(RecyclerAdapter.ItemClickListener.OnItemClickListener function) {
        if (function == null) return;
        if (list == null) return;

        // Each call adds another touch listener rather than replacing the earlier one.
        list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, function));
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener function) {
        if (function == null) return;
        if (swipe == null) return;

        swipe.setOnRefreshListener(function);
    }

    public void setOnRefreshListener(Runnable runAkce) {
        if (runAkce == null) return;
        if (swipe == null) return;

        // SwipeRefreshLayout holds a single listener, so this replaces any listener set by the
        // other overload.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runAkce.run();
            }
        });
    }

    public RecyclerAdapter setAdapter(int layout_seznamu, List<RecyclerAdapter.DataModel> seznam) {
        RecyclerAdapter adapter = null;
        if (list != null) {
            adapter = RecyclerAdapter.setAdapter(list, layout_seznamu, seznam);
            // Search is wired only when an adapter was set and a search field exists; calling
            // setHledat afterwards does not rewire it.
            if (adapter != null && hledat != null) {Form.setHledatPole(hledat, list);}
        }
        return adapter;
    }

    public RecyclerAdapter getAdapter() {
        return (list != null) ? (RecyclerAdapter) list.getAdapter() : null;
    }
    //endregion

    //region gettery a settery
    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    public RecyclerView getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipe() {
        return swipe;
    }

    public EditText getHledat() {
        return hledat;
    }

    public void setHledat(EditText hledat) {
        this.hledat = hledat;
    }
    //endregion

}
