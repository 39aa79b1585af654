package com.hj.commonlib.HJ;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Animace přechodu stránek ViewPageru
 */
public class PagerTransformer {

    /**
     * Odcházející i přicházející stránka se při posunu zmenšuje a zprůhledňuje,
     * stránka uprostřed je v plné velikosti.
     */
    public static class Zoom implements ViewPager.PageTransformer {
        private static final float MIN_MERITKO = 0.85f;
        private static final float MIN_PRUHLEDNOST = 0.5f;

        @Override
        public void transformPage(View stranka, float pozice) {
            if (pozice < -1 || pozice > 1) {
                // stránka mimo obrazovku
                stranka.setAlpha(0f);
                return;
            }
            float meritko = Math.max(MIN_MERITKO, 1 - Math.abs(pozice));
            float okrajSvisle = stranka.getHeight() * (1 - meritko) / 2;
            float okrajVodorovne = stranka.getWidth() * (1 - meritko) / 2;
            // zmenšená stránka se přitáhne ke středu
            stranka.setTranslationX(pozice < 0 ? okrajVodorovne - okrajSvisle / 2 : -okrajVodorovne + okrajSvisle / 2);
            stranka.setScaleX(meritko);
            stranka.setScaleY(meritko);
            stranka.setAlpha(MIN_PRUHLEDNOST + (meritko - MIN_MERITKO) / (1 - MIN_MERITKO) * (1 - MIN_PRUHLEDNOST));
        }
    }
}
