package com.selvezo.android.app.util;

public class CountFormatter {
    private final static char[] suffixes = { 'k', 'm', 'b', 't' }; // Unit suffixes

    /**
     * Drops the last three digits, so each call scales by 1000 and one decimal remains: 1234 gives
     * 1.2 and 15678 gives 15.6, with the suffix chosen by order.
     */
    private static String formatScaled(double value, int order) {
        value = ((long)value / 100) / 10.0;
        boolean decimal =(value*10 % 10 == 0); // true if the decimal part is equal to 0 (then it's trimmed anyway)

        return (value < 1000 ? // truncate the number when it gets too large,
                // and make sure the precision remains 3 chars
                ((value > 99.9 || decimal || (!decimal && value > 9.99) ?
                (int) value * 10 / 10 : value+"" ) + ""+suffixes[order])
                : formatScaled(value, order+1));
    }

    /**
     * Counts up to 999 print as they are; anything larger gets a k, m, b or t suffix.
     */
    public static String format(int count)
    {
        if (count > 999)
             return formatScaled(count, 0);
        else
            return String.valueOf(count);
    }
}
