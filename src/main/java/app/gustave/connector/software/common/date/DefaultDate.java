/*
 * Holds a fixed default creation date and the same day at midnight as a date-time, derived from it
 * so both always agree.
 */
package app.gustave.connector.software.common.date;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class DefaultDate {

    public static final LocalDate DEFAULT_CREATION_DATE = LocalDate.of(2010, 1, 1);
    public static final LocalDateTime DEFAULT_CREATION_DATE_TIME = DEFAULT_CREATION_DATE.atTime(LocalTime.MIDNIGHT);
}
