/*
 * Wraps an Android Dialog built from a layout resource into a reusable confirmation box with yes,
 * no, close, print and help buttons, an optional image, two optional input forms and a switch.
 * Both constructors call create(), which inflates the layout, hides the optional parts and makes
 * yes, no and close dismiss the dialog. Callers then adjust text, listeners and visibility through
 * the setters and getters before calling a show method. Each show method sets the title and
 * message on the same Dialog, so one instance can be shown repeatedly.
 */
package com.hj.commonlib.HJ;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.hj.commonlib.R;

public class Confirm {
    private final Context context;
    private Dialog dialog;
    private TextView text;
    private LinearLayout form;
    private AutoCompleteTextView formPole;
    private TextView formPolePopis;
    private LinearLayout form2;
    private Switch cSwitch;
    private TextView formPolePopis2;
    private AutoCompleteTextView formPole2;
    private Button buttYes;
    private Button buttNo;
    private Button buttPrint;
    private Button buttClose;
    private ImageButton buttHelp;
    private String title="INFO";
    private String msg="";
    /**
     * A layout passed to the other constructor must contain confirmText, confirmYes, confirmNo and
     * confirmClose, since create() uses them without null checks.
     */
    private int contentView = R.layout.confirm;
    private Boolean noTitle = false;
    private ImageView image;
    /**
     * Read at dismissal time, not at registration, so it may be set after create().
     */
    private Runnable onDismiss=null;

    public Confirm(Context context) {
        this.context = context;
        create();
    }
    public Confirm(Context context, int view, Boolean noTitle) {
        this.context = context;
        contentView = view;
        this.noTitle = noTitle;
        create();
    }
    public void create() {
        dialog = new Dialog(context);
        // Back presses and outside taps do not close it; closing is left to the buttons and
        // close().
        dialog.setCancelable(false);
        dialog.setTitle(title);
        if(noTitle){
            // requestWindowFeature has to run before setContentView, which is why this branch
            // comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else {
            // The platform title view may be absent, hence the null check before centring it.
            TextView m = dialog.findViewById(android.R.id.title);
            if(m!=null){
                m.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(dialog1 -> {
            if (this.onDismiss!=null) {
                this.onDismiss.run();
            }
        });
        // Optional views are hidden when present. If the layout lacks one, its field stays null,
        // and methods such as setImageSrc or switchText then throw NullPointerException.
        image = dialog.findViewById(R.id.confirmImage);
        if(image!=null) {
            image.setVisibility(View.GONE);
        }
        text = dialog.findViewById(R.id.confirmText);
        text.setText(msg);
        buttYes = dialog.findViewById(R.id.confirmYes);
        // These default listeners only dismiss. yesClick, noClick and closeClick replace them, so
        // a custom listener must call close() itself if the dialog should go away.
        buttYes.setOnClickListener(v -> dialog.dismiss());
        buttNo = dialog.findViewById(R.id.confirmNo);
        buttNo.setOnClickListener(v -> dialog.dismiss());
        buttClose = dialog.findViewById(R.id.confirmClose);
        buttClose.setVisibility(View.GONE);
        buttClose.setOnClickListener(v -> dialog.dismiss());
        // The print button keeps its layout visibility and gets no default listener.
        buttPrint = dialog.findViewById(R.id.confirmPrint);
        buttHelp = dialog.findViewById(R.id.confirmHelp);
        if(buttHelp!=null) {
            buttHelp.setVisibility(View.GONE);
        }
        form = dialog.findViewById(R.id.form);
        if(form!=null) {
            form.setVisibility(View.GONE);
        }
        formPolePopis = dialog.findViewById(R.id.formPolePopis);
        formPole = dialog.findViewById(R.id.formPole);
        form2 = dialog.findViewById(R.id.form2);
        if(form2!=null) {
            form2.setVisibility(View.GONE);
        }
        formPolePopis2 = dialog.findViewById(R.id.formPolePopis2);
        formPole2 = dialog.findViewById(R.id.formPole2);
        cSwitch = dialog.findViewById(R.id.confirmSwitch);
        if(cSwitch!=null) {
            cSwitch.setVisibility(View.GONE);
        }
    }
    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss=onDismiss;
    }

    public void setImageSrc(int id) {
        image.setImageResource(id);
        image.setVisibility(View.VISIBLE);
    }
    public ImageView getImage(){
        return image;
    }

    public void switchText(String text) {
        cSwitch.setText(text);
    }

    public void yesClick(View.OnClickListener onClick) {
        buttYes.setOnClickListener(onClick);
    }

    public void noClick(View.OnClickListener onClick) {
        buttNo.setOnClickListener(onClick);
    }

    public void printClick(View.OnClickListener onClick) {
        buttPrint.setOnClickListener(onClick);
    }

    public void closeClick(View.OnClickListener onClick) {
        buttClose.setOnClickListener(onClick);
    }

    public void yesText(String text) {
        buttYes.setText(text);
    }

    public void noText(String text) {
        buttNo.setText(text);
    }

    public void printText(String text) {
        buttPrint.setText(text);
    }

    public void closeText(String text) {
        buttClose.setText(text);
    }

    public void show(String text, String title) {
        msg = text;
        this.title = title;
        dialog.setTitle(title);
        this.text.setText(text);
        dialog.show();
    }

    /**
     * Spans are kept in the text view, while msg stores only the plain string.
     */
    public void show(Spanned text, String title) {
        msg = text.toString();
        this.title = title;
        dialog.setTitle(title);
        this.text.setText(text);
        dialog.show();
    }

    /**
     * The title is the message code, or def when the code is empty. With a code, the help button
     * opens the message URL through ACTION_VIEW when one is present and is hidden otherwise.
     */
    public void show(ZprApp zprava, String def) {
        msg = zprava.getZprava();
        if(!zprava.getKod().isEmpty()) {
            title = zprava.getKod();
            if(buttHelp!=null) {
                if (!zprava.getUrl().isEmpty()) {
                    buttHelp.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(zprava.getUrl()));
                        buttHelp.getContext().startActivity(intent);
                    });
                    buttHelp.setVisibility(View.VISIBLE);
                }
                else{
                    buttHelp.setVisibility(View.GONE);
                }
            }
        }
        else{
            title = def;
        }
        dialog.setTitle(title);
        text.setText(msg);
        dialog.show();
    }
    public void show(String text) {
        show(text, "INFO");
    }

    /**
     * Does nothing when the dialog is not showing, so it may be called more than once.
     */
    public void close() {
        if(dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public TextView getTextView(){
        return text;
    }
    public LinearLayout getForm() {
        return form;
    }

    public AutoCompleteTextView getFormPole() {
        return formPole;
    }

    public TextView getFormPolePopis() {
        return formPolePopis;
    }

    public LinearLayout getForm2() {
        return form2;
    }

    public Switch getSwitch() {
        return cSwitch;
    }

    public AutoCompleteTextView getFormPole2() {
        return formPole2;
    }

    public TextView getFormPolePopis2() {
        return formPolePopis2;
    }

    public Button getButtYes() {
        return buttYes;
    }

    public Button getButtNo() {
        return buttNo;
    }

    public Button getButtClose() {
        return buttClose;
    }

    public Button getButtPrint() {
        return buttPrint;
    }

    public ImageButton getButtHelp() {
        return buttHelp;
    }
}
