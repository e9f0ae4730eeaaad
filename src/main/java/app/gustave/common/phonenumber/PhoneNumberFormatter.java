/*
 * Formats parsed numbers as text. stringify produces E.164: a plus sign, the country code and the
 * national digits with no spaces. formatLocally produces the form dialled from the given region.
 */
package app.gustave.common.phonenumber;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import static app.gustave.common.phonenumber.PhoneNumberConstants.PHONE_NUMBER_UTIL;

public class PhoneNumberFormatter {

    public String stringify(PhoneNumber phoneNumber) {
        return PHONE_NUMBER_UTIL.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public String formatLocally(PhoneNumber phoneNumber, String region) {
        return PHONE_NUMBER_UTIL.formatOutOfCountryCallingNumber(phoneNumber, region);
    }
}
