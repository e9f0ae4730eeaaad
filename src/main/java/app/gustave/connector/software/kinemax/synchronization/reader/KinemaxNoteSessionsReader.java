/*
 * Reads note sessions for the given physiotherapist licence numbers and turns each one into one or
 * more Session objects. Rows are fetched by joining note sessions to physiotherapists, then mapped
 * into KinemaxNoteSession through @Column names. The schedules computer splits each row into
 * per-day schedules, and buildNoteSession makes one Session per schedule with a numbered id and
 * the label converted to message text.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import static app.gustave.connector.software.kinemax.synchronization.reader.KinemaxDatabaseStructure.*;

import app.gustave.connector.backend.synchronization.domain.NoteSession;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.software.common.session.NoteSessionMessageReader;
import app.gustave.connector.software.kinemax.database.KinemaxDatabase;

import com.google.common.collect.ImmutableSet;

import jakarta.persistence.Column;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import lombok.Data;

import org.springframework.stereotype.Service;

@Service
class KinemaxNoteSessionsReader {

    private final KinemaxNoteSessionSchedulesComputer kinemaxNoteSessionSchedulesComputer;
    private final NoteSessionMessageReader noteSessionMessageReader;

    KinemaxNoteSessionsReader(final KinemaxNoteSessionSchedulesComputer kinemaxNoteSessionSchedulesComputer,
                              final NoteSessionMessageReader noteSessionMessageReader) {
        this.kinemaxNoteSessionSchedulesComputer = kinemaxNoteSessionSchedulesComputer;
        this.noteSessionMessageReader = noteSessionMessageReader;
    }

    /**
     * Only notes whose physiotherapist licence number is in the given set are read. The same `now`
     * is stamped on every Session returned.
     */
    ImmutableSet<Session> readNoteSessions(final KinemaxDatabase kinemaxDatabase,
                                           final ImmutableSet<String> physiotherapistsLicenseIdentifiers,
                                           final Instant now,
                                           final ZoneId zoneId) {
        return kinemaxDatabase
                .select(
                        NOTE_SESSION_ID_FIELD,
                        NOTE_SESSION_START_DATE_TIME_FIELD,
                        NOTE_SESSION_END_DATE_TIME_FIELD,
                        NOTE_SESSION_LABEL_FIELD,
                        PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD)
                .from(NOTE_SESSIONS_TABLE)
                .innerJoin(PHYSIOTHERAPIST_TABLE)
                .on(NOTE_SESSION_PHYSIOTHERAPIST_ID_FIELD.eq(PHYSIOTHERAPIST_ID_FIELD))
                .where(PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD.in(physiotherapistsLicenseIdentifiers))
                .fetchStreamInto(KinemaxNoteSession.class)
                .flatMap(kinemaxNoteSession -> buildNoteSessions(kinemaxNoteSession, now, zoneId))
                .collect(ImmutableSet.toImmutableSet());
    }

    @Data
    private static class KinemaxNoteSession {

        @Column(name = NOTE_SESSION_ID)
        private int id;

        @Column(name = NOTE_SESSION_START_DATE_TIME)
        private LocalDateTime startDateTime;

        @Column(name = NOTE_SESSION_END_DATE_TIME)
        private LocalDateTime endDateTime;

        @Column(name = NOTE_SESSION_LABEL)
        private String label;

        @Column(name = PHYSIOTHERAPIST_LICENCE_NUMBER)
        private String physiotherapistLicenseNumber;

    }

    private Stream<Session> buildNoteSessions(final KinemaxNoteSession kinemaxNoteSession,
                                              final Instant now,
                                              final ZoneId zoneId) {
        // A new counter for each note row, so sub-session numbers restart at 1 for every note.
        // AtomicInteger gives the lambda a mutable counter it can still capture.
        final AtomicInteger subSessionNumber = new AtomicInteger(0);
        return kinemaxNoteSessionSchedulesComputer
                .computeSessionSchedules(kinemaxNoteSession.getStartDateTime(),
                        kinemaxNoteSession.getEndDateTime(),
                        zoneId)
                .stream()
                .map(schedule -> buildNoteSession(kinemaxNoteSession, now, schedule, subSessionNumber));
    }

    private Session buildNoteSession(final KinemaxNoteSession kinemaxNoteSession,
                                     final Instant now,
                                     final SessionSchedule schedule,
                                     final AtomicInteger subSessionNumber) {
        // The message is recomputed from the label for each sub-session; every sub-session of one
        // note gets the same text.
        final String text = noteSessionMessageReader.readNoteSessionMessage(kinemaxNoteSession.getLabel());
        // Numbers follow the schedule order from the computer. For example, note 42 spanning three
        // days gives NOTE42-1, NOTE42-2 and NOTE42-3, and a single-day note gives only NOTE42-1.
        final String sessionId = "NOTE" + kinemaxNoteSession.getId() + "-" + subSessionNumber.incrementAndGet();
        return Session.noteSession(
                sessionId,
                kinemaxNoteSession.getPhysiotherapistLicenseNumber(),
                schedule,
                new NoteSession(text),
                Optional.empty(),
                now);
    }


}
