/*
 * Checks that filtering with an empty search text, with no earlier filter, leaves both rows of the
 * adapter in place.
 */
package com.hj.commonlib.HJ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {

    @Test
    public void emptySearchBeforeAnyFilterKeepsTheRows() throws InterruptedException {
        List<RecyclerAdapter.DataModel> radky = new ArrayList<>();
        radky.add(new RecyclerAdapter.DataModel("a", "A"));
        radky.add(new RecyclerAdapter.DataModel("b", "B"));
        RecyclerAdapter adapter = new RecyclerAdapter(RuntimeEnvironment.getApplication(), 0, radky);
        // a letter typed and deleted again within the search delay: only the empty text is searched
        adapter.getFilter().filter("");
        // The search runs after a delay in real time, so the loop sleeps for 1.5 s in 20 ms steps
        // and runs the queued main-looper tasks each time, letting the result be delivered.
        for (long konec = System.currentTimeMillis() + 1500; System.currentTimeMillis() < konec; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
    }
}
