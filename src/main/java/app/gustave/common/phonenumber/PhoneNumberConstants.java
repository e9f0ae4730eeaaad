/*
 * Holds the PhoneNumberUtil singleton used by the package's parser, formatter and registry.
 */
package app.gustave.common.phonenumber;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

class PhoneNumberConstants {

    static final PhoneNumberUtil PHONE_NUMBER_UTIL = PhoneNumberUtil.getInstance();

}
