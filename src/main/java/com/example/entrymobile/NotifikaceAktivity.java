/*
 * Dismisses the notification whose id arrives in the broadcast's "notifiID" extra, by passing it
 * to Notifikace.close.
 */
package com.example.entrymobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.entrymobile.HJ.Notifikace;

public class NotifikaceAktivity extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra yields -1, so no notification is closed.
            int extraNotifiID = intent.getIntExtra("notifiID", -1);
            if (extraNotifiID > -1)
                Notifikace.close(context, extraNotifiID);  // Pro kliknuté oznámení ho s notifikace smaže

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
