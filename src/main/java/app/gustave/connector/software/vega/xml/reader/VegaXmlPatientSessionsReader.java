/*
 * Reads the patient sessions table, filters rows on their id, and converts each row into a
 * VegaPatientSession with a parsed date and time. The row mapper returns an Optional, and the
 * stream drops empty ones. As a result, rows whose date does not parse are left out of the list
 * instead of stopping the whole read.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPatientSession;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPatientSessions;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class VegaXmlPatientSessionsReader {

    /**
     * Used only to record skipped rows, at debug level.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(VegaXmlPatientSessionsReader.class);

    private final HfsqlTableReader hfsqlTableReader;

    VegaXmlPatientSessionsReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    /**
     * If readHfsqlXmlFile returns null, the result is an empty list.
     */
    ImmutableList<VegaPatientSession> readVegaPatientSessions(Path directoryPath) throws IOException {
        VegaXmlPatientSessions vegaXmlPatientSessions = hfsqlTableReader.readHfsqlXmlFile(directoryPath, VegaDatabaseStructure.PATIENT_SESSIONS_TABLE_NAME, VegaXmlPatientSessions.class);
        if (vegaXmlPatientSessions == null) {
            return ImmutableList.of();
        }
        // Order matters: deduplicate runs before the date parse. A row dropped as a duplicate is
        // therefore not reconsidered when the row kept for that id is later skipped for a bad
        // date, and that id disappears from the result. The isPresent filter guarantees that
        // orElseThrow never throws.
        return vegaXmlPatientSessions.getPatientSessions().stream()
                .filter(cleanEmptyStringKey(VegaXmlPatientSession::getId))
                .filter(deduplicate(VegaXmlPatientSession::getId))
                .map(this::readVegaPatientSession)
                .filter(Optional::isPresent)
                .map(Optional::orElseThrow)
                .collect(toImmutableList());
    }

    /**
     * Only DateTimeParseException is caught. Any other runtime exception from parsing or from the
     * getters still stops the whole read.
     */
    private Optional<VegaPatientSession> readVegaPatientSession(VegaXmlPatientSession vegaXmlPatientSession) {
        try {
            // The date is parsed before the object is built, so a row that fails here creates
            // nothing.
            LocalDateTime dateTime = HfsqlDateTimeParser.parseDateTime(vegaXmlPatientSession.getDateTime());

            VegaPatientSession vegaPatientSession = new VegaPatientSession(vegaXmlPatientSession.getId(),
                    vegaXmlPatientSession.getTreatmentId(),
                    vegaXmlPatientSession.getPhysiotherapistId(),
                    vegaXmlPatientSession.getPatientId(),
                    vegaXmlPatientSession.getPaymentId(),
                    vegaXmlPatientSession.getState(),
                    vegaXmlPatientSession.isAtHome(),
                    vegaXmlPatientSession.getTreatmentCode(),
                    vegaXmlPatientSession.getTreatmentCoefficient(),
                    vegaXmlPatientSession.isWeekEnd(),
                    vegaXmlPatientSession.isNight(),
                    vegaXmlPatientSession.getExtraPrice(),
                    vegaXmlPatientSession.getComment(),
                    vegaXmlPatientSession.getStandardTravelDistanceKilometers(),
                    vegaXmlPatientSession.getMountainTravelDistanceKilometers(),
                    vegaXmlPatientSession.getHikingTravelDistanceKilometers(),
                    dateTime);

            return Optional.of(vegaPatientSession);
        } catch (DateTimeParseException e) {
            // The whole XML row and the exception are logged, so the bad value can be found.
            LOGGER.debug("Skipping patient session {} because of invalid date", vegaXmlPatientSession, e);
            return Optional.empty();
        }
    }
}
