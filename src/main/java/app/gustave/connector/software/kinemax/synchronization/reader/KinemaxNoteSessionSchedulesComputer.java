/*
 * Splits a local start-to-end time span into one or more session schedules in a given zone. A span
 * that starts and ends on the same date becomes one instant interval. A span that crosses dates is
 * cut at each midnight: partial first and last days become instant intervals, and every day in
 * between becomes a whole-day schedule. A span whose start is not before its end yields nothing.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.InstantIntervalSessionSchedule;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.WholeDaySessionSchedule;

import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.springframework.stereotype.Service;

@Service
class KinemaxNoteSessionSchedulesComputer {

    /**
     * Returns the schedules in chronological order, since Guava's ImmutableSet keeps insertion
     * order.
     */
    ImmutableSet<SessionSchedule> computeSessionSchedules(final LocalDateTime startDateTime,
                                                          final LocalDateTime endDateTime,
                                                          final ZoneId zoneId) {
        if (startDateTime.isBefore(endDateTime)) {
            if (isSameDay(startDateTime, endDateTime)) {
                return computeScheduleForASingleDay(startDateTime, endDateTime, zoneId);
            }
            else {
                return computeScheduleAcrossMultipleDays(startDateTime, endDateTime, zoneId);
            }
        }
        else {
            // An equal or reversed start and end gives an empty set, so that note produces no
            // sessions.
            return ImmutableSet.of();
        }
    }

    private boolean isSameDay(final LocalDateTime startDateTime, final LocalDateTime endDateTime) {
        // Compares calendar dates only. For example, 09:00 and 23:00 on the same date count as the
        // same day.
        return startDateTime.toLocalDate().equals(endDateTime.toLocalDate());
    }

    private ImmutableSet<SessionSchedule> computeScheduleForASingleDay(final LocalDateTime startDateTime,
                                                                       final LocalDateTime endDateTime,
                                                                       final ZoneId zoneId) {
        final InstantIntervalSessionSchedule instantIntervalSessionSchedule = new InstantIntervalSessionSchedule(
                startDateTime.atZone(zoneId).toInstant(),
                endDateTime.atZone(zoneId).toInstant());
        return ImmutableSet.of(SessionSchedule.instantInterval(instantIntervalSessionSchedule));
    }

    // First day runs until one second before midnight, last day starts at midnight, days in between are whole days
    private ImmutableSet<SessionSchedule> computeScheduleAcrossMultipleDays(final LocalDateTime startDateTime,
                                                                            final LocalDateTime endDateTime,
                                                                            final ZoneId zoneId) {
        final LocalDate startDate = startDateTime.toLocalDate();
        final LocalDate endDate = endDateTime.toLocalDate();
        final ImmutableSet.Builder<SessionSchedule> resultBuilder = new ImmutableSet.Builder<>();
        LocalDate date = startDate;
        // Example: from Monday 14:00 to Wednesday 10:00 gives Monday 14:00 to 23:59:59, Tuesday as
        // a whole day, and Wednesday 00:00 to 10:00.
        // An end at midnight gives the end day no schedule, since it would be empty.
        while (date.atStartOfDay().isBefore(endDateTime)) {
            // In this method startDate and endDate always differ, so the first-day branch never
            // takes the end day.
            if (date.equals(startDate)) {
                final InstantIntervalSessionSchedule instantIntervalSessionSchedule = new InstantIntervalSessionSchedule(
                        startDateTime.atZone(zoneId).toInstant(),
                        date.plusDays(1).atStartOfDay(zoneId).minusSeconds(1).toInstant());
                resultBuilder.add(SessionSchedule.instantInterval(instantIntervalSessionSchedule));
            }
            else if (date.equals(endDate)) {
                final InstantIntervalSessionSchedule instantIntervalSessionSchedule = new InstantIntervalSessionSchedule(
                        date
                                .atStartOfDay(zoneId)
                                .toInstant(),
                        endDateTime.atZone(zoneId).toInstant());
                resultBuilder.add(SessionSchedule.instantInterval(instantIntervalSessionSchedule));
            }
            else {
                final WholeDaySessionSchedule wholeDaySessionSchedule = new WholeDaySessionSchedule(
                        date);
                resultBuilder.add(SessionSchedule.wholeDay(wholeDaySessionSchedule));
            }
            date = date.plusDays(1);
        }
        return resultBuilder.build();
    }

}
