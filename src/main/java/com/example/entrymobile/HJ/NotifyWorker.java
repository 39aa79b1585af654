/*
 * WorkManager worker that starts a notification pass if the last one is older than the configured
 * interval plus a minute, then schedules the alarm again. When no notification type is enabled, it
 * cancels the unique work instead.
 */
package com.example.entrymobile.HJ;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotifyWorker extends Worker {

    private Context context;

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Long lastAlarm = Entry.getPrefLong(Entry.getSharePref(this.context), "alarm_start", 0l);
        Long timeNow = System.currentTimeMillis() / 1000;
        // Interval in seconds: the preference in minutes times 60, plus 60. The default of 5 gives
        // 360, so a pass runs only when alarm_start is more than 360 seconds in the past.
        int repeat = Entry.getPrefInt(Entry.getSharePref(getApplicationContext()), "oznameni_interval", 5) * 60 + 60;
        // A pass that ran recently, for example one started by the alarm itself, makes this call
        // return without doing anything.
        if (lastAlarm < (timeNow - repeat)) {
            // povoleno v nastaveni
            if (NotifikaceAlarm.povoleniNotifikace(Entry.getSharePref(this.context))) {
                new NotifikaceAlarm(this.context).run();
                new Notifikace(this.context);
                Log.e("NotifyWorker", "pustil alarm!!!");
                Alarm notifAlarm = new Alarm();
                notifAlarm.setAlarm(this.context);
                notifAlarm.setRepeat(this.context, Alarm.IDReqService);
            } else {
                // Cancels the unique work ENTRYMobileNotify, so the worker stops being scheduled
                // while every type is disabled.
                WorkManager manager = WorkManager.getInstance(this.context);
                if (manager != null) {
                    manager.cancelUniqueWork("ENTRYMobileNotify");
                    Log.e("NotifyWorker", "akce zrušena");
                }
            }
        }
        // Success is reported on every path, including when the pass was skipped.
        return Result.success();
    }
}
