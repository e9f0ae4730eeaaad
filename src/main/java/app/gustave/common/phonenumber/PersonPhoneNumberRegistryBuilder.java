/*
 * Turns a person's raw phone number strings into a registry that answers "first home number" and
 * "first cell number" lookups. The builder parses each string with PhoneNumberParser and drops any
 * string that never becomes a valid number. The remaining numbers stay in input order inside an
 * inner PersonPhoneNumberRegistry. The registry classifies each number with the shared
 * PhoneNumberUtil and returns the first match as E.164 text through the builder's formatter.
 */
package app.gustave.common.phonenumber;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Optional;

import static app.gustave.common.phonenumber.PhoneNumberConstants.PHONE_NUMBER_UTIL;
import static com.google.common.collect.ImmutableList.toImmutableList;

public class PersonPhoneNumberRegistryBuilder {

    /**
     * VOIP is grouped with fixed lines, so findHomePhoneNumber can return a VOIP number.
     */
    private static final ImmutableSet<PhoneNumberUtil.PhoneNumberType> FIXED_PHONE_NUMBER_TYPES = ImmutableSet.of(
            PhoneNumberUtil.PhoneNumberType.FIXED_LINE,
            PhoneNumberUtil.PhoneNumberType.VOIP
    );

    private static final ImmutableSet<PhoneNumberUtil.PhoneNumberType> MOBILE_PHONE_NUMBER_TYPES = ImmutableSet.of(
            PhoneNumberUtil.PhoneNumberType.MOBILE
    );

    private final PhoneNumberParser phoneNumberParser;
    private final PhoneNumberFormatter phoneNumberFormatter;

    public PersonPhoneNumberRegistryBuilder(
            PhoneNumberParser phoneNumberParser,
            PhoneNumberFormatter phoneNumberFormatter
    ) {
        this.phoneNumberParser = phoneNumberParser;
        this.phoneNumberFormatter = phoneNumberFormatter;
    }

    public PersonPhoneNumberRegistry build(
            String defaultRegionCode,
            ImmutableList<String> phoneNumbers
    ) {
        return build(defaultRegionCode, ImmutableSet.of(), phoneNumbers);
    }

    public PersonPhoneNumberRegistry build(
            String defaultRegionCode,
            ImmutableSet<String> fallbackRegionsCodes,
            ImmutableList<String> phoneNumbers
    ) {
        // Keeps input order and duplicates; an empty or all-invalid list gives a registry whose
        // lookups both return empty.
        var validPhoneNumbers = phoneNumbers
                .stream()
                .map(phoneNumber -> phoneNumberParser.parseValidPhoneNumber(
                        phoneNumber,
                        defaultRegionCode,
                        fallbackRegionsCodes
                ))
                .filter(Optional::isPresent)
                .map(Optional::orElseThrow)
                .collect(toImmutableList());

        return new PersonPhoneNumberRegistry(validPhoneNumbers);
    }

    /**
     * Non-static inner class: a registry uses its enclosing builder's phoneNumberFormatter and can
     * only be created through build.
     */
    public class PersonPhoneNumberRegistry {
        private final ImmutableList<PhoneNumber> phoneNumbers;

        private PersonPhoneNumberRegistry(ImmutableList<PhoneNumber> phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
        }

        public Optional<String> findHomePhoneNumber() {
            return findFirstPhoneNumberByType(FIXED_PHONE_NUMBER_TYPES);
        }

        public Optional<String> findCellPhoneNumber() {
            return findFirstPhoneNumberByType(MOBILE_PHONE_NUMBER_TYPES);
        }

        private Optional<String> findFirstPhoneNumberByType(
                ImmutableSet<PhoneNumberUtil.PhoneNumberType> types
        ) {
            // Returns the earliest matching number in input order; for a mobile followed by a
            // fixed line, each lookup gets its own number. Types in neither set, such as
            // FIXED_LINE_OR_MOBILE, are never returned.
            return phoneNumbers
                    .stream()
                    .filter(phoneNumber -> types.contains(getType(phoneNumber)))
                    .findFirst()
                    .map(phoneNumberFormatter::stringify);
        }

        private PhoneNumberUtil.PhoneNumberType getType(PhoneNumber phoneNumber) {
            return PHONE_NUMBER_UTIL.getNumberType(phoneNumber);
        }
    }
}
