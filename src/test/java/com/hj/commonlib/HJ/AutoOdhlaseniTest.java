/*
 * Checks the idle logout timer on Robolectric's paused main looper. With a one-minute limit the
 * listener fires at 60 seconds of looper time. A repeated startLogoutTimer call restarts the
 * countdown rather than adding a second one.
 */
package com.hj.commonlib.HJ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.entrymobile.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoOdhlaseniTest {

    /**
     * A field, since the lambda cannot change a local variable.
     */
    private int odhlaseni = 0;

    @Test
    public void logoutAfterIdleTimeAndInteractionRestartsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EncryptedPreferenceManager.getDataStore(main).putString("auto_odhlaseni_time", "1");
        long cas = main.getEntry().getAutoOdhlaseni();
        AutoOdhlaseni.LogOutListener listener = () -> odhlaseni++;

        AutoOdhlaseni.startLogoutTimer(cas, main, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, odhlaseni);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, odhlaseni);

        // interakce uživatele odpočet spustí znovu od začátku
        AutoOdhlaseni.startLogoutTimer(cas, main, listener);
        // Restarting at 40 s leaves the full new minute to run, so at 80 s the count is still 1,
        // and it reaches 2 only 20 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        AutoOdhlaseni.startLogoutTimer(cas, main, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1, odhlaseni);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(2, odhlaseni);
    }
}
