/*
 * Orders version strings by parsing both with the injected parser, then comparing major, minor,
 * fix and qualifier in that order and stopping at the first difference. The qualifier is wrapped
 * so it ranks first by the enum's declaration order and then by its number. Strings the parser
 * rejects make compare throw IllegalArgumentException. Missing parts parse as 0, so "1.2" equals
 * "1.2.0", and "1.0-RC.1" sorts before "1.0".
 */
package app.gustave.common.version.number.comparator;

import app.gustave.common.version.number.domain.Qualifier;
import app.gustave.common.version.number.domain.VersionNumber;
import app.gustave.common.version.number.domain.VersionQualifier;
import app.gustave.common.version.number.parser.VersionNumberParser;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

public class VersionNumberComparator implements Comparator<String> {

    /**
     * List position sets precedence, so reordering these entries changes the ordering. The int
     * getters are boxed to Integer to fit Comparable.
     */
    private static final ImmutableList<Function<VersionNumber, Comparable>> VERSION_FRAGMENT_EXTRACTORS =
            ImmutableList.of(
                    VersionNumber::getMajor,
                    VersionNumber::getMinor,
                    VersionNumber::getFix,
                    versionNumber -> new ComparableVersionQualifier(versionNumber.getQualifier())
            );

    private final VersionNumberParser versionNumberParser;

    public VersionNumberComparator(VersionNumberParser versionNumberParser) {
        this.versionNumberParser = versionNumberParser;
    }

    @Override
    public int compare(String version1, String version2) {
        VersionNumber versionNumber1 = versionNumberParser.parse(version1);
        VersionNumber versionNumber2 = versionNumberParser.parse(version2);
        return compareVersions(versionNumber1, versionNumber2);
    }

    /**
     * The raw compareTo call relies on both fragments coming from the same extractor and so having
     * the same type.
     */
    private int compareVersions(VersionNumber version1, VersionNumber version2) {
        for (Function<VersionNumber, Comparable> versionFragmentExtractor : VERSION_FRAGMENT_EXTRACTORS) {
            Comparable fragment1 = versionFragmentExtractor.apply(version1);
            Comparable fragment2 = versionFragmentExtractor.apply(version2);
            int fragmentsComparison = fragment1.compareTo(fragment2);
            if (fragmentsComparison != 0) {
                return fragmentsComparison;
            }
        }
        return 0;
    }

    /**
     * "1.0-RC.5" sorts before "1.0" because RC is declared before STABLE. Only qualifiers of the
     * same kind fall through to the number.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @EqualsAndHashCode
    private static class ComparableVersionQualifier implements Comparable<ComparableVersionQualifier> {

        private final VersionQualifier versionQualifier;

        @Override
        public int compareTo(ComparableVersionQualifier other) {
            Qualifier qualifier1 = versionQualifier.getQualifier();
            Qualifier qualifier2 = other.versionQualifier.getQualifier();
            if (qualifier1.ordinal() < qualifier2.ordinal()) {
                return -1;
            } else if (qualifier1.ordinal() > qualifier2.ordinal()) {
                return 1;
            } else {
                // For RC.1 against RC.3 this returns -2. A written "BETA.0" equals a plain "BETA",
                // since a missing suffix parses as 0.
                return versionQualifier.getNumber() - other.versionQualifier.getNumber();
            }
        }

    }

}
