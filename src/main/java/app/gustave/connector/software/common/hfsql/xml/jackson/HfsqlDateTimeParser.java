/*
 * Static helpers that parse compact digit strings into dates, times and date-times. Strict methods
 * throw DateTimeParseException. The "IfPossible" variants log the failure at debug level and
 * return an empty Optional. Time values are padded with trailing zeros to their full width.
 */
package app.gustave.connector.software.common.hfsql.xml.jackson;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HfsqlDateTimeParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(HfsqlDateTimeParser.class);

    /**
     * Patterns with no separators: 8 digits for a date, 4 for a time, 12 for a date-time.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HHmm");
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private HfsqlDateTimeParser() {
    }

    /**
     * Unlike the time variants, there is no empty-string shortcut. "" fails to parse and returns
     * an empty Optional through the catch.
     */
    public static Optional<LocalDate> parseDateIfPossible(String stringDate) {
        try {
            return Optional.of(parseDate(stringDate));
        } catch (DateTimeParseException e) {
            LOGGER.debug("Invalid date {}", stringDate, e);
            return Optional.empty();
        }
    }

    public static LocalDate parseDate(String stringDate) {
        // Longer input is cut to its first 8 characters, so a 12-digit date-time value yields just
        // its date. Shorter input is not padded and fails to parse.
        if (stringDate.length() > 8) {
            stringDate = stringDate.substring(0, 8);
        }

        return LocalDate.parse(stringDate, DATE_FORMATTER);
    }

    public static Optional<LocalTime> parseTimeIfPossible(String stringTime) {
        // Empty text returns an empty Optional without logging. Without this check, padding would
        // turn "" into "0000", which is a valid midnight.
        if (stringTime.isEmpty()) {
            return Optional.empty();
        }

        try {
            return Optional.of(parseTime(stringTime));
        } catch (DateTimeParseException e) {
            LOGGER.debug("Invalid time {}", stringTime, e);
            return Optional.empty();
        }
    }

    public static LocalTime parseTime(String stringTime) {
        // Short input is padded on the right. For example, "14" becomes "1400", which is 14:00.
        // "9" becomes "9000", which fails because hour 90 does not exist. Input longer than 4
        // characters is not cut and fails.
        stringTime = addMissingTrailingZerosIfNeeded(stringTime, 4);
        return LocalTime.parse(stringTime, TIME_FORMATTER);
    }

    public static LocalDateTime parseDateTime(String stringDateTime) {
        // An 8-digit date pads to "yyyyMMdd0000", which is midnight of that day.
        stringDateTime = addMissingTrailingZerosIfNeeded(stringDateTime, 12);
        return LocalDateTime.parse(stringDateTime, DATE_TIME_FORMATTER);
    }

    public static Optional<LocalDateTime> parseLocalDateTimeIfPossible(String stringDateTime) {
        if (stringDateTime.isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(parseDateTime(stringDateTime));
        } catch (DateTimeParseException e) {
            LOGGER.debug("Invalid date time {}", stringDateTime, e);
            return Optional.empty();
        }
    }

    /**
     * Only appends zeros and never shortens, so input already at or past the expected length is
     * returned unchanged.
     */
    private static String addMissingTrailingZerosIfNeeded(String stringTime, int expectedLength) {
        StringBuilder builder = new StringBuilder(stringTime);
        while (builder.length() < expectedLength) {
            builder.append("0");
        }
        return builder.toString();
    }
}
