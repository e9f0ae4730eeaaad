/*
 * Produces note sessions from scheduled sessions that have neither a treatment nor a patient,
 * keeping only those whose physiotherapist is synchronized. Each kept entry gets its schedule, a
 * subject built from its fields, and a start instant shifted by the shared sort index. This keeps
 * the order of sessions that start at the same time consistent.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.connector.backend.synchronization.domain.NoteSession;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class Kine4000NoteSessionsReader {

    private final Kine4000ScheduledPatientSessionScheduleReader kine4000ScheduledPatientSessionScheduleReader;
    private final Kine4000NoteSessionMessageReader kine4000NoteSessionMessageReader;

    Kine4000NoteSessionsReader(Kine4000ScheduledPatientSessionScheduleReader kine4000ScheduledPatientSessionScheduleReader,
                               Kine4000NoteSessionMessageReader kine4000NoteSessionMessageReader) {
        this.kine4000ScheduledPatientSessionScheduleReader = kine4000ScheduledPatientSessionScheduleReader;
        this.kine4000NoteSessionMessageReader = kine4000NoteSessionMessageReader;
    }

    /**
     * Reads the treatment-id-0 bucket from the index and drops entries whose patient id is not
     * zero. Entries for physiotherapists that are not synchronized come back empty and are
     * filtered out.
     */
    ImmutableSet<Session> readNoteSessions(Kine4000IndexedDataSet indexedDataSet,
                                           Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry, ZoneId zoneId) {
        // Scheduled sessions with neither treatment nor patient are notes
        return indexedDataSet.getScheduledSessionsByTreatmentId(0).stream()
                .filter(scheduledPatientSession -> scheduledPatientSession.getPatientId() == 0)
                .map(scheduledPatientSession -> buildSession(scheduledPatientSession, synchronizedPhysiotherapistsRegistry, indexedDataSet, zoneId))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(toImmutableSet());
    }

    /**
     * Returns empty rather than failing when the physiotherapist login is not synchronized, which
     * is how those entries are skipped.
     */
    private Optional<Session> buildSession(Kine4000ScheduledPatientSession scheduledPatientSession,
                                           Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
                                           Kine4000IndexedDataSet indexedDataSet, ZoneId zoneId) {
        String physiotherapistLogin = scheduledPatientSession.getPhysiotherapistLogin();

        if (synchronizedPhysiotherapistsRegistry.isSynchronized(physiotherapistLogin)) {
            String licenseIdentifier = synchronizedPhysiotherapistsRegistry.getLicenseIdentifier(physiotherapistLogin);

            // The schedule must carry an instant interval, because the get below throws
            // NoSuchElementException otherwise. For example, a start of 09:00:00.000 with sort
            // index 2 becomes 09:00:00.002.
            SessionSchedule schedule = kine4000ScheduledPatientSessionScheduleReader.readSchedule(scheduledPatientSession, zoneId);

            // Offset by the sort index so that sessions starting at the same time keep a stable order
            Instant startInstant = schedule.getInstantInterval().get().getStartInstant()
                    .plusMillis(indexedDataSet.getSessionSortIndex(Kine4000SessionIdComputer.computeScheduledPatientSessionId(scheduledPatientSession)));

            String subject = kine4000NoteSessionMessageReader.readNoteSessionMessage(scheduledPatientSession);

            // The id is the scheduled session id plus "_NOTE", so 42 becomes 42_NOTE. The schedule
            // is passed along with an empty Optional.
            return Optional.of(Session.noteSession(scheduledPatientSession.getId() + "_NOTE", licenseIdentifier, schedule,
                    new NoteSession(subject), Optional.empty(), startInstant));
        }

        return Optional.empty();
    }
}
