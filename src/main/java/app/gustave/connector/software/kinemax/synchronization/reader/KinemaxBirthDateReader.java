/*
 * Parses a stored birth-date string whose leading characters form a yyyyMMdd date followed by a
 * four-character suffix. It returns empty when the date part cannot be parsed, so callers never
 * see a parse exception.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class KinemaxBirthDateReader {

    private static final DateTimeFormatter KINEMAX_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");

    Optional<LocalDate> readBirthDate(final String birthDateTime) {
        try {
            // The stored value carries a four-character time suffix after the date
            final LocalDate date = LocalDate.parse(
                    birthDateTime.substring(0, birthDateTime.length() - 4),
                    KINEMAX_DATE_FORMATTER);
            return Optional.of(date);
        }
        catch (DateTimeParseException e) {
            // Only a malformed date part lands here. A string shorter than four characters makes
            // substring throw StringIndexOutOfBoundsException, and that exception is not caught.
            return Optional.empty();
        }
    }

}
