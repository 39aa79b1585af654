package com.hj.commonlib.HJ;

/**
 * Barvy řad grafů: paleta dobře rozlišitelných barev, vybíraná podle pořadí řady
 * (za koncem palety se barvy opakují od začátku).
 */
public class GenColor {

    private static final int[] PALETA = {
            0xFF1E88E5, // modrá
            0xFFFB8C00, // oranžová
            0xFF43A047, // zelená
            0xFFE53935, // červená
            0xFF8E24AA, // fialová
            0xFF6D4C41, // hnědá
            0xFFD81B60, // růžová
            0xFF00ACC1, // tyrkysová
            0xFFC0CA33, // olivová
            0xFF546E7A  // šedomodrá
    };

    /**
     * @param pozice - pořadí řady grafu (0, 1, 2...)
     * @return barva ARGB
     */
    public int getPaleta(int pozice) {
        return PALETA[Math.abs(pozice % PALETA.length)];
    }
}
