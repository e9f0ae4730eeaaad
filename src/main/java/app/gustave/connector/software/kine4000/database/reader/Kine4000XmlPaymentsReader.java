/*
 * Reads the payments table into domain payments with the same case-fallback load, list selection
 * and id deduplication as the other table readers. Records without a date are dropped before
 * conversion, and conversion drops rows whose id or date cannot be parsed, logging them at debug
 * level. The time stays optional and the social security ratio is copied unchanged.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.common.hfsql.clean.Deduplicator;
import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Payment;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPayment;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPayments;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.time.format.DateTimeParseException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class Kine4000XmlPaymentsReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000XmlPaymentsReader.class);


    private final HfsqlTableReader hfsqlTableReader;

    Kine4000XmlPaymentsReader(final HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }


    ImmutableList<Kine4000Payment> readPayments(final Path directoryPath) throws IOException {
        final Kine4000XmlPayments xmlPaymentsContainer = FileCaseHelper.executeWithUpperOrOtherCase(
                Kine4000DatabaseStructure.PAYMENTS_TABLE_NAME,
                tableName -> hfsqlTableReader.readHfsqlXmlFile(
                        directoryPath, tableName, Kine4000XmlPayments.class));

        final ImmutableList<Kine4000XmlPayment> xmlPayments = NonEmptyListReader.getNonEmptyList(
                xmlPaymentsContainer.getPayments(), xmlPaymentsContainer.getPaymentsFromExport()
        );

        // Filter order matters: deduplication sees every record, including those the date check
        // then removes.
        return xmlPayments.stream()
                .filter(Deduplicator.deduplicate(Kine4000XmlPayment::getId))
                // Ignore payments with no date.
                .filter(xmlPayment -> xmlPayment.getDate() != null)
                .map(this::readPayment)
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * The date is required and parsed with parseDate, so a date it rejects with
     * DateTimeParseException drops the payment, as does a non-numeric id; the time goes through
     * flatMap, and an absent time just leaves it empty.
     */
    private Kine4000Payment readPayment(final Kine4000XmlPayment xmlPayment) {
        try {
            return new Kine4000Payment(
                    Integer.parseInt(xmlPayment.getId()),
                    HfsqlDateTimeParser.parseDate(xmlPayment.getDate()),
                    xmlPayment.getTime().flatMap(HfsqlDateTimeParser::parseTimeIfPossible),
                    xmlPayment.getSocialSecurityRatio()
            );
        } catch (final NumberFormatException | DateTimeParseException e) {
            LOGGER.debug("Invalid payment {}", xmlPayment, e);
            return null;
        }
    }

}
