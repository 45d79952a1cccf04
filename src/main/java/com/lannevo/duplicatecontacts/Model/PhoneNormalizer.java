/*
 * Wraps PhoneNumberUtils.formatNumberToE164 with the default locale's country as the region, and
 * falls back to the raw number, so callers always get a string to compare.
 */
package com.lannevo.duplicatecontacts.Model;

import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/**
 * Brings numbers to E.164 for the default locale's country, so "6502530000" and "+16502530000"
 * compare equal in the US.
 */
public class PhoneNormalizer {

    /**
     * A number that can't be placed is returned unchanged.
     */
    public static String normalize(String number) {
        String e164 = PhoneNumberUtils.formatNumberToE164(number, Locale.getDefault().getCountry());
        // Null from the library means the number could not be formatted for that region.
        if (e164 == null) {
            return number;
        }
        return e164;
    }
}
