package com.example.entrymobile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Aplikace: dodá konfiguraci WorkManageru, který se tak inicializuje při prvním
 * WorkManager.getInstance (sestavení neslučuje manifesty knihoven, jejichž poskytovatel by ho
 * jinak inicializoval při startu).
 */
public class EntryAplikace extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Úlohy JobScheduleru až od 1000: úloha 1 patří NotifikaceService.
        return new Configuration.Builder().setJobSchedulerJobIdRange(1000, Integer.MAX_VALUE).build();
    }
}
