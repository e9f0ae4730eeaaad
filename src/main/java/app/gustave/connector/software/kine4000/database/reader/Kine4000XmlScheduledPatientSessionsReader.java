/*
 * Reads the scheduled patient session table from an HFSQL XML export and converts its rows into
 * Kine4000ScheduledPatientSession objects. FileCaseHelper supplies the table name handed to
 * HfsqlTableReader, and NonEmptyListReader picks between the container's two row lists. Rows are
 * then deduplicated by id, stripped of states O and K, and parsed. A row whose date or times
 * cannot be parsed is dropped instead of failing the whole read.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.common.hfsql.clean.Deduplicator;
import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlScheduledPatientSession;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlScheduledPatientSessions;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.time.format.DateTimeParseException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class Kine4000XmlScheduledPatientSessionsReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000XmlScheduledPatientSessionsReader.class);
    private final HfsqlTableReader hfsqlTableReader;

    Kine4000XmlScheduledPatientSessionsReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    ImmutableList<Kine4000ScheduledPatientSession> readScheduledPatientSessions(
            Path directoryPath
    ) throws IOException {
        // The read goes through a lambda so that FileCaseHelper decides which spelling of
        // SCHEDULED_PATIENT_SESSIONS_TABLE_NAME is passed to HfsqlTableReader.
        Kine4000XmlScheduledPatientSessions xmlScheduledPatientSessionsContainer =
                FileCaseHelper.executeWithUpperOrOtherCase(
                        Kine4000DatabaseStructure.SCHEDULED_PATIENT_SESSIONS_TABLE_NAME,
                        tableName -> hfsqlTableReader.readHfsqlXmlFile(
                                directoryPath,
                                tableName,
                                Kine4000XmlScheduledPatientSessions.class
                        )
                );

        // The regular list wins when it has rows; otherwise the export list is used, and if both
        // are null or empty the result is empty, so the stream below never sees null.
        ImmutableList<Kine4000XmlScheduledPatientSession> xmlScheduledPatientSessions = NonEmptyListReader.getNonEmptyList(
                xmlScheduledPatientSessionsContainer.getScheduledPatientSessions(),
                xmlScheduledPatientSessionsContainer.getScheduledPatientSessionsFromExport()
        );

        // Deduplication runs before the state filters, so for each id only the row Deduplicator
        // lets through is tested; if that row has state O or K, no session is produced for the id
        // even when another row with the same id has a different state.
        return xmlScheduledPatientSessions.stream()
                .filter(Deduplicator.deduplicate(Kine4000XmlScheduledPatientSession::getId))
                .filter(scheduledPatientSession -> !scheduledPatientSession.getState().equals("O"))
                .filter(scheduledPatientSession -> !scheduledPatientSession.getState().equals("K"))
                .map(this::readScheduledPatientSession)
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    private Kine4000ScheduledPatientSession readScheduledPatientSession(
            Kine4000XmlScheduledPatientSession xmlScheduledPatientSession
    ) {
        try {
            return new Kine4000ScheduledPatientSession(
                    xmlScheduledPatientSession.getId(),
                    HfsqlDateTimeParser.parseDate(xmlScheduledPatientSession.getDate()),
                    HfsqlDateTimeParser.parseTime(xmlScheduledPatientSession.getStartTime()),
                    HfsqlDateTimeParser.parseTime(xmlScheduledPatientSession.getEndTime()),
                    xmlScheduledPatientSession.getTreatmentId(),
                    xmlScheduledPatientSession.getPatientId(),
                    xmlScheduledPatientSession.getPhysiotherapistLogin(),
                    xmlScheduledPatientSession.getLastName(),
                    xmlScheduledPatientSession.getFirstName(),
                    xmlScheduledPatientSession.getPhoneNumber(),
                    xmlScheduledPatientSession.getSubject(),
                    xmlScheduledPatientSession.getState(),
                    xmlScheduledPatientSession.getLocation()
            );
        } catch (DateTimeParseException e) {
            // This is logged at debug level only, so skipped rows leave no trace at higher levels.
            // Returning null lets the caller's nonNull filter discard this row while the rest of
            // the table is still read.
            LOGGER.debug("Invalid schedule patient session {}", xmlScheduledPatientSession, e);
            return null;
        }
    }
}
