/*
 * Reads the invoices table from the export directory, filters its rows on their id, and copies
 * each remaining row field by field into a VegaInvoice.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlInvoice;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlInvoices;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
class VegaXmlInvoicesReader {

    private final HfsqlTableReader hfsqlTableReader;

    VegaXmlInvoicesReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    /**
     * When readHfsqlXmlFile returns null the result is an empty list rather than a
     * NullPointerException. Otherwise rows go through cleanEmptyStringKey on the id and then
     * deduplicate on the same id, so the duplicate check only sees rows that survived the first
     * filter. The deduplicate predicate is built anew on each call, so state does not carry over
     * between reads.
     */
    ImmutableList<VegaInvoice> readVegaInvoices(Path directoryPath) throws IOException {
        VegaXmlInvoices vegaXmlInvoices = hfsqlTableReader.readHfsqlXmlFile(directoryPath, VegaDatabaseStructure.INVOICES_TABLE_NAME, VegaXmlInvoices.class);
        if (vegaXmlInvoices == null) {
            return ImmutableList.of();
        }
        return vegaXmlInvoices.getInvoices().stream()
                .filter(cleanEmptyStringKey(VegaXmlInvoice::getId))
                .filter(deduplicate(VegaXmlInvoice::getId))
                .map(this::readVegaInvoice)
                .collect(toImmutableList());
    }

    /**
     * Nine values are passed in order to the constructor, including ids, the treatment code and
     * coefficient, the ratio code and the prices. None is checked here; for example, a blank
     * physiotherapist or patient session id is kept.
     */
    private VegaInvoice readVegaInvoice(VegaXmlInvoice vegaXmlInvoice) {
        return new VegaInvoice(vegaXmlInvoice.getId(),
                vegaXmlInvoice.getPhysiotherapistId(),
                vegaXmlInvoice.getPatientSessionId(),
                vegaXmlInvoice.getTreatmentCode(),
                vegaXmlInvoice.getTreatmentCoefficient(),
                vegaXmlInvoice.getRatioCode(),
                vegaXmlInvoice.getPrice(),
                vegaXmlInvoice.getStandardPrice(),
                vegaXmlInvoice.getSocialSecurityRatio());
    }

}
