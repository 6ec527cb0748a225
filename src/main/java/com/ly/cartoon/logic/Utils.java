package com.ly.cartoon.logic;

public class Utils {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String UNITS = "十百千";

    /** Writes a number as Chinese chapter numbers are written: 11 十一, 101 一百零一, 110 一百一十. */
    public static String toChinese(String number) {
        // Parsing drops leading zeros, so "007" becomes "7". A string that is not a number throws
        // NumberFormatException.
        String digits = String.valueOf(Integer.parseInt(number));
        if (digits.equals("0")) {
            return "零";
        }
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            // unit is this digit's power of ten. UNITS reaches only thousands, so input is limited
            // to four digits.
            int unit = digits.length() - 1 - i;
            if (d == 0) {
                // A run of zeros gives one 零, written only when a nonzero digit follows: 1001
                // gives 一千零一, and 1100 gives 一千一百.
                zero = true;
                continue;
            }
            if (zero) {
                sb.append('零');
                zero = false;
            }
            // ten to nineteen are written 十, 十一 ... without the leading 一
            if (d != 1 || unit != 1 || i != 0) {
                sb.append(DIGITS.charAt(d));
            }
            if (unit > 0) {
                sb.append(UNITS.charAt(unit - 1));
            }
        }
        return sb.toString();
    }
}
