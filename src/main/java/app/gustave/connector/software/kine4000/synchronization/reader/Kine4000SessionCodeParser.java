/*
 * Turns a session code into a SessionDefinition: the code is uppercased, split by the injected
 * splitter into signed fragments, and each fragment goes, in order, to the first enabled matcher
 * whose regex matches its whole value. A ParserState made per call is shared by the matchers. They
 * set its flags on success, and those flags decide which matchers are enabled for later fragments,
 * so one-off parts such as the main treatment or travel type are taken once. An unmatched
 * fragment, or a negated one whose matcher forbids negation, aborts with IllegalArgumentException.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static lombok.AccessLevel.PRIVATE;

import app.gustave.connector.software.common.session.price.SessionDefinition;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

@Service
@FieldDefaults(level = PRIVATE, makeFinal = true)
class Kine4000SessionCodeParser {

    /**
     * ImmutableSet.of keeps insertion order, and parseFragment stops at the first hit, so this
     * order is the priority order. The main treatment comes first and accepts any letters, so a
     * code's first letter fragment, even "D" or "F", becomes the treatment type.
     */
    private static final ImmutableSet<FragmentMatcher> FRAGMENT_MATCHERS = ImmutableSet.of(
            new MainTreatmentFragmentMatcher(),
            new AdditionalTreatmentFragmentMatcher(),
            new ExtraPriceMarkerFragmentMatcher(),
            new ExtraPriceFragmentMatcher(),
            new TravelFragmentMatcher(),
            new TravelKilometersFragmentMatcher(),
            new PublicHolidayExtraPriceFragmentMatcher(),
            new NightExtraPriceFragmentMatcher()
    );

    Kine4000SessionCodeFragmentSplitter kine4000SessionCodeFragmentSplitter;

    Kine4000SessionCodeParser(Kine4000SessionCodeFragmentSplitter kine4000SessionCodeFragmentSplitter) {
        this.kine4000SessionCodeFragmentSplitter = kine4000SessionCodeFragmentSplitter;
    }

    /**
     * A null code throws NullPointerException. Fragment order matters because earlier fragments
     * change ParserState: after a main fragment with a total price such as "TER 8:45", a later
     * "DE:5" finds no enabled matcher and is rejected.
     */
    SessionDefinition parseSessionCode(String code) {
        final var sessionDefinitionBuilder = SessionDefinition.builder();

        final var upperCaseCode = code.toUpperCase();

        final var fragments = kine4000SessionCodeFragmentSplitter.splitSessionCodeFragments(upperCaseCode);

        final var parserState = new ParserState();
        for (SessionCodeFragment fragment : fragments) {
            parseFragment(upperCaseCode, sessionDefinitionBuilder, parserState, fragment);
        }

        return sessionDefinitionBuilder.build();
    }

    private void parseFragment(String code, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment fragment) {
        final var fragmentValue = clearTrailingU(fragment.getValue());
        var matched = false;
        for (FragmentMatcher fragmentMatcher : FRAGMENT_MATCHERS) {
            if (!fragmentMatcher.isEnabled(parserState)) {
                continue;
            }

            // matches() needs the whole value, so "DE:5" misses the bare DE|HN marker pattern and
            // reaches ExtraPriceFragmentMatcher instead.
            final var matcher = fragmentMatcher.getPattern().matcher(fragmentValue);
            if (!matcher.matches()) {
                continue;
            }

            // Checked only once the pattern has matched; later matchers are not tried, so a
            // negated "D" fails here rather than as an invalid fragment.
            if (fragment.getType() == SessionCodeFragment.FragmentType.NEGATIVE && !fragmentMatcher.canBeNegated()) {
                throw new IllegalArgumentException("Session code fragment " + fragmentValue + " cannot be negated in " + code);
            }

            fragmentMatcher.match(matcher, sessionDefinitionBuilder, parserState, fragment.getType());
            matched = true;
            break;
        }

        if (!matched) {
            throw new IllegalArgumentException("Invalid session code fragment " + fragmentValue + " in " + code);
        }
    }

    private String clearTrailingU(String code) {
        // Removes one trailing "U" with an optional comma before it, so "AMK 2,U" becomes "AMK 2".
        // A fragment that is only "U" becomes empty, matches nothing and is rejected.
        return code.replaceAll("(,?U)$", "");
    }

    /**
     * isEnabled reads ParserState to say whether this kind may still appear, getPattern must match
     * a whole fragment, and match writes to the builder and records success in ParserState. Only
     * matchers overriding canBeNegated accept NEGATIVE fragments.
     */
    private interface FragmentMatcher {

        boolean isEnabled(ParserState parserState);

        default boolean canBeNegated() {
            return false;
        }

        Pattern getPattern();

        void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType);
    }

    private static class MainTreatmentFragmentMatcher implements FragmentMatcher {

        /**
         * Group 1 is the type letters, group 2 an optional coefficient after optional spaces or a
         * colon, and group 3 an optional total price after ':' or ';'. Decimals may use '.' or
         * ','.
         */
        private static final Pattern MAIN_TREATMENT_CODE_PATTERN = Pattern.compile("([A-Z]+)(?:\\s*|:)([0-9]+(?:[.,][0-9]+)?)?(?:[:;]([0-9]+(?:[.,][0-9]+)?))?");

        @Override
        public boolean isEnabled(ParserState parserState) {
            return !parserState.isMainTreatmentMatched();
        }

        @Override
        public Pattern getPattern() {
            return MAIN_TREATMENT_CODE_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            sessionDefinitionBuilder.type(matcher.group(1));
            // "TER 8,5:45" gives type TER, coefficient 8.5 and total 45.0. "TER" alone gives
            // coefficient 0.0 and no total.
            final var coefficient = readOptionalMatchGroup(matcher, 2)
                    .map(Kine4000SessionCodeParser::parseDouble)
                    .orElse(0.0);
            sessionDefinitionBuilder.coefficient(coefficient);
            final var totalPriceIncludingExtraPrice = readOptionalMatchGroup(matcher, 3)
                    .map(Kine4000SessionCodeParser::parseDouble);
            sessionDefinitionBuilder.totalPriceIncludingExtraPrice(totalPriceIncludingExtraPrice);

            parserState.setMainTreatmentMatched(true);
            // A total price disables ExtraPriceFragmentMatcher for the rest of the code.
            if (totalPriceIncludingExtraPrice.isPresent()) {
                parserState.setTotalPriceFragmentMatched(true);
            }
        }
    }

    private static class AdditionalTreatmentFragmentMatcher implements FragmentMatcher {

        private static final Pattern ADDITIONAL_TREATMENT_CODE_PATTERN = Pattern.compile("(AM[CKS])(?:\\s*)([0-9]+(?:[.,][0-9]+)?)(?:/([0-9]+))?");

        @Override
        public boolean isEnabled(ParserState parserState) {
            // Only one additional treatment is allowed, and only after the main one; a second AMx
            // fragment finds no enabled matcher.
            return parserState.isMainTreatmentMatched() && !parserState.isAdditionalTreatmentMatched();
        }

        @Override
        public Pattern getPattern() {
            return ADDITIONAL_TREATMENT_CODE_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            // The divider defaults to 1.0, so "AMK 7,5" gives 7.5 and "AMS 3/2" gives 1.5. A
            // divider of 0 gives Infinity under double division rather than an exception.
            final var divider = readOptionalMatchGroup(matcher, 3)
                    .map(Kine4000SessionCodeParser::parseDouble)
                    .orElse(1.0);
            final var coefficient = parseDouble(matcher.group(2)) / divider;

            final var additionalSessionDefinition = new SessionDefinition.AdditionalSessionDefinition(matcher.group(1), coefficient);
            sessionDefinitionBuilder.additionalSessionDefinition(Optional.of(additionalSessionDefinition));
            parserState.setAdditionalTreatmentMatched(true);
        }
    }

    private static class ExtraPriceMarkerFragmentMatcher implements FragmentMatcher {

        /**
         * A bare "DE" or "HN" writes nothing to the builder and may repeat; it only blocks a later
         * priced "DE:" or "HN:" fragment.
         */
        private static final Pattern EXTRA_PRICE_MARKER_PATTERN = Pattern.compile("DE|HN");

        @Override
        public boolean isEnabled(ParserState parserState) {
            return parserState.isMainTreatmentMatched();
        }

        @Override
        public Pattern getPattern() {
            return EXTRA_PRICE_MARKER_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            parserState.setTotalPriceFragmentMatched(true);
        }
    }

    private static class ExtraPriceFragmentMatcher implements FragmentMatcher {
        private static final Pattern EXTRA_PRICE_PATTERN = Pattern.compile("(?:DE|HN)[:;]([0-9]+(?:[.,][0-9]+)?)");

        @Override
        public boolean isEnabled(ParserState parserState) {
            // One extra price per code, never after a total price or a bare marker; "HN;12,5" sets
            // extraPrice to 12.5.
            return parserState.isMainTreatmentMatched()
                    && !parserState.isExtraPriceFragmentMatched()
                    && !parserState.isTotalPriceFragmentMatched();
        }

        @Override
        public Pattern getPattern() {
            return EXTRA_PRICE_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            final double extraPrice = parseDouble(matcher.group(1));
            sessionDefinitionBuilder.extraPrice(Optional.of(extraPrice));
            parserState.setExtraPriceFragmentMatched(true);
        }
    }

    /**
     * TRAVEL_MATCHER_PATTERN reads this pattern in its initialiser, and static fields initialise
     * in textual order, so this declaration must stay above that one.
     */
    private static final Pattern TRAVEL_PATTERN = Pattern.compile("(D|IF[A-Z])");

    private static class TravelFragmentMatcher implements FragmentMatcher {

        @Override
        public boolean isEnabled(ParserState parserState) {
            return !parserState.isTravelMatched();
        }

        @Override
        public Pattern getPattern() {
            return TRAVEL_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            // Group 1 is never empty on a match, so travelType always receives a present Optional
            // here.
            sessionDefinitionBuilder.travelType(readOptionalMatchGroup(matcher, 1));
            parserState.setTravelMatched(true);
        }
    }

    private static class TravelKilometersFragmentMatcher implements FragmentMatcher {

        /**
         * "12 KM" and "12KM" both give 12. Integer.parseInt throws NumberFormatException for digit
         * runs beyond the int range.
         */
        private static final Pattern TRAVEL_KILOMETERS_PATTERN = Pattern.compile("([0-9]+) *KM");

        @Override
        public boolean isEnabled(ParserState parserState) {
            return !parserState.isTravelKilometersMatched();
        }

        @Override
        public Pattern getPattern() {
            return TRAVEL_KILOMETERS_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            final var kilometers = Integer.parseInt(matcher.group(1));
            sessionDefinitionBuilder.standardTravelDistanceKilometers(kilometers);
            parserState.setTravelKilometersMatched(true);
        }
    }

    private static class PublicHolidayExtraPriceFragmentMatcher implements FragmentMatcher {

        private static final Pattern PUBLIC_HOLIDAY_EXTRA_PRICE_PATTERN = Pattern.compile("F");

        @Override
        public boolean isEnabled(ParserState parserState) {
            return true;
        }

        @Override
        public boolean canBeNegated() {
            return true;
        }

        @Override
        public Pattern getPattern() {
            return PUBLIC_HOLIDAY_EXTRA_PRICE_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            // A NEGATIVE "F" is accepted but sets nothing, so it cancels nothing set earlier.
            if (fragmentType == SessionCodeFragment.FragmentType.POSITIVE) {
                sessionDefinitionBuilder.publicHolidayExtraPrice(true);
            }
        }
    }

    private static class NightExtraPriceFragmentMatcher implements FragmentMatcher {

        private static final Pattern NIGHT_EXTRA_PRICE_PATTERN = Pattern.compile("N");

        @Override
        public boolean isEnabled(ParserState parserState) {
            return true;
        }

        @Override
        public boolean canBeNegated() {
            return true;
        }

        @Override
        public Pattern getPattern() {
            return NIGHT_EXTRA_PRICE_PATTERN;
        }

        @Override
        public void match(Matcher matcher, SessionDefinition.SessionDefinitionBuilder sessionDefinitionBuilder, ParserState parserState, SessionCodeFragment.FragmentType fragmentType) {
            // As for "F", a negated "N" is accepted without effect.
            if (fragmentType == SessionCodeFragment.FragmentType.POSITIVE) {
                sessionDefinitionBuilder.nightExtraPrice(true);
            }
        }
    }

    @Data
    private static class ParserState {
        private boolean mainTreatmentMatched = false;
        private boolean additionalTreatmentMatched = false;
        private boolean totalPriceFragmentMatched = false;
        private boolean extraPriceFragmentMatched = false;
        private boolean travelMatched = false;
        private boolean travelKilometersMatched = false;
    }

    /**
     * Turns comma decimals into dot decimals, so "8,5" becomes 8.5. Callers pass only
     * regex-checked digits.
     */
    private static Double parseDouble(String value) {
        return Double.valueOf(value.replace(",", "."));
    }

    /**
     * An unmatched group (null) or an empty one counts as absent.
     */
    private static Optional<String> readOptionalMatchGroup(Matcher matcher, int number) {
        return Optional.ofNullable(matcher.group(number))
                .filter(value -> !value.isEmpty());
    }

    /**
     * "TER 8+D" and "TER 8+IFD+F" match, but "TER 8+DE" does not, because the marker must be
     * followed by '+' or the end. A marker at the very start is not found because a leading '+' is
     * required.
     */
    private static final Pattern TRAVEL_MATCHER_PATTERN = Pattern.compile("\\+" + TRAVEL_PATTERN.pattern() + "(?:\\+|$)");

    /**
     * Scans the raw code without uppercasing or splitting, so a lowercase "+d" is not detected
     * here.
     */
    boolean isAtHome(String code) {
        return TRAVEL_MATCHER_PATTERN.matcher(code)
                .find();
    }

}
