/*
 * Keeps a repeating alarm that enqueues NotifikaceService work whenever the device has a network
 * connection. Boot, locked-boot and package-replaced broadcasts call setRepeat. setRepeat
 * schedules an inexact repeating IDAction broadcast that carries the interval in minutes, taken
 * from the "oznameni_interval" preference (default 5). Each alarm broadcast checks isOnline,
 * enqueues the service, and re-registers the alarm when the preference no longer matches the
 * interval it carries, so a changed setting applies from the next firing. setAlarm and cancelAlarm
 * only enable or disable this receiver component in the package manager.
 */
package com.example.entrymobile.HJ;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * Alarmové hlášení pro kontrolu novinek ozámení
 */
public class Alarm extends BroadcastReceiver {
    /**
     * Action string that setRepeat puts on the alarm intent and that onReceive matches to
     * recognise an alarm firing.
     */
    public static final String IDAction="com.example.entrymobile.alarm";
    /**
     * Request code of the alarm PendingIntent; reusing it with FLAG_UPDATE_CURRENT updates the
     * same PendingIntent, so AlarmManager replaces the earlier alarm instead of adding a second
     * one.
     */
    public static final int IDReqService=123456789;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("Alarm.BroadcastReceiver","onReceive: "+ action );

        if(action!=null){
            if(action.equals(Intent.ACTION_BOOT_COMPLETED)
                    ||action.equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)
                    ||action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)
            ){
                Log.e("Alarm.BroadcastReceiver","spusteni servisu!!!");
                setRepeat(context, IDReqService);
            } else if(action.equals(IDAction)){
                // Without a connection the service is skipped for this firing, but the interval
                // check below still runs.
                if(isOnline(context)){
                    Log.e("Alarm.BroadcastReceiver","Alarm!!!");
                    Intent serviceIntent = new Intent(context,NotifikaceService.class);
                    NotifikaceService.enqueueWork(context,serviceIntent);
                }

                SharedPreferences sharePref= Entry.getSharePref(context);
                // Example: the alarm was registered with interval 5 and the user changes the
                // preference to 15, so the extra 5 differs from 15 and setRepeat re-registers with
                // 15; a missing extra reads as 0.
                if(sharePref!=null&&intent.getIntExtra("interval",0)!= Entry.getPrefInt(sharePref,"oznameni_interval",5)){
                    Log.e("Alarm.BroadcastReceiver","zmena intervalu!!!");
                    setRepeat(context, IDReqService);
                }
            }
        }
    }

    /**
     * Spuštění opakování alarmu
     */
    public void setRepeat(Context context, int idReqService){
        Log.e("AlarmService", "Alarm.BroadcastReceiver: Registrace repeater");

        // Interval in minutes; it is converted below to milliseconds, so 5 becomes 5*60*1000 =
        // 300000 ms.
        int interval= Entry.getPrefInt(Entry.getSharePref(context),"oznameni_interval",5);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        intent.setAction(IDAction);
        intent.putExtra("interval",interval);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                idReqService,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );

        // The first trigger is the current elapsed time, so registering fires almost at once; the
        // system may shift inexact repeats, and ELAPSED_REALTIME_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                interval*60*1000, //každých [interval] min
                pendingIntent
        );
    }

    /**
     * Nastavení launcheru pro spuštění alarmu
     */
    public void setAlarm(Context context){
        ComponentName receiver = new ComponentName(context, Alarm.class);
        PackageManager pm = context.getPackageManager();
        // Enabling the component does not schedule anything by itself; the alarm exists only after
        // setRepeat.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Log.e("AlarmService", "Alarm.BroadcastReceiver: Registrace nastavena ");
    }

    /**
     * Zastavení alarmu
     */
    public void cancelAlarm(Context context) {
        Log.e("Alarm.BroadcastReceiver","Ukonceni");
        ComponentName receiver = new ComponentName(context, Alarm.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Zjištění probíhajícího připojení
     */
    public boolean isOnline(Context context) {
        if(context==null)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // On API 29 and later only a cellular, Wi-Fi or Ethernet transport on the active
            // network counts as online, and any other transport or missing capabilities returns
            // false.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }else{

                @SuppressWarnings("deprecation")
                NetworkInfo activeNetwork = null;
                // Older API path: any exception from the deprecated NetworkInfo lookup is ignored,
                // and the method falls through to false.
                try {
                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Log.e("NETSTATE","TRUE");
                        return true;
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }


}
