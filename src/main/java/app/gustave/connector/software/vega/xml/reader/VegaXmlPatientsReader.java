/*
 * Reads the patients table, filters rows on their id, and maps each into a VegaPatient with
 * contact, address and birth details. The optional last modification timestamp is parsed
 * leniently, so a patient is never dropped because of it.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaPatient;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPatient;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPatients;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class VegaXmlPatientsReader {

    private final HfsqlTableReader hfsqlTableReader;

    VegaXmlPatientsReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    /**
     * A null file result becomes an empty list. Otherwise rows are first checked with
     * cleanEmptyStringKey on the id, then with a deduplicate predicate created for this call on
     * the same id, before mapping.
     */
    ImmutableList<VegaPatient> readVegaPatients(Path directoryPath) throws IOException {
        VegaXmlPatients vegaXmlPatients = hfsqlTableReader.readHfsqlXmlFile(directoryPath, VegaDatabaseStructure.PATIENTS_TABLE_NAME, VegaXmlPatients.class);
        if (vegaXmlPatients == null) {
            return ImmutableList.of();
        }
        return vegaXmlPatients.getPatients().stream()
                .filter(cleanEmptyStringKey(VegaXmlPatient::getId))
                .filter(deduplicate(VegaXmlPatient::getId))
                .map(this::readVegaPatient)
                .collect(toImmutableList());
    }

    /**
     * Every field except the last modification timestamp is passed on unchanged. The insured
     * person id is not checked against the insured-people list.
     */
    private VegaPatient readVegaPatient(VegaXmlPatient vegaXmlPatient) {
        // flatMap over parseLocalDateTimeIfPossible turns both a missing value and one that cannot
        // be parsed into Optional.empty(). Unlike patient sessions, the row is kept in both cases;
        // only its timestamp is lost.
        Optional<LocalDateTime> lastModificationDateTime = vegaXmlPatient.getLastModificationDateTime()
                .flatMap(HfsqlDateTimeParser::parseLocalDateTimeIfPossible);
        return new VegaPatient(vegaXmlPatient.getId(),
                vegaXmlPatient.getInsuredPersonId(),
                vegaXmlPatient.getLastName(),
                vegaXmlPatient.getFirstName(),
                vegaXmlPatient.getBirthDate(),
                vegaXmlPatient.getPhoneNumber1(),
                vegaXmlPatient.getPhoneNumber2(),
                vegaXmlPatient.getPhoneNumber3(),
                vegaXmlPatient.getEmailAddress(),
                vegaXmlPatient.getAddress(),
                vegaXmlPatient.getAddressDetails(),
                vegaXmlPatient.getZipCode(),
                vegaXmlPatient.getCity(),
                lastModificationDateTime);
    }
}
