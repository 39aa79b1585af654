/*
 * Polls the server for pending notification events and turns them into Android notifications.
 * getNotifyActivity builds the two PendingIntents: one opens MainActivity with the event data, the
 * other sends a close broadcast. odeslatNotifikaci uses both as actions, creates a channel for the
 * type, and posts the notification under the caller's id. isNotifikace, close and closeAll inspect
 * or cancel the app's active notifications by id. NotifikaceModel is the per-type record shared
 * through NotifikaceAlarm's static map.
 */
package com.example.entrymobile.HJ;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.NotifikaceAktivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;

import java.util.ArrayList;

/**
 * Instance methods use the context given to the constructor; the static helpers take it as a
 * parameter, so they can be called without an instance.
 */
public class Notifikace {
    private Context context;
    /**
     * Extra names used by getNotifyActivity. The open intent carries all four extras; the close
     * intent carries only notifiID.
     */
    public static final String notifiIDReg = "notifiIDReg";
    public static final String notifiID = "notifiID";
    public static final String notifiIDTyp = "notifiIDTyp";
    public static final String notifiKey = "notifiKey";
    /**
     * Prefix of the channel id; odeslatNotifikaci appends the numeric type, so type 140 uses
     * channel notifikace_entry_140.
     */
    public static final String notifiKategoriePref = "notifikace_entry_";
    /**
     * Prefix joined with the type by NotifikaceAlarm to look up a title by name, for example
     * nastav_oznameni_100.
     */
    public static final String notifiNazevPref = "nastav_oznameni_";

    public Notifikace(Context context) {
        this.context = context;
    }

    //vyvola pendintent activita pro notifikaci
    public static PendingIntent getNotifyActivity(Context context, String idreg, int notifyid, int idtyp, boolean open, String idKlic) {
        // Either branch assigns the result; open chooses between the MainActivity intent and the
        // close broadcast.
        PendingIntent pIntent;
        if (open) {
            Intent activityIntent = new Intent(context, MainActivity.class);
            // With SINGLE_TOP, a MainActivity already at the top of the task receives the intent
            // instead of a new instance being started.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent.putExtra(notifiIDReg, idreg);
            activityIntent.putExtra(notifiID, notifyid);
            activityIntent.putExtra(notifiIDTyp, idtyp);
            activityIntent.putExtra(notifiKey, idKlic);
            // The request code is the clock cast to int, so successive calls normally get
            // different codes. A later notification then gets its own PendingIntent instead of
            // overwriting the extras of an earlier one.
            pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            Intent activityIntent2 = new Intent(context, NotifikaceAktivity.class);
            activityIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activityIntent2.putExtra(notifiID, notifyid);
            // NotifikaceAktivity is a broadcast receiver, so the close action is a broadcast to it;
            // the activity flags set above do not apply to a broadcast.
            pIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), activityIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return pIntent;
    }

    public PendingIntent getNotifyActivity(String idreg, int notifyid, int idtyp, boolean open, String idKlic) {
        // Same as the static version, using the stored context.
        return getNotifyActivity(context, idreg, notifyid, idtyp, open, idKlic);
    }

    //kontrola zda je notifikace vytažena
    public static boolean isNotifikace(Context context, int notifiId) {
        // Returns true only when an active notification of this app has exactly this id. Tags are
        // not compared, and any exception while reading the active list gives false.
        try {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                for (StatusBarNotification notification : mgr.getActiveNotifications()) {
                    if (notification.getId() == notifiId) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //uzavření notifikací
    public static void close(Context context, int notifiId) {
        // Cancels the notification with this id; a missing id is a no-op for the manager, and
        // exceptions are printed and swallowed.
        try {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                mgr.cancel(notifiId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //uzavřít všechny notifikace
    public static void closeAll(Context context, ArrayList<Integer> listNotifyId) {
        // listNotifyId lists the ids to keep, and every other active notification is cancelled.
        // For example, active ids 3, 5 and 7 with list [5] cancel 3 and 7; an empty list cancels
        // all of them.
        try {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                for (StatusBarNotification notification : mgr.getActiveNotifications()) {
                    boolean cancel = true;
                    for (Integer notifiId : listNotifyId) {
                        // The Integer from the list is unboxed, so ids are compared by value, not
                        // by reference.
                        if (notifiId == notification.getId()) {
                            cancel = false;
                            break;
                        }
                    }
                    if (cancel) {
                        mgr.cancel(notification.getId());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //vytvoření kategorie notifikace
    public static void vytvoritKategoriiNotifikace(Context context, String notifikaceKanal, String nazevNotifikace) {
        NotificationManager notificationManager;
        // Channels exist only from API 26; on older systems this method does nothing. Calling it
        // again for an existing channel id does not reset the importance the user has chosen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //O= 26 API
            int priorita = android.app.NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notifikaceKanal, nazevNotifikace, priorita);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    //odeslání notifikace
    //notifiId: číslo notifikace
    //notifiTyp: typ notifikace
    //notifiTitulek: titulek
    //notifiText: text
    //notifiIdKlic: idklíč v databázi
    public void odeslatNotifikaci(String idreg, int notifyid, int notifiTyp, String notifiTitulek, String notifiText, String notifiIdKlic) {

        // The channel id depends only on the type, so all notifications of one type share a
        // channel and its sound and vibration settings.
        String idKanal = notifiKategoriePref + notifiTyp;

        Spannable titulekNotifikace = new SpannableString(notifiTitulek);
        // The bold span covers the whole title, so notifiTitulek must not be null.
        titulekNotifikace.setSpan(new StyleSpan(Typeface.BOLD), 0, notifiTitulek.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same open intent serves both the notification tap and the show action. The close
        // action is the broadcast variant.
        PendingIntent notifyPendingIntent = getNotifyActivity(idreg, notifyid, notifiTyp, true, notifiIdKlic);
        PendingIntent killPendingIntent = getNotifyActivity(idreg, notifyid, notifiTyp, false, notifiIdKlic);
        // The channel id given to the builder must match the channel created further below, or API
        // 26+ will not show the notification. setPriority and setLights only take effect on
        // systems without channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, idKanal)
                .setSmallIcon(R.drawable.ic_entry_kytka_t1)
                .setContentTitle(titulekNotifikace)
                .setAutoCancel(true)
                .setContentText(notifiText)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notifiText))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLights(Color.RED, 3000, 3000)
                .addAction(R.drawable.ic_otevrit, context.getString(R.string.zobrazit), notifyPendingIntent)
                .addAction(R.drawable.ic_zavrit, context.getString(R.string.zavrit), killPendingIntent)
                .setContentIntent(notifyPendingIntent);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //API < 26 nemá kanály, zvuk a vibrace se nastavují přímo v notifikaci
            //pro vyšší API se definuji v kanálu
            //urceni zvuku notifikace nastaveni v parametrech aplikace nebo bere výchozí
            String zvukPrefName = Entry.getPref(Entry.getSharePref(context), "oznameni_vyzvaneci_ton", "");
            Uri zvukNotifikace = FC.je(zvukPrefName)
                    ? Uri.parse(zvukPrefName) : Settings.System.DEFAULT_NOTIFICATION_URI;
            //nastaveni zvuku
            builder.setSound(zvukNotifikace);
            //nastaveni zda vibrovat pri zobrazeni notifikace - podle toho, zda je zvolena moznost vibrovat - podle predvoleb
            if (Entry.getPrefBollean(Entry.getSharePref(context), "oznameni_vibrace", true)) {
                // Standard vibrate pattern of alternating off and on durations in milliseconds:
                // wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
                long[] pattern = {1000, 1000, 1000, 1000, 1000};
                builder.setVibrate(pattern);
            }
        }

        //Vytvori nebo zjisti kategorii notifikace
        vytvoritKategoriiNotifikace(context, idKanal, notifiTitulek);
        //vytazeni notifikace
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyid, builder.build());
    }

    /**
     * idNastaveni is the boolean preference key that enables the type, and idKlic is a second
     * identifier per type. povoleno stays false until NotifikaceAlarm.povoleniNotifikace copies
     * the preference into it.
     */
    public static class NotifikaceModel {
        private String idNastaveni;
        private String idKlic;
        private boolean povoleno = false;

        public NotifikaceModel(String idNastaveni, String idKlic) {
            this.idNastaveni = idNastaveni;
            this.idKlic = idKlic;
        }

        public String getIdNastaveni() {
            return idNastaveni;
        }

        public void setIdNastaveni(String idNastaveni) {
            this.idNastaveni = idNastaveni;
        }

        public String getIdKlic() {
            return idKlic;
        }

        public void setIdKlic(String idKlic) {
            this.idKlic = idKlic;
        }

        public boolean isPovoleno() {
            return povoleno;
        }

        public void setPovoleno(boolean povoleno) {
            this.povoleno = povoleno;
        }
    }

}
