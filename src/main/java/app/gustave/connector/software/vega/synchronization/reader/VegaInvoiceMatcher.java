/*
 * Classifies Vega invoices as travel charges by the prefix of their treatment code. "IF" marks a
 * standard travel invoice, "IK" a kilometre-based one, and either counts as travel.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.software.vega.xml.domain.VegaInvoice;

import org.springframework.stereotype.Service;

@Service
class VegaInvoiceMatcher {

    boolean isTravelInvoice(VegaInvoice vegaInvoice) {
        return isStandardTravelInvoice(vegaInvoice)
               || isKilometersTravelInvoice(vegaInvoice);
    }

    boolean isStandardTravelInvoice(VegaInvoice vegaInvoice) {
        return vegaInvoice.getTreatmentCode().startsWith("IF");
    }

    boolean isKilometersTravelInvoice(VegaInvoice vegaInvoice) {
        return vegaInvoice.getTreatmentCode().startsWith("IK");
    }
}
