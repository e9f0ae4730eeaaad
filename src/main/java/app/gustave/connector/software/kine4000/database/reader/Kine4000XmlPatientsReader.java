/*
 * Builds domain patients from the patients table: the file is loaded with the upper/lower-case
 * name fallback, the container's two record lists are reduced to one, records are deduplicated by
 * id and mapped one by one. Mapping normalises the address pair so that text stored only in the
 * details field moves into the main address, and dates become Optionals. A non-numeric id makes
 * the record be logged and skipped; the other fields are copied as the XML model provides them.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.common.hfsql.clean.Deduplicator;
import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Patient;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPatient;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPatients;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class Kine4000XmlPatientsReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000XmlPatientsReader.class);


    private final HfsqlTableReader hfsqlTableReader;

    Kine4000XmlPatientsReader(final HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }


    ImmutableList<Kine4000Patient> readPatients(final Path directoryPath) throws IOException {
        final Kine4000XmlPatients xmlPatientsContainer = FileCaseHelper.executeWithUpperOrOtherCase(
                Kine4000DatabaseStructure.PATIENTS_TABLE_NAME,
                tableName -> hfsqlTableReader.readHfsqlXmlFile(
                        directoryPath, tableName, Kine4000XmlPatients.class));

        final ImmutableList<Kine4000XmlPatient> xmlPatients = NonEmptyListReader.getNonEmptyList(
                xmlPatientsContainer.getPatients(), xmlPatientsContainer.getPatientsFromExport()
        );

        return xmlPatients.stream().filter(Deduplicator.deduplicate(Kine4000XmlPatient::getId))
                .map(this::readXmlPatient).filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
    }

    /**
     * Returns null for a non-numeric id so the caller's nonNull filter removes the row. Birth and
     * creation dates go through flatMap, so an absent raw date yields an empty Optional without
     * calling the parser.
     */
    private Kine4000Patient readXmlPatient(final Kine4000XmlPatient xmlPatient) {
        try {
            final String address = computeAddress(xmlPatient);
            final String addressDetails = computeAddressDetails(xmlPatient);

            return new Kine4000Patient(
                    Integer.parseInt(xmlPatient.getId()),
                    xmlPatient.getLastName(),
                    xmlPatient.getFirstName(),
                    xmlPatient.getBirthDate().flatMap(HfsqlDateTimeParser::parseDateIfPossible),
                    address,
                    addressDetails,
                    xmlPatient.getZipCode(),
                    xmlPatient.getCity(),
                    xmlPatient.getPhoneNumber1(),
                    xmlPatient.getPhoneNumber2(),
                    xmlPatient.getPhoneNumber3(),
                    xmlPatient.getEmailAddress(),
                    xmlPatient.getGender(),
                    xmlPatient.getCreationDate().flatMap(HfsqlDateTimeParser::parseDateIfPossible)
            );
        } catch (final NumberFormatException e) {
            LOGGER.debug("Invalid patient {}", xmlPatient, e);
            return null;
        }
    }

    /**
     * When the main address is empty the details take its place; e.g. address "" and details "Bât
     * B" give address "Bât B". Only the empty string triggers this, so a blank "  " address is
     * kept as is.
     */
    private String computeAddress(final Kine4000XmlPatient xmlPatient) {
        final String address = xmlPatient.getAddress();
        if (address.isEmpty()) {
            return xmlPatient.getAddressDetails();
        } else {
            return address;
        }
    }

    /**
     * Mirror of computeAddress: if the details were moved into the address, return "" so they are
     * not repeated; address "1 rue X" with details "Bât B" keeps both. Both methods must test the
     * same condition or text would be lost or duplicated.
     */
    private String computeAddressDetails(final Kine4000XmlPatient xmlPatient) {
        final String address = xmlPatient.getAddress();
        if (address.isEmpty()) {
            return "";
        } else {
            return xmlPatient.getAddressDetails();
        }
    }

}
