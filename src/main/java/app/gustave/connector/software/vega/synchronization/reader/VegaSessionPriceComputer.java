/*
 * Computes session and travel prices for a Vega patient session by choosing a social-security
 * coverage ratio and passing it, with the session date and location, to the shared
 * SessionPriceComputer. The ratio comes from the first matching invoice when there is one, and
 * otherwise from the session's treatment record. Each price kind reads its own treatment ratio
 * field: one for the session, one for the standard travel fee and one for the per-kilometer fee.
 * The travel price is the sum of the standard and kilometers parts, each computed from its own
 * filtered subset of the same travel invoices.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.software.common.session.price.SessionDefinition;
import app.gustave.connector.software.common.session.price.SessionPriceComputer;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;

import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class VegaSessionPriceComputer {
    private final SessionPriceComputer sessionPriceComputer;
    private final VegaInvoiceMatcher vegaInvoiceMatcher;

    VegaSessionPriceComputer(SessionPriceComputer sessionPriceComputer, VegaInvoiceMatcher vegaInvoiceMatcher) {
        this.sessionPriceComputer = sessionPriceComputer;
        this.vegaInvoiceMatcher = vegaInvoiceMatcher;
    }

    Price computePrice(SessionDefinition sessionDefinition, VegaPatientSession vegaPatientSession,
                       VegaIndexedDataSet vegaIndexedDataSet, Optional<VegaInvoice> optionalInvoice, Location location) {
        // The optional invoice becomes a stream of zero or one element, so it shares the ratio
        // lookup used for travel invoices. When no invoice is given, the ratio falls back to the
        // treatment's getRatio1610 value, or to 0.
        int socialSecurityRatio = computeSocialSecurityRatio(vegaPatientSession, vegaIndexedDataSet,
                optionalInvoice.stream(), VegaTreatment::getRatio1610);

        return sessionPriceComputer.computeSessionPrice(sessionDefinition, socialSecurityRatio, location,
                computeSessionDate(vegaPatientSession));
    }

    Price computeTravelPrice(SessionDefinition sessionDefinition, VegaPatientSession vegaPatientSession,
                             VegaIndexedDataSet vegaIndexedDataSet, ImmutableSet<VegaInvoice> travelInvoices, Location location) {
        Price standardTravelPrice = computeStandardTravelPrice(sessionDefinition, vegaPatientSession, vegaIndexedDataSet,
                travelInvoices, location);
        Price kilometersTravelPrice = computeKilometersTravelPrice(sessionDefinition, vegaPatientSession,
                vegaIndexedDataSet, travelInvoices, location);

        // Both parts are always computed, even when no travel invoice matches either filter. In
        // that case each part falls back to its own treatment ratio, or to 0.
        return standardTravelPrice.add(kilometersTravelPrice);
    }


    private Price computeStandardTravelPrice(SessionDefinition sessionDefinition, VegaPatientSession vegaPatientSession,
                                             VegaIndexedDataSet vegaIndexedDataSet, ImmutableSet<VegaInvoice> travelInvoices, Location location) {
        // The filtered stream is lazy and is consumed by findFirst inside
        // computeSocialSecurityRatio, so it is built fresh on each call and is never reused.
        Stream<VegaInvoice> standardTravelInvoices = travelInvoices.stream()
                .filter(vegaInvoiceMatcher::isStandardTravelInvoice);
        int socialSecurityRatio = computeSocialSecurityRatio(vegaPatientSession, vegaIndexedDataSet,
                standardTravelInvoices, VegaTreatment::getRatio1620);
        return sessionPriceComputer.computeStandardTravelPrice(sessionDefinition, socialSecurityRatio, location,
                computeSessionDate(vegaPatientSession));
    }

    private Price computeKilometersTravelPrice(SessionDefinition sessionDefinition,
                                               VegaPatientSession vegaPatientSession, VegaIndexedDataSet vegaIndexedDataSet,
                                               ImmutableSet<VegaInvoice> travelInvoices, Location location) {
        Stream<VegaInvoice> kilometersTravelInvoices = travelInvoices.stream()
                .filter(vegaInvoiceMatcher::isKilometersTravelInvoice);
        int socialSecurityRatio = computeSocialSecurityRatio(vegaPatientSession, vegaIndexedDataSet,
                kilometersTravelInvoices, VegaTreatment::getRatio1630);
        return sessionPriceComputer.computeKilometersTravelPrice(sessionDefinition, socialSecurityRatio, location,
                computeSessionDate(vegaPatientSession));
    }

    /**
     * Picks the ratio in three steps: the first invoice's ratio, else the treatment field read by
     * treatmentRatioReader, else 0 when the session's treatment id is not found in the data set.
     * For example, with no invoices and a treatment whose field holds 60, the result is 60. When
     * several invoices match, only the first in the set's iteration order counts.
     */
    private int computeSocialSecurityRatio(VegaPatientSession vegaPatientSession,
                                           VegaIndexedDataSet vegaIndexedDataSet,
                                           Stream<VegaInvoice> invoices,
                                           ToIntFunction<VegaTreatment> treatmentRatioReader) {
        return invoices
                .map(VegaInvoice::getSocialSecurityRatio)
                .findFirst()
                .or(() -> vegaIndexedDataSet.getTreatmentById(vegaPatientSession.getTreatmentId())
                        .map(treatmentRatioReader::applyAsInt)
                )
                .orElse(0);
    }

    /**
     * Only the local date of the session's date-time is passed on, so the time of day never
     * changes the price.
     */
    private LocalDate computeSessionDate(VegaPatientSession vegaPatientSession) {
        return vegaPatientSession.getDateTime().toLocalDate();
    }
}
