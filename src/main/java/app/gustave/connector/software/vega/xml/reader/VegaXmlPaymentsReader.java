/*
 * Reads the payments table from an HFSQL XML export in the given directory and turns its rows into
 * VegaPayment values. The shared table reader deserializes the file into a VegaXmlPayments
 * wrapper. Its rows then pass two id-based filters from the shared cleaners and are converted one
 * by one. A row whose date-time fails to parse is dropped rather than failing the whole read. The
 * result is an immutable list in row order.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaPayment;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPayment;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPayments;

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
class VegaXmlPaymentsReader {

	private static final Logger LOGGER = LoggerFactory.getLogger(VegaXmlPaymentsReader.class);

	private final HfsqlTableReader hfsqlTableReader;

	VegaXmlPaymentsReader(HfsqlTableReader hfsqlTableReader) {
		this.hfsqlTableReader = hfsqlTableReader;
	}

	ImmutableList<VegaPayment> readVegaPayments(Path directoryPath) throws IOException {
		VegaXmlPayments vegaXmlPayments = hfsqlTableReader.readHfsqlXmlFile(
			directoryPath,
			VegaDatabaseStructure.PAYMENTS_TABLE_NAME,
			VegaXmlPayments.class);

		// A null wrapper from the table reader yields an empty list, so callers never receive null
		// from this method.
		if (vegaXmlPayments == null) {
			return ImmutableList.of();
		}

		return vegaXmlPayments.getPayments()
			.stream()
			.filter(cleanEmptyStringKey(VegaXmlPayment::getId))
			.filter(deduplicate(VegaXmlPayment::getId))
			.map(this::readVegaPayment)
			.filter(Optional::isPresent)
			.map(Optional::orElseThrow)
			.collect(toImmutableList());
	}

	private Optional<VegaPayment> readVegaPayment(VegaXmlPayment vegaXmlPayment) {
		try {
			LocalDateTime dateTime = HfsqlDateTimeParser.parseDateTime(vegaXmlPayment.getDateTime());
			VegaPayment vegaPayment = new VegaPayment(
				vegaXmlPayment.getId(),
				vegaXmlPayment.getPhysiotherapistId(),
				dateTime);
			return Optional.of(vegaPayment);
		}
		catch (DateTimeParseException e) {
			LOGGER.debug("Skipping payment {} because of invalid date", vegaXmlPayment, e);
			return Optional.empty();
		}
	}
}
