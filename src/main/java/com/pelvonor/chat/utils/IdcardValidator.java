/*
 * Validates resident ID numbers by trimming the input and sending it by length to a 15- or
 * 18-character check; empty input or any other length gives false. Both checks share the digit,
 * province-list and strict date helpers, and the 18-character check adds the weighted check
 * character.
 */
package com.pelvonor.chat.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks mainland China resident ID numbers: the 18-digit form (region, birth date, sequence and
 * the ISO 7064 MOD 11-2 check character) and the old 15-digit form (region, 6-digit birth date,
 * sequence).
 */
public class IdcardValidator {

    /**
     * Weights for the first 17 digits; the weighted sum mod 11 indexes CHECK_CODES, so a sum of 22
     * gives index 0 and check character '1'.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Province codes (the first two digits) in use.
     */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * True for a valid 15- or 18-character ID number (a trailing x is taken as X).
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        if (TextUtils.isEmpty(idcard)) {
            return false;
        }
        String id = idcard.trim();
        if (id.length() == 15) {
            return isValidate15Idcard(id);
        }
        if (id.length() == 18) {
            return isValidate18Idcard(id);
        }
        return false;
    }

    private static boolean isValidate18Idcard(String id) {
        String body = id.substring(0, 17);
        if (!isDigits(body)) {
            return false;
        }
        // Wrapping the two digits in commas means only a whole list entry can match, never a piece
        // of two neighbouring entries.
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            return false;
        }
        // Characters 6 to 13 hold the birth date as yyyyMMdd.
        if (!isValidDate(id.substring(6, 14), "yyyyMMdd")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        char expected = CHECK_CODES[sum % 11];
        // Upper-casing the last character lets a lower-case x pass as X.
        return Character.toUpperCase(id.charAt(17)) == expected;
    }

    private static boolean isValidate15Idcard(String id) {
        if (!isDigits(id)) {
            return false;
        }
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            return false;
        }
        // The old form has a two-digit birth year, which is read as 19xx.
        return isValidDate("19" + id.substring(6, 12), "yyyyMMdd");
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects a day such as February 30 instead of rolling it into March.
        format.setLenient(false);
        try {
            Date d = format.parse(date);
            // The date must not lie in the future, and its year must be 1900 or later.
            return d != null && d.getTime() <= System.currentTimeMillis() && Integer.parseInt(date.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
