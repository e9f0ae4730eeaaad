/*
 * Parses phone number strings with libphonenumber. The public three-argument method tries the
 * default region first. It then tries each fallback region in the set's iteration order and
 * returns the first parse that is also a valid number.
 */
package app.gustave.common.phonenumber;

import com.google.common.collect.ImmutableSet;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Optional;

import static app.gustave.common.phonenumber.PhoneNumberConstants.PHONE_NUMBER_UTIL;

public class PhoneNumberParser {

    /**
     * Throws NumberParseException for unparseable input. The region only matters for numbers
     * written without a leading plus and country code.
     */
    public PhoneNumber parse(String phoneNumber, String defaultRegion)
            throws NumberParseException {
        return PHONE_NUMBER_UTIL.parse(phoneNumber, defaultRegion);
    }

    public Optional<PhoneNumber> parseValidPhoneNumber(
            String phoneNumber, String defaultRegion, ImmutableSet<String> fallbackRegions
    ) {
        var phoneNumberInDefaultRegion = parseValidPhoneNumber(phoneNumber, defaultRegion);
        if (phoneNumberInDefaultRegion.isPresent()) {
            return phoneNumberInDefaultRegion;
        }
        for (var fallbackRegion : fallbackRegions) {
            var fallbackRegionPhoneNumber = parseValidPhoneNumber(phoneNumber, fallbackRegion);
            if (fallbackRegionPhoneNumber.isPresent()) {
                return fallbackRegionPhoneNumber;
            }
        }
        return Optional.empty();
    }

    /**
     * A string that parses but fails isValidNumber is treated like a parse failure, so the caller
     * moves on to the next region.
     */
    private Optional<PhoneNumber> parseValidPhoneNumber(String phoneNumber, String region) {
        try {
            return Optional.of(parse(phoneNumber, region))
                    .filter(PHONE_NUMBER_UTIL::isValidNumber);
        } catch (NumberParseException e) {
            return Optional.empty();
        }
    }

}
