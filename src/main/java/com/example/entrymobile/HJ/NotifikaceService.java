/*
 * JobIntentService that runs one NotifikaceAlarm polling pass on a background thread for each
 * queued intent; the intent's content is not read.
 */
package com.example.entrymobile.HJ;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class NotifikaceService extends JobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        // All callers share job id 1.
        enqueueWork(context, NotifikaceService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        new NotifikaceAlarm(getApplicationContext()).run();
    }

}
