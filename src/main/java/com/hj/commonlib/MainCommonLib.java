/*
 * Holds one Activity in a static field for library code to read; it is null until setInstance is
 * called.
 */
package com.hj.commonlib;

import android.app.Activity;

public class MainCommonLib {
    private static Activity instatnce = null;

    public static Activity getInstance() {
        return instatnce;
    }
    public static void setInstance(Activity newInstatnce) {
        instatnce = newInstatnce;
    }
    public static boolean isInstance() {
        return getInstance() != null;
    }


}
