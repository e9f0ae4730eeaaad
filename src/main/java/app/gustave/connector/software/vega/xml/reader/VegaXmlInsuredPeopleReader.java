/*
 * Reads the insured-people table from the export directory and turns each XML row into a
 * VegaInsuredPerson holding only its id and social security identifier. Rows are filtered on their
 * id before mapping.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaInsuredPerson;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlInsuredPeople;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlInsuredPerson;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
class VegaXmlInsuredPeopleReader {

    private final HfsqlTableReader hfsqlTableReader;

    VegaXmlInsuredPeopleReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    /**
     * A null result from readHfsqlXmlFile becomes an empty list, so getInsuredPeople is never
     * called on null. The stream first applies cleanEmptyStringKey to the id, then deduplicate.
     * Because stream filters run in sequence, deduplicate only sees rows that passed the first
     * filter. A fresh deduplicate predicate is created on every call, so ids seen during one read
     * do not affect the next.
     */
    ImmutableList<VegaInsuredPerson> readVegaInsuredPeople(Path directoryPath) throws IOException {
        VegaXmlInsuredPeople vegaXmlInsuredPeople = hfsqlTableReader.readHfsqlXmlFile(directoryPath, VegaDatabaseStructure.INSURED_PEOPLE_TABLE_NAME, VegaXmlInsuredPeople.class);
        if (vegaXmlInsuredPeople == null) {
            return ImmutableList.of();
        }
        return vegaXmlInsuredPeople.getInsuredPeople().stream()
                .filter(cleanEmptyStringKey(VegaXmlInsuredPerson::getId))
                .filter(deduplicate(VegaXmlInsuredPerson::getId))
                .map(this::readVegaInsuredPerson)
                .collect(toImmutableList());
    }

    /**
     * Copies the two fields as they are, with no parsing or validation.
     */
    private VegaInsuredPerson readVegaInsuredPerson(VegaXmlInsuredPerson vegaXmlInsuredPerson) {
        return new VegaInsuredPerson(vegaXmlInsuredPerson.getId(),
                vegaXmlInsuredPerson.getSocialSecurityIdentifier());
    }
}
