/*
 * Shows user-facing messages on whatever Activity FC.getCurrentInstatnce reports: toasts,
 * snackbars anchored on FC.getCurrentView, a share bottom sheet for a file, and a styled info
 * dialog. Each method looks the Activity up on every call and does nothing, or falls back to a
 * toast, when none is available. Toasts, snackbars and dialogs are posted with runOnUiThread, so
 * callers may be on a background thread. ZprApp messages are routed by their code: with a code
 * they get a snackbar or a titled dialog that can open the message URL, and without one a plain
 * toast or dialog. Exceptions are printed and swallowed, not propagated.
 */
package com.hj.commonlib.HJ;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.hj.commonlib.R;

public class Alert {



    /**
     * Zobrazí ToastMessage
     *
     * @param text      Text k zobrazení
     */
    public static void toast(final String text) {
        try {

            // A null Activity silently drops the toast, and runOnUiThread lets this run from a
            // background thread.
            final Activity currentInstatnce = FC.getCurrentInstatnce();
            if (currentInstatnce != null) {
                currentInstatnce.runOnUiThread(() -> Toast.makeText(currentInstatnce, text, Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zobrazí ToastMessage
     *
     * @param zprApp      Text k zobrazení
     */
    public static void toast(ZprApp zprApp) {
        final Activity currentInstatnce = FC.getCurrentInstatnce();
        if (currentInstatnce != null) {
            // A non-empty code becomes a prefix. For example, code E12 with message Timeout gives
            // the snackbar text E12: Timeout, and the help action opens the URL only if one is
            // set. getKod and getUrl must not return null.
            if (!zprApp.getKod().isEmpty()) {
                // Snackbar.LENGTH_LONG is 0 in the Material library, so snackbar skips setDuration
                // and keeps its long default.
                snackbar(zprApp.getKod() + ": " + zprApp.getZprava(), Snackbar.LENGTH_LONG, currentInstatnce.getString(R.string.napoveda), view -> {
                    if (!zprApp.getUrl().isEmpty()) {
                        currentInstatnce.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(zprApp.getUrl())));
                    }
                });
            } else {
                toast(zprApp.getZprava());
            }
        }
    }


    /**
     * Zobrazí SnackBar notifikaci
     *
     * @param text        Text k zobrazení
     * @param delka       0, pokud default nebo číslo v ms
     * @param nazev_akce      název akce nebo blank pro nezobrazení
     * @param onClickListener      on click action nebo null
     */
    public static void snackbar(final String text, final int delka, final String nazev_akce, final View.OnClickListener onClickListener) {
        try {

            // The snackbar needs both an anchor view and an Activity. When either is missing, the
            // text is shown as a toast instead and the action is lost.
            final View currentView = FC.getCurrentView();
            final Activity currentInstatnce = FC.getCurrentInstatnce();

            if (currentView != null && currentInstatnce != null) {
                currentInstatnce.runOnUiThread(() -> {
                    // The length starts as LENGTH_LONG and only a positive delka overrides it.
                    // Zero and the negative constants such as LENGTH_SHORT keep the long default.
                    // An empty action label with a null listener, as the short overloads pass,
                    // leaves the snackbar without an action button.
                    final Snackbar snackbar = Snackbar.make(currentView, text, Snackbar.LENGTH_LONG);
                    snackbar.setAction(nazev_akce, onClickListener);

                    if (delka > 0) {
                        snackbar.setDuration(delka);
                    }
                    snackbar.show();
                });
            } else {
                toast(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void snackbar(final String text, final int delka) {
        snackbar(text, delka, "", null);
    }

    public static void snackbar(final String text) {
        snackbar(text, 0);
    }

    /**
     * Zobrazí dialog se seznamem možnosti sdílení a uložení a odešle sdílení
     */
    public static void sdilet(String emailTitle, String emailPredmet, String nazevSouboru, String cestaSouboru) {
        try {

            final Activity currentInstatnce = FC.getCurrentInstatnce();
            final String souborpath = cestaSouboru;

            // Nothing is shown unless an Activity exists and FC.je accepts the path. Unlike the
            // other methods, this one builds and shows the dialog on the calling thread without
            // runOnUiThread.
            if (currentInstatnce != null && FC.je(cestaSouboru)) {


                BottomSheetDialog dialog = new BottomSheetDialog(currentInstatnce, R.style.CustomBottomSheet);
                dialog.setContentView(R.layout.sdilet_dialog);

                Form.setText((TextView) dialog.findViewById(R.id.popis), FC.nazevSouboru(souborpath));

                Button button = dialog.findViewById(R.id.button_sdilet);
                if (button != null) {
                    button.setOnClickListener(v -> FC.otevritSdileni(currentInstatnce, emailTitle, emailPredmet, nazevSouboru, souborpath));
                }
                button = dialog.findViewById(R.id.button_otevrit);
                if (button != null) {
                    button.setOnClickListener(v -> FC.otevritSoubor(currentInstatnce, souborpath));
                }

                // The file is deleted through FC.souborVymazat whenever the sheet is dismissed,
                // whichever button was pressed, so the file only exists while the sheet is open.
                dialog.setOnDismissListener(dialog1 -> FC.souborVymazat(souborpath));

                dialog.show();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Zobrazí informační dialog s tlačítkem OK
     *
     * @param title       Text dialogu
     * @param desc        Popisek dialogu
     * @param object_name Titulek dialogu, pokud prázdný, odvodí se z textu
     * @param varVignette URL nápovědy nebo blank pro nezobrazení tlačítka nápovědy
     * @param onClickNO   akce po zavření dialogu - nebo null
     * @param delka       0, pokud default nebo délka v sec
     */
    public static void show(final String title, final String desc, String object_name, String varVignette, final Runnable onClickNO, final int delka) {
        try {

            final Activity currentInstatnce = FC.getCurrentInstatnce();
            final String kod = varVignette;

            if (currentInstatnce != null) {
                currentInstatnce.runOnUiThread(() -> {

                    Dialog dialog = new Dialog(currentInstatnce, R.style.CustomDialog);

                    dialog.setContentView(R.layout.alert_dialog);


                    // Without an explicit object_name, the title is derived from how the text
                    // begins, via getTextTitle.
                    dialog.setTitle(object_name.isEmpty() ? getTextTitle(title, null) : object_name);


                    //vycentruji nadpis
                    TextView dialogTitle = dialog.findViewById(android.R.id.title);
                    if (dialogTitle != null) {
                        dialogTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }

                    TextView dialogText = dialog.findViewById(R.id.infoText);
                    if (dialogText != null) {
                        dialogText.setText(title);
                    }

                    //popisová část
                    dialogText = dialog.findViewById(R.id.infoDesc);
                    if (dialogText != null) {
                        if (FC.je(desc)) {
                            dialogText.setText(desc);
                            dialogText.setVisibility(View.VISIBLE);
                        } else
                            dialogText.setVisibility(View.GONE);
                    }


                    //přidám button
                    Button button = dialog.findViewById(R.id.button_ok);
                    if (button != null) {
                        button.setOnClickListener(v -> dialog.dismiss());
                    }


                    // The callback is attached to dismissal rather than to the OK button, so it
                    // also runs on back press, on an outside tap and on the timed auto-dismiss.
                    if (onClickNO != null) dialog.setOnDismissListener(dialog1 -> onClickNO.run());

                    // varVignette must not be null here. An empty value leaves the help button
                    // untouched; a URL makes it visible and opens the URL in a viewer.
                    if (!kod.isEmpty()) {
                        final ImageButton buttonChyba = dialog.findViewById(R.id.button_help);
                        if (buttonChyba != null) {
                            buttonChyba.setOnClickListener(v -> buttonChyba.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(kod))));
                            buttonChyba.setVisibility(View.VISIBLE);
                        }
                    }


                    dialog.show();
                    if (delka > 0) {
                        // The Handler is created inside the runOnUiThread block, so it binds to
                        // the main looper. delka is in seconds, so 5 waits 5000 ms, and the
                        // isShowing check skips a dialog the user already closed.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, delka * 1000L);
                    }


                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(final String title, final String desc, final String object_name, final Runnable onClickNO, final int delka) {
        show(title, desc, object_name, "", onClickNO, delka);
    }

    public static void show(final String title, final String object_name) {
        show(title, "", object_name, "", null, 0);
    }

    public static void show(final String title) {
        show(title, "");
    }

    public static void show(final String title, final Runnable onClickNO) {
        show(title, "", "", "", onClickNO, 0);
    }

    public static void show(final String title, final String object_name, final Runnable onClickNO) {
        show(title, "", object_name, "", onClickNO, 0);
    }

    public static void show(ZprApp zprApp, final String object_name, final Runnable onClickNO) {
        // A message code replaces the caller's object_name as the title. The URL is always passed
        // as the help link, so the help button appears only when the URL is non-empty.
        if (!zprApp.getKod().isEmpty()) {
            show(zprApp.getZprava(), "", zprApp.getKod(), zprApp.getUrl(), onClickNO, 0);
        } else {
            show(zprApp.getZprava(), "", object_name, zprApp.getUrl(), onClickNO, 0);
        }
    }

    public static void show(ZprApp zprApp, final Runnable onClickNO) {
        show(zprApp, "", onClickNO);
    }


    public static void show(ZprApp zprApp, final String object_name) {
        show(zprApp, object_name, null);
    }

    public static void show(ZprApp zprApp) {
        show(zprApp, "", null);
    }

    /**
     * Picks a dialog title from how the text begins, ignoring case. Text that starts with the
     * localized error or warning title returns that title, text that starts with the literal pozor
     * returns the pozor title, and anything else returns title_local, or the generic alert title
     * when title_local is null. For example, Pozor, slabá baterie yields alert_title_pozor unless
     * an earlier prefix matched first. With no Activity it returns an empty string, and text must
     * not be null.
     */
    public static String getTextTitle(String text, String title_local) {
        final Activity currentInstatnce = FC.getCurrentInstatnce();
        if (currentInstatnce != null) {
            text = text.toLowerCase();
            //Chyba
            if (text.toLowerCase().indexOf(currentInstatnce.getString(R.string.alert_title_chyba).toLowerCase()) == 0)
                return currentInstatnce.getString(R.string.alert_title_chyba);
            else if (text.toLowerCase().indexOf(currentInstatnce.getString(R.string.alert_title_upozorneni).toLowerCase()) == 0)
                return currentInstatnce.getString(R.string.alert_title_upozorneni);
            else if (text.toLowerCase().indexOf("pozor") == 0)
                return currentInstatnce.getString(R.string.alert_title_pozor);
            else
                return title_local == null ? currentInstatnce.getString(R.string.alert_title) : title_local;
        } else return "";
    }

}
