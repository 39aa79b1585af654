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
        return new Configuration.Builder().build();
    }
}
