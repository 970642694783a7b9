package com.beldano.sdk.util;

public class StringZipUtil {

    /**
     * Drops a zero fraction from an amount: "7.0" gives "7", "6.50" gives "6.5", "6.5" stays.
     */
    public static String checkPoint(String amount) {
        if (amount.indexOf('.') < 0) {
            return amount;
        }
        return amount.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
