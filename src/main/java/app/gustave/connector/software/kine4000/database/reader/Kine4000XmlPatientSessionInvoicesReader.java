/*
 * Turns the patient session invoices table into domain invoices: the file is loaded through
 * HfsqlTableReader under an upper- or lower-case name, the container's two possible record lists
 * are reduced to one, records are deduplicated by invoice id, and each remaining record is
 * converted. Records whose session id is not a number are logged at debug level and skipped rather
 * than failing the read.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.common.hfsql.clean.Deduplicator;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSessionInvoice;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPatientSessionInvoice;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPatientSessionInvoices;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class Kine4000XmlPatientSessionInvoicesReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000XmlPatientSessionInvoicesReader.class);


    private final HfsqlTableReader hfsqlTableReader;

    Kine4000XmlPatientSessionInvoicesReader(final HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }


    /**
     * Deduplication uses the invoice id, which the domain object does not keep; the output carries
     * the patient session id instead, so two invoices with distinct ids for one session both
     * remain.
     */
    ImmutableList<Kine4000PatientSessionInvoice> readPatientSessionInvoices(final Path directoryPath) throws IOException {
        final Kine4000XmlPatientSessionInvoices xmlPatientSessionInvoicesContainer = FileCaseHelper.executeWithUpperOrOtherCase(
                Kine4000DatabaseStructure.PATIENT_SESSION_INVOICES_TABLE_NAME,
                tableName -> hfsqlTableReader.readHfsqlXmlFile(
                        directoryPath, tableName, Kine4000XmlPatientSessionInvoices.class));

        final ImmutableList<Kine4000XmlPatientSessionInvoice> patientSessionsInvoices = NonEmptyListReader.getNonEmptyList(
                xmlPatientSessionInvoicesContainer.getPatientSessionsInvoices(),
                xmlPatientSessionInvoicesContainer.getPatientSessionsInvoicesFromExport()
        );

        return patientSessionsInvoices.stream().filter(Deduplicator.deduplicate(Kine4000XmlPatientSessionInvoice::getId))
                .map(this::readPatientSessionInvoice).filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
    }

    /**
     * Returns null instead of throwing so the stream's nonNull filter drops the row; for example a
     * session id of "12a", or a null one, makes Integer.parseInt throw NumberFormatException and
     * the invoice is left out of the result. Prices, type and coefficient are passed through as
     * the XML model supplies them.
     */
    private Kine4000PatientSessionInvoice readPatientSessionInvoice(final Kine4000XmlPatientSessionInvoice xmlPatientSessionInvoice) {
        try {
            return new Kine4000PatientSessionInvoice(
                    Integer.parseInt(xmlPatientSessionInvoice.getPatientSessionId()),
                    xmlPatientSessionInvoice.getStandardPrice(),
                    xmlPatientSessionInvoice.getAdditionalPrice(),
                    xmlPatientSessionInvoice.getExtraPrice(),
                    xmlPatientSessionInvoice.getType(),
                    xmlPatientSessionInvoice.getCoefficient()
            );
        } catch (final NumberFormatException e) {
            LOGGER.debug("Invalid patient session invoice {}", xmlPatientSessionInvoice, e);
            return null;
        }
    }

}
