package com.example.entrymobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The program's start for a person: the stand-in EMS server and MainActivity under Robolectric;
 * prints what the first screen shows (README: the start command). Not part of the test run.
 */
public class Spusteni extends Aplikace {
    @Test
    public void prvniObrazovka() {
        System.out.println("EMS stand-in server: https://127.0.0.1:" + server.port());
        System.out.println("Obrazovka: " + aktivita.getSupportActionBar().getTitle());
        vypsat(aktivita.findViewById(R.id.nav_host_fragment));
    }

    private static void vypsat(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString(), napoveda = t.getHint() == null ? "" : t.getHint().toString();
            if (!text.isEmpty() || !napoveda.isEmpty())
                System.out.println("  " + v.getClass().getSimpleName() + ": " + (text.isEmpty() ? "[" + napoveda + "]" : text));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) vypsat(((ViewGroup) v).getChildAt(i));
    }
}
