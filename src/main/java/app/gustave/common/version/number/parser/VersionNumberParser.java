/*
 * Turns a version string into a VersionNumber by matching the whole string against one pattern. A
 * missing minor, fix or qualifier number becomes 0, and a missing qualifier becomes STABLE.
 */
package app.gustave.common.version.number.parser;

import app.gustave.common.version.number.domain.Qualifier;
import app.gustave.common.version.number.domain.VersionNumber;
import app.gustave.common.version.number.domain.VersionQualifier;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionNumberParser {

    /**
     * Only the major number is required. Qualifier names must be upper case, so "1.2-rc" fails,
     * and "STABLE" cannot be written out.
     */
    private static final Pattern VERSION_NUMBER_PATTERN = Pattern.compile(
            "(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?" +
                    "(?:-(SNAPSHOT|ALPHA|BETA|RC)(?:\\.([0-9]+))?)?"
    );

    public VersionNumber parse(String version) {
        Matcher matcher = VERSION_NUMBER_PATTERN.matcher(version);
        // matches() needs the entire string to fit, so "1.2.3x" or " 1.2" throws.
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid version number " + version);
        }

        // A digit run too long for an int makes parseInt throw NumberFormatException.
        int major = Integer.parseInt(matcher.group(1));
        int minor = readInteger(matcher.group(2));
        int fix = readInteger(matcher.group(3));
        VersionQualifier versionQualifier = readQualifier(matcher);

        return new VersionNumber(major, minor, fix, versionQualifier);
    }

    private VersionQualifier readQualifier(Matcher matcher) {
        // Group 4 can only hold one of the four names in the pattern, so valueOf finds a constant.
        // "2.0-BETA.3" gives BETA with number 3.
        Qualifier qualifier = Optional.ofNullable(matcher.group(4)).map(Qualifier::valueOf)
                .orElse(Qualifier.STABLE);
        int qualifierVersion = readInteger(matcher.group(5));
        return new VersionQualifier(qualifier, qualifierVersion);
    }

    private Integer readInteger(String group) {
        return Optional.ofNullable(group).map(Integer::parseInt).orElse(0);
    }

}
