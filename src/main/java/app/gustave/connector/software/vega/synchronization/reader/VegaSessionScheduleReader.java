/*
 * Converts a Vega session's date and optional start and end times into a schedule: either a
 * whole-day schedule or an interval of instants resolved in the given zone.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.InstantIntervalSessionSchedule;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.WholeDaySessionSchedule;
import app.gustave.connector.software.vega.xml.domain.VegaSession;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class VegaSessionScheduleReader {

    SessionSchedule readSessionSchedule(VegaSession vegaSession, ZoneId zoneId) {
        LocalDate date = vegaSession.getDate();
        Optional<LocalTime> optionalStartTime = vegaSession.getStartTime();
        Optional<LocalTime> optionalEndTime = vegaSession.getEndTime();
        // A missing start or end time makes the session whole-day even when the flag is false.
        // Because of this early return, the orElseThrow calls below cannot fail.
        if (vegaSession.isWholeDay() || optionalStartTime.isEmpty() || optionalEndTime.isEmpty()) {
            return SessionSchedule.wholeDay(new WholeDaySessionSchedule(date));
        }


        LocalTime startTime = optionalStartTime.orElseThrow(() -> new IllegalStateException("Start time should be defined"));
        Instant startInstant = date.atTime(startTime)
                .atZone(zoneId)
                .toInstant();

        LocalTime endTime = optionalEndTime.orElseThrow(() -> new IllegalStateException("End time should be defined"));
        // An end time before the start, for example 10:00 to 09:30, is clamped to a zero-length
        // interval from 10:00 to 10:00. It is not treated as crossing midnight, because both
        // instants use the same date.
        if (endTime.isBefore(startTime)) {
            endTime = startTime;
        }
        Instant endInstant = date.atTime(endTime)
                .atZone(zoneId)
                .toInstant();

        return SessionSchedule.instantInterval(new InstantIntervalSessionSchedule(startInstant, endInstant));
    }
}
