/*
 * Converts the patient sessions table into domain sessions, following the same load, list
 * selection, deduplication and conversion path as the other table readers. On top of that,
 * sessions whose id is the string "0" are dropped, and the payment link is optional. Rows with a
 * malformed id, treatment id or payment id are logged at debug level and dropped one by one.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.common.hfsql.clean.Deduplicator;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPatientSession;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPatientSessions;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class Kine4000XmlPatientSessionsReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000XmlPatientSessionsReader.class);


    private final HfsqlTableReader hfsqlTableReader;

    Kine4000XmlPatientSessionsReader(final HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }


    /**
     * The "0" check is textual and runs before deduplication, so only the exact string "0" is
     * skipped and such a row never reaches the deduplicating filter.
     */
    ImmutableList<Kine4000PatientSession> readPatientSessions(final Path directoryPath) throws IOException {
        final Kine4000XmlPatientSessions xmlPatientSessionsContainer = FileCaseHelper.executeWithUpperOrOtherCase(
                Kine4000DatabaseStructure.PATIENT_SESSIONS_TABLE_NAME,
                tableName -> hfsqlTableReader.readHfsqlXmlFile(
                        directoryPath, tableName, Kine4000XmlPatientSessions.class));

        // The container exposes two record lists; NonEmptyListReader settles which one feeds the
        // pipeline.
        final ImmutableList<Kine4000XmlPatientSession> patientSessions = NonEmptyListReader.getNonEmptyList(
                xmlPatientSessionsContainer.getPatientSessions(), xmlPatientSessionsContainer.getPatientSessionsFromExport()
        );

        // Ignore patient sessions with 0 as ID, then deduplicate by ID.
        return patientSessions.stream()
                .filter(patientSession -> !patientSession.getId().equals("0"))
                .filter(Deduplicator.deduplicate(Kine4000XmlPatientSession::getId))
                .map(this::readPatientSession)
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * Null means the row is rejected: the id and treatment id must parse as integers, and any
     * NumberFormatException drops the whole session.
     */
    private @Nullable Kine4000PatientSession readPatientSession(final Kine4000XmlPatientSession xmlPatientSession) {
        try {
            // Null or blank gives Optional.empty() and "42" gives Optional.of(42), while "4x" or "
            // 42" (not blank, but parseInt rejects the space) throws and drops the session, not
            // just its payment link.
            final Optional<Integer> paymentId = Optional.ofNullable(xmlPatientSession.getPaymentId())
                    .filter(Predicate.not(String::isBlank))
                    .map(Integer::parseInt);
            return new Kine4000PatientSession(
                    Integer.parseInt(xmlPatientSession.getId()),
                    Integer.parseInt(xmlPatientSession.getTreatmentId()),
                    paymentId,
                    xmlPatientSession.getDate(),
                    xmlPatientSession.getTime(),
                    xmlPatientSession.getPhysiotherapistLogin(),
                    xmlPatientSession.getCode(),
                    xmlPatientSession.isCheckup()
            );
        } catch (final NumberFormatException e) {
            LOGGER.debug("Invalid patient session {}", xmlPatientSession, e);
            return null;
        }
    }

}
