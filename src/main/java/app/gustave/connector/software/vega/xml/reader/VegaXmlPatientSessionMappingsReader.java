/*
 * Reads the table that links session ids to patient session ids and turns each row into a
 * VegaPatientSessionMapping pair. Rows are filtered only on their session id.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSessionMapping;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPatientSessionMapping;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPatientSessionMappings;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
class VegaXmlPatientSessionMappingsReader {

    private final HfsqlTableReader hfsqlTableReader;

    VegaXmlPatientSessionMappingsReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    /**
     * A null file result yields an empty list. Unlike the other readers here, there is no
     * deduplicate step, and the filter is keyed on the session id, not on a row id.
     */
    ImmutableList<VegaPatientSessionMapping> readPatientSessionMappings(Path directoryPath) throws IOException {
        VegaXmlPatientSessionMappings vegaXmlPatientSessionMappings = hfsqlTableReader.readHfsqlXmlFile(directoryPath, VegaDatabaseStructure.PATIENT_SESSION_MAPPINGS_TABLE_NAME, VegaXmlPatientSessionMappings.class);
        if (vegaXmlPatientSessionMappings == null) {
            return ImmutableList.of();
        }

        // Several rows with the same session id all survive, so one session can map to several
        // patient sessions. Only the session id goes through cleanEmptyStringKey; the patient
        // session id is copied as it is, even when blank.
        return vegaXmlPatientSessionMappings.getPatientSessionMappings().stream()
                .filter(cleanEmptyStringKey(VegaXmlPatientSessionMapping::getSessionId))
                .map(this::readXmlPatientSessionMapping)
                .collect(toImmutableList());
    }

    /**
     * Builds the pair as (sessionId, patientSessionId), the order the VegaPatientSessionMapping
     * constructor takes.
     */
    private VegaPatientSessionMapping readXmlPatientSessionMapping(VegaXmlPatientSessionMapping vegaXmlPatientSessionMapping) {
        return new VegaPatientSessionMapping(vegaXmlPatientSessionMapping.getSessionId(), vegaXmlPatientSessionMapping.getPatientSessionId());
    }
}
