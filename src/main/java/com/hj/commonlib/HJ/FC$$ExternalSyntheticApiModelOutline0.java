/*
 * Builds a NotificationChannel from an id, display name and importance level in one static call.
 */
package com.hj.commonlib.HJ;

import android.app.NotificationChannel;

public final class FC$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
