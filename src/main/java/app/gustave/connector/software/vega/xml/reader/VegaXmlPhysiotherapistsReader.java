/*
 * Reads the physiotherapists table from an HFSQL XML export and maps each row to a
 * VegaPhysiotherapist built from its license identifier and login. Unlike the other table readers
 * alongside it, this reader applies no empty-id or deduplication filter. Every deserialized row
 * therefore becomes exactly one element, duplicates included, and rows keep their order.
 */
package app.gustave.connector.software.vega.xml.reader;

import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaPhysiotherapist;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPhysiotherapist;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlPhysiotherapists;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
class VegaXmlPhysiotherapistsReader {

	private final HfsqlTableReader hfsqlTableReader;

	VegaXmlPhysiotherapistsReader(HfsqlTableReader hfsqlTableReader) {
		this.hfsqlTableReader = hfsqlTableReader;
	}

	ImmutableList<VegaPhysiotherapist> readPhysiotherapists(Path directoryPath) throws IOException {
		VegaXmlPhysiotherapists vegaXmlPhysiotherapists = hfsqlTableReader.readHfsqlXmlFile(
			directoryPath,
			VegaDatabaseStructure.PHYSIOTHERAPISTS_TABLE_NAME,
			VegaXmlPhysiotherapists.class);

		// A null wrapper from the table reader becomes an empty list instead of a null result.
		if (vegaXmlPhysiotherapists == null) {
			return ImmutableList.of();
		}

		return vegaXmlPhysiotherapists.getPhysiotherapists()
			.stream()
			.map(this::readPhysiotherapist)
			.collect(toImmutableList());
	}

	/**
	 * Copies the two fields as they are, with no trimming, defaulting or validation here.
	 */
	private VegaPhysiotherapist readPhysiotherapist(VegaXmlPhysiotherapist vegaXmlPhysiotherapist) {
		return new VegaPhysiotherapist(
			vegaXmlPhysiotherapist.getLicenseIdentifier(),
			vegaXmlPhysiotherapist.getLogin());
	}
}
