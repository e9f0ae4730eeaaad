/*
 * Reads the session categories table from an HFSQL XML export and returns each surviving row as a
 * VegaSessionCategory holding its id and color code. Rows first pass the shared empty-key and
 * deduplication filters, both keyed on the id, and are then copied field by field. There is no
 * parsing step, so no row is dropped for malformed values after the filters.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaSessionCategory;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlSessionCategories;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlSessionCategory;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
class VegaXmlSessionCategoriesReader {

	private final HfsqlTableReader hfsqlTableReader;

	VegaXmlSessionCategoriesReader(HfsqlTableReader hfsqlTableReader) {
		this.hfsqlTableReader = hfsqlTableReader;
	}

	ImmutableList<VegaSessionCategory> readVegaSessionCategories(Path directoryPath) throws IOException {
		VegaXmlSessionCategories vegaXmlSessionCategories = hfsqlTableReader.readHfsqlXmlFile(
			directoryPath,
			VegaDatabaseStructure.SESSION_CATEGORY_TABLE_NAME,
			VegaXmlSessionCategories.class);

		// A null wrapper yields an empty list rather than null.
		if (vegaXmlSessionCategories == null) {
			return ImmutableList.of();
		}

		return vegaXmlSessionCategories.getSessionCategories()
			.stream()
			.filter(cleanEmptyStringKey(VegaXmlSessionCategory::getId))
			.filter(deduplicate(VegaXmlSessionCategory::getId))
			.map(sessionCategory -> new VegaSessionCategory(
				sessionCategory.getId(),
				sessionCategory.getColorCode()))
			.collect(toImmutableList());
	}
}
