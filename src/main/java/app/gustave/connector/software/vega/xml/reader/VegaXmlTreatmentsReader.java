/*
 * Reads the treatments table from an HFSQL XML export and maps each row that passes the shared id
 * filters to a VegaTreatment. The mapping copies nine fields straight from the XML model,
 * including the archived flag, the prescription date and the three ratio values. None of them is
 * parsed or validated here, so no row is lost after the filters, and the output follows file
 * order.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlTreatment;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlTreatments;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
class VegaXmlTreatmentsReader {

	private final HfsqlTableReader hfsqlTableReader;

	VegaXmlTreatmentsReader(HfsqlTableReader hfsqlTableReader) {
		this.hfsqlTableReader = hfsqlTableReader;
	}

	ImmutableList<VegaTreatment> readVegaTreatments(Path directoryPath) throws IOException {
		VegaXmlTreatments vegaXmlTreatments = hfsqlTableReader.readHfsqlXmlFile(
			directoryPath,
			VegaDatabaseStructure.TREATMENTS_TABLE_NAME,
			VegaXmlTreatments.class);

		// A null wrapper yields an empty list rather than null.
		if (vegaXmlTreatments == null) {
			return ImmutableList.of();
		}

		return vegaXmlTreatments.getTreatments()
			.stream()
			.filter(cleanEmptyStringKey(VegaXmlTreatment::getId))
			.filter(deduplicate(VegaXmlTreatment::getId))
			.map(this::readVegaTreatment)
			.collect(toImmutableList());
	}

	/**
	 * Argument order must match the VegaTreatment constructor; the three ratio getters are passed
	 * in the order 1610, 1620, 1630, and a swap here would not be caught if the parameter types
	 * match.
	 */
	private VegaTreatment readVegaTreatment(VegaXmlTreatment vegaXmlTreatment) {
		return new VegaTreatment(
			vegaXmlTreatment.getId(),
			vegaXmlTreatment.getPatientId(),
			vegaXmlTreatment.getPhysiotherapistId(),
			vegaXmlTreatment.isArchived(),
			vegaXmlTreatment.getPrescriptionDate(),
			vegaXmlTreatment.getCode(),
			vegaXmlTreatment.getRatio1610(),
			vegaXmlTreatment.getRatio1620(),
			vegaXmlTreatment.getRatio1630());
	}
}
