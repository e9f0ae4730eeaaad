/*
 * Parses a session code into a session type and a numeric coefficient. A code that does not fit
 * the expected shape gives an empty result.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import java.util.Optional;
import java.util.regex.Pattern;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.regex.Pattern.compile;

import org.springframework.stereotype.Service;

@Service
class KinemaxSessionCodeParser {

    /**
     * The whole code must match: uppercase letters, one space, then an integer with an optional
     * comma decimal part, followed by any text.
     */
    private static final Pattern SESSION_CODE_PATTERN = compile("([A-Z]+) ([0-9]+(?:,[0-9]+)?).*");

    Optional<SessionDefinition> parseSessionCode(String sessionCode) {
        var matcher = SESSION_CODE_PATTERN.matcher(sessionCode);
        if (matcher.matches()) {
            var type = matcher.group(1);
            // The comma is replaced with a point so that Double.valueOf accepts it. For example,
            // "AMK 7,5 bis" gives type AMK and coefficient 7.5.
            var coefficient = Double.valueOf(matcher.group(2).replace(",", "."));
            var sessionDefinition = new SessionDefinition(type, coefficient);
            return of(sessionDefinition);
        } else {
            return empty();
        }
    }

}
