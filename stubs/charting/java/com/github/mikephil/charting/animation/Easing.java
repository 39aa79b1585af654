// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting), kterou žádný registr nenabízí:
// průběhy animací grafu (animateX/animateY).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInQuad = t -> t * t;
    // rozběh s krátkým zhoupnutím pod nulu
    public static final EasingFunction EaseInBack = t -> t * t * (2.70158f * t - 1.70158f);

    private Easing() {
    }
}
