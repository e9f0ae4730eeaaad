/*
 * Builds the backend invoices for one session from its Vega patient sessions, and only once the
 * session start lies before the given now. For each patient session it looks up the Vega invoices
 * recorded for it. It then computes a main invoice, typed as checkup or treatment, and for home
 * visits also a travel invoice, each priced through the session price computer. A payment is
 * attached when the patient session points to a known Vega payment. Only paid invoices have their
 * computed price compared with the recorded Vega invoices through the price checker, which also
 * checks the invoice count of each patient session.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.ActionType;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.InvoicePayment;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.software.common.session.CheckupDetector;
import app.gustave.connector.software.common.session.price.SessionDefinition;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

import org.springframework.stereotype.Service;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

@Service
class VegaInvoicesComputer {

    private final VegaSessionPriceComputer vegaSessionPriceComputer;
    private final CheckupDetector checkupDetector;
    private final VegaSessionDefinitionComputer vegaSessionDefinitionComputer;
    private final VegaInvoiceMatcher vegaInvoiceMatcher;

    VegaInvoicesComputer(VegaSessionPriceComputer vegaSessionPriceComputer,
                         CheckupDetector checkupDetector,
                         VegaSessionDefinitionComputer vegaSessionDefinitionComputer,
                         VegaInvoiceMatcher vegaInvoiceMatcher) {
        this.vegaSessionPriceComputer = vegaSessionPriceComputer;
        this.checkupDetector = checkupDetector;
        this.vegaSessionDefinitionComputer = vegaSessionDefinitionComputer;
        this.vegaInvoiceMatcher = vegaInvoiceMatcher;
    }

    /**
     * Returns an empty set for a session that has not started yet, e.g. a start at 10:00 with now
     * at 09:00; otherwise the invoices of all patient sessions are merged into one set.
     */
    ImmutableSet<Invoice> computeInvoices(String sessionId,
                                          ImmutableCollection<VegaPatientSession> vegaPatientSessions,
                                          PriceChecker priceChecker,
                                          VegaIndexedDataSet vegaIndexedDataSet,
                                          Instant now,
                                          Instant sessionInstant,
                                          Location location) {
        if (isPast(sessionInstant,
                   now,
                   location.getZoneId())) {
            // Computed once for the whole session so each patient session knows whether it shares
            // the slot; this decides whether a home checkup still gets its own travel invoice.
            boolean multiplePatientSessions = vegaPatientSessions.size() > 1;
            return vegaPatientSessions.stream()
                    .flatMap(vegaPatientSession -> computePatientSessionInvoices(vegaIndexedDataSet,
                                                                                 priceChecker,
                                                                                 sessionId,
                                                                                 vegaPatientSession,
                                                                                 multiplePatientSessions,
                                                                                 sessionInstant,
                                                                                 location)
                            .stream())
                    .collect(toImmutableSet());
        } else {
            return ImmutableSet.of();
        }
    }

    /**
     * Compares the two instants directly; a session starting exactly at now is not past.
     */
    private boolean isPast(Instant sessionInstant,
                           Instant now,
                           ZoneId zoneId) {
        return sessionInstant.isBefore(now);
    }

    /**
     * Computes the main invoice of one patient session and, when due, its travel invoice, then
     * passes the recorded Vega invoices and the computed ones to the price checker's count check.
     */
    private ImmutableSet<Invoice> computePatientSessionInvoices(VegaIndexedDataSet vegaIndexedDataSet,
                                                                PriceChecker priceChecker,
                                                                String sessionId,
                                                                VegaPatientSession vegaPatientSession,
                                                                boolean multiplePatientSessions,
                                                                Instant sessionInstant,
                                                                Location location) {
        ImmutableSet.Builder<Invoice> invoicesBuilder = ImmutableSet.builder();

        // The recorded Vega invoices of this patient session feed the main computation, the travel
        // computation and the count check below; the session definition is likewise computed once
        // and shared by both invoices.
        ImmutableSet<VegaInvoice> vegaInvoices = vegaIndexedDataSet.getInvoiceByPatientSessionId(vegaPatientSession.getId());
        SessionDefinition sessionDefinition = vegaSessionDefinitionComputer.computeSessionDefinition(vegaPatientSession);

        Invoice invoice = computeInvoice(vegaIndexedDataSet,
                                         priceChecker,
                                         sessionDefinition,
                                         sessionId,
                                         vegaPatientSession,
                                         vegaInvoices,
                                         sessionInstant,
                                         location);
        invoicesBuilder.add(invoice);

        // A home visit gets a travel invoice unless its main invoice is a checkup in a session
        // with several patient sessions. With two home patient sessions, one checkup and one
        // treatment, only the treatment carries travel, while a lone checkup at home still gets
        // one.
        if (vegaPatientSession.isAtHome()
                && (invoice.getType() != ActionType.CHECKUP || !multiplePatientSessions)) {
            Invoice travelInvoice = computeTravelInvoice(vegaIndexedDataSet,
                                                         priceChecker,
                                                         sessionDefinition,
                                                         sessionId,
                                                         vegaPatientSession,
                                                         vegaInvoices,
                                                         sessionInstant,
                                                         location);
            invoicesBuilder.add(travelInvoice);
        }

        // The set is built before the count check so the checker sees exactly the invoices that
        // are returned.
        ImmutableSet<Invoice> invoices = invoicesBuilder.build();
        priceChecker.checkInvoicesCount(vegaInvoices,
                                        invoices);
        return invoices;
    }

    /**
     * Produces the checkup or treatment invoice: the matching recorded Vega invoice, if any, is
     * handed to the price computer, and the invoice id is the patient session id followed by the
     * type's string form.
     */
    private Invoice computeInvoice(VegaIndexedDataSet vegaIndexedDataSet,
                                   PriceChecker priceChecker,
                                   SessionDefinition sessionDefinition,
                                   String sessionId,
                                   VegaPatientSession vegaPatientSession,
                                   ImmutableSet<VegaInvoice> invoices,
                                   Instant sessionInstant,
                                   Location location) {
        Optional<VegaInvoice> optionalInvoice = findInvoice(invoices,
                                                            vegaPatientSession);

        Price price = vegaSessionPriceComputer.computePrice(sessionDefinition,
                                                            vegaPatientSession,
                                                            vegaIndexedDataSet,
                                                            optionalInvoice,
                                                            location);
        ActionType type = computeType(vegaPatientSession);

        Optional<InvoicePayment> invoicePayment = computeInvoicePayment(vegaPatientSession,
                                                                        vegaIndexedDataSet,
                                                                        location.getZoneId());

        String id = vegaPatientSession.getId() + type;

        // The computed price is checked only for paid patient sessions that also have a matching
        // recorded invoice; unpaid or unmatched ones are returned unchecked.
        if (invoicePayment.isPresent()) {
            boolean invoiceExists = optionalInvoice.isPresent();
            if (invoiceExists) {
                priceChecker.checkPrice(price,
                                        ImmutableSet.of(optionalInvoice.get()));
            }
        }

        return new Invoice(id,
                           sessionId,
                           type,
                           price,
                           invoicePayment,
                           sessionInstant);
    }

    /**
     * Picks the first recorded invoice, in the set's iteration order, whose treatment code equals
     * the patient session's and whose coefficient matches; no match gives an empty result.
     */
    private Optional<VegaInvoice> findInvoice(ImmutableSet<VegaInvoice> invoices,
                                              VegaPatientSession vegaPatientSession) {
        // The patient session holds its coefficient as a decimal while Vega invoices hold it in
        // hundredths, so 1.5 becomes 150. Rounding absorbs floating error, so 0.29999 times 100
        // still gives 30, and toIntExact throws ArithmeticException if the rounded value exceeds
        // the int range.
        int expectedCoefficient = Math.toIntExact(Math.round(vegaPatientSession.getTreatmentCoefficient() * 100.0));
        return invoices.stream()
                .filter(invoice -> invoice.getTreatmentCode()
                        .equals(vegaPatientSession.getTreatmentCode()))
                .filter(invoice -> invoice.getTreatmentCoefficient() == expectedCoefficient)
                .findFirst();
    }

    /**
     * Produces the travel invoice: all recorded invoices with a travel treatment code go together
     * into the travel price computation, and the id is the patient session id followed by TRAVEL's
     * string form.
     */
    private Invoice computeTravelInvoice(VegaIndexedDataSet vegaIndexedDataSet,
                                         PriceChecker priceChecker,
                                         SessionDefinition sessionDefinition,
                                         String sessionId,
                                         VegaPatientSession vegaPatientSession,
                                         ImmutableSet<VegaInvoice> invoices,
                                         Instant sessionInstant,
                                         Location location) {
        ImmutableSet<VegaInvoice> travelInvoices = findTravelInvoices(invoices);
        Price travelPrice = vegaSessionPriceComputer.computeTravelPrice(sessionDefinition,
                                                                        vegaPatientSession,
                                                                        vegaIndexedDataSet,
                                                                        travelInvoices,
                                                                        location);

        // The payment is resolved from the same inputs as for the main invoice, so both invoices
        // of a patient session carry the same payment.
        Optional<InvoicePayment> invoicePayment = computeInvoicePayment(vegaPatientSession,
                                                                        vegaIndexedDataSet,
                                                                        location.getZoneId());

        // As for the main invoice, the price is checked only when paid and when at least one
        // recorded travel invoice exists to compare with.
        if (invoicePayment.isPresent()) {
            if (!travelInvoices.isEmpty()) {
                priceChecker.checkPrice(travelPrice,
                                        travelInvoices);
            }
        }

        String id = vegaPatientSession.getId() + ActionType.TRAVEL;
        return new Invoice(id,
                           sessionId,
                           ActionType.TRAVEL,
                           travelPrice,
                           invoicePayment,
                           sessionInstant);
    }

    /**
     * Resolves the patient session's payment id through the indexed data set. An empty id, or an
     * id with no payment, yields no payment; a found payment's date-time is read in the office
     * zone and turned into an instant. Optional.of throws NullPointerException for a null id.
     */
    private Optional<InvoicePayment> computeInvoicePayment(VegaPatientSession vegaPatientSession,
                                                           VegaIndexedDataSet vegaIndexedDataSet,
                                                           ZoneId zoneId) {
        return Optional.of(vegaPatientSession.getPaymentId())
                .filter(paymentId -> !paymentId.isEmpty())
                .flatMap(vegaIndexedDataSet::getPayment)
                .map(vegaPayment -> new InvoicePayment(vegaPayment.getDateTime()
                        .atZone(zoneId)
                        .toInstant()));
    }

    private ImmutableSet<VegaInvoice> findTravelInvoices(ImmutableSet<VegaInvoice> invoices) {
        return invoices.stream()
                .filter(vegaInvoiceMatcher::isTravelInvoice)
                .collect(toImmutableSet());
    }

    /**
     * Delegates to the shared checkup detector, which decides from the treatment code and
     * coefficient; anything it does not flag is a treatment.
     */
    private ActionType computeType(VegaPatientSession vegaPatientSession) {
        if (checkupDetector.isCheckup(vegaPatientSession.getTreatmentCode(),
                                      vegaPatientSession.getTreatmentCoefficient())) {
            return ActionType.CHECKUP;
        } else {
            return ActionType.TREATMENT;
        }
    }
}
