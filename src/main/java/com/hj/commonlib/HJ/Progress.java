/*
 * Shows a busy indicator as a modal dialog that cannot be cancelled. The dialog has an animated
 * image, optional text, a 0–100 progress bar and an optional stop button. When a
 * SwipeRefreshLayout is attached, its refresh spinner can be used instead. init builds the dialog
 * once per instance, zobrazit and stav show it, and ukoncit hides both the dialog and the swipe
 * spinner and drops the stop callback. While the swipe spinner is refreshing, zobrazit and stav
 * return early, so only one indicator is visible. The stop button asks for confirmation through
 * Confirm; on yes it calls ProgressOnStop with the dialog and then ukoncit.
 */
package com.hj.commonlib.HJ;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hj.commonlib.R;

public class Progress {
    private Context context = null;
    private Dialog dialog = null;
    private final ImageView animaceView = null;
    private AnimationDrawable animace = null;
    private TextView textView = null;
    private ProgressBar progressBar = null;
    private SwipeRefreshLayout swipeLayout = null;
    /**
     * When true and a swipe layout is set, zobrazit starts the swipe spinner, which then blocks
     * the dialog.
     */
    private boolean swipeOne = false;
    /**
     * Set only when zobrazit opens a hidden dialog and cleared by ukoncit; stav shows the stop
     * button only while it is non-null.
     */
    private ProgressOnStop onStop = null;
    private Button buttPrerusit = null;
    /**
     * Kept so that ukoncit can close a confirmation that is still open.
     */
    private Confirm confirmPrerusit = null;


    public Progress() {
        // init needs the context to build the dialog, so the context is set first.
        setContext(FC.getCurrentInstatnce());
        init();
    }

    public Progress(Context context) {
        setContext(context);
        init();
    }

    public Progress(Context context, String text) {
        setContext(context);
        init();
        // Only the label is set here and its visibility is left alone; a later zobrazit() reuses
        // this text.
        if (textView!=null) textView.setText(text);
    }

    public boolean isSwipeOne() {
        return swipeOne;
    }

    public void setSwipeOne(boolean swipeOne) {
        this.swipeOne = swipeOne;
    }
    private void init(){
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        ImageView view = (ImageView) dialog.findViewById(R.id.nacitani);
        // The background of the nacitani image must be an AnimationDrawable, or this cast throws.
        animace = (AnimationDrawable) view.getBackground();
        textView = (TextView) dialog.findViewById(R.id.text);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        // Determinate from 0 to 100, and hidden until stav first sets a value.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        buttPrerusit = (Button) dialog.findViewById(R.id.buttonPrerusit);
        buttPrerusit.setVisibility(View.GONE);

        buttPrerusit.setOnClickListener(v->{
            confirmPrerusit = new Confirm(context);
            confirmPrerusit.yesClick(v1->{
                // Checked again because the confirmation may be answered after the dialog has
                // already closed; in that case nothing happens.
                if (zobrazeno()){
                    if (onStop!=null) onStop.onStop(dialog);
                    ukoncit();
                }
            });
            confirmPrerusit.show(context.getString(R.string.opravdu_ukoncit));
        });
        // Every dismissal stops the animation, whether it comes through ukoncit or from somewhere
        // else.
        dialog.setOnDismissListener(userInterface -> animace.stop());


    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSwipeLayout(SwipeRefreshLayout swipeLayout){
        this.swipeLayout = swipeLayout;
    }
    public void setSwipeLayout(SwipeRefreshLayout swipeLayout, boolean swipeOne){
        this.swipeLayout = swipeLayout;
        this.swipeOne = swipeOne;
    }

    public Boolean isSwipeZobrazen(){
        return swipeLayout!=null && swipeLayout.isRefreshing();
    }

    public void zobrazit(String text, ProgressOnStop pOnStop){
        if (swipeOne){ //podporovat jen jeden typ progress
            if (swipeLayout!=null && !isSwipeZobrazen())  swipeLayout.setRefreshing(true);
        }
        // Example: with swipeOne true and a layout set, the spinner has just been switched on, so
        // this returns before the dialog is touched.
        if (isSwipeZobrazen()) return;

        // The label shows only when FC.je(text) is true; otherwise it is hidden.
        if (FC.je(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
        else {
            textView.setVisibility(View.GONE);
        }
        // While the dialog is already showing, only the text changes, and a new pOnStop is
        // ignored.
        if (dialog.isShowing() == false) {
            this.onStop = pOnStop;
            buttPrerusit.setVisibility(pOnStop!=null ? View.VISIBLE : View.GONE);
            dialog.show();
            animace.start();
        }
    }

    public void zobrazit(String text){
        zobrazit(text, null);
    }

    public void zobrazit(){
        // Shows the dialog again with the current label text, such as the text given to the
        // constructor.
        if (textView!=null) zobrazit(textView.getText().toString(), null);
    }

    public void stav(String text, int proc) {
        try {
            if (isSwipeZobrazen()) return;
            // Only proc 0 opens a hidden dialog; stav(t, 50) on a hidden dialog moves the bar
            // without showing it.
            if (proc==0 && dialog.isShowing() == false) {
                if (onStop!=null) buttPrerusit.setVisibility(View.VISIBLE);
                dialog.show();
                animace.start();
            }
            if (progressBar != null) {
                if (progressBar.getVisibility() != View.VISIBLE) progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(proc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean zobrazeno(){
        if (dialog!=null) return dialog.isShowing();
        else return false;
    }

    public void ukoncit(){
        try {
            // The swipe spinner is stopped before the dialog, so both indicators are cleared in
            // one call.
            if (isSwipeZobrazen()) swipeLayout.setRefreshing(false);
            if(dialog.isShowing()) dialog.dismiss();
            if (confirmPrerusit!=null){
                confirmPrerusit.close();
                confirmPrerusit = null;
            }
            if (onStop!=null) onStop = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ProgressOnStop{
        void onStop(Dialog dialog);
    }
}
