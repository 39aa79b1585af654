package com.hj.commonlib.HJ;

import android.content.Context;
import android.os.Handler;

/**
 * Automatické odhlášení uživatele po nastavené době nečinnosti.
 * Každé volání startLogoutTimer spustí odpočet znovu (např. při každé interakci uživatele);
 * když doba uplyne bez dalšího volání, zavolá se LogOutListener.doLogout na hlavním vlákně.
 */
public class AutoOdhlaseni {

    public interface LogOutListener {
        void doLogout();
    }

    private static Handler handler = null;
    private static Runnable odhlaseni = null;

    /**
     * @param time     - doba nečinnosti v milisekundách
     * @param context  - kontext aplikace (hlavní vlákno)
     * @param listener - co se provede po uplynutí doby
     */
    public static synchronized void startLogoutTimer(long time, Context context, final LogOutListener listener) {
        if (handler == null || handler.getLooper() != context.getMainLooper())
            handler = new Handler(context.getMainLooper());
        // předchozí odpočet se zruší, doba běží znovu od teď
        if (odhlaseni != null)
            handler.removeCallbacks(odhlaseni);
        odhlaseni = new Runnable() {
            @Override
            public void run() {
                odhlaseni = null;
                if (listener != null)
                    listener.doLogout();
            }
        };
        handler.postDelayed(odhlaseni, time);
    }
}
