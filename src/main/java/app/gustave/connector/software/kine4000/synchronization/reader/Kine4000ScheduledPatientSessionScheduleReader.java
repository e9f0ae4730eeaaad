/*
 * Builds an instant interval for a scheduled session from its date and its start and end times,
 * both read in the given time zone.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.InstantIntervalSessionSchedule;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

import java.time.Instant;
import java.time.ZoneId;

import org.springframework.stereotype.Service;

@Service
class Kine4000ScheduledPatientSessionScheduleReader {

    SessionSchedule readSchedule(Kine4000ScheduledPatientSession scheduledPatientSession, ZoneId zoneId) {
        Instant startInstant = scheduledPatientSession.getDate().atTime(scheduledPatientSession.getStartTime())
                .atZone(zoneId)
                .toInstant();
        Instant endInstant = scheduledPatientSession.getDate().atTime(scheduledPatientSession.getEndTime())
                .atZone(zoneId)
                .toInstant();
        // If the end time is earlier than the start time on the same date, the end is clamped to
        // the start. For example, start 10:00 with end 09:30 gives a zero-length interval at
        // 10:00, so the schedule is never negative. A session that crosses midnight is clamped the
        // same way, because both times use the session's single date.
        if (endInstant.isBefore(startInstant)) {
            endInstant = startInstant;
        }
        InstantIntervalSessionSchedule instantIntervalSessionSchedule = new InstantIntervalSessionSchedule(startInstant, endInstant);
        return SessionSchedule.instantInterval(instantIntervalSessionSchedule);
    }
}
