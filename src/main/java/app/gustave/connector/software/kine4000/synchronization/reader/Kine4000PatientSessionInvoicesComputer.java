/*
 * Turns the Kine4000 sessions behind one office session into Invoice values. For each Kine4000
 * session, it resolves the care sheet and the social security ratio. It then groups that session's
 * invoice lines by action type, prices each group, and builds one invoice per type with
 * InvoiceFactory. The InvoicesChecker receives these invoices along with a supplier that rebuilds
 * them from the session code; being a lambda, that rebuild runs only if the checker calls it.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.lang.Math.round;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.ActionType;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.InvoicePayment;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.software.common.session.CheckupDetector;
import app.gustave.connector.software.common.session.price.SessionDefinition;
import app.gustave.connector.software.common.session.price.SessionPriceComputer;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSessionInvoice;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Payment;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import com.google.common.collect.ImmutableSet;

import java.time.LocalTime;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Invoices of a done session, one per action type of each Kine4000 session: read from the invoice
 * lines the database holds, and, for the checker, computed again from the session code.
 */
@Service
class Kine4000PatientSessionInvoicesComputer {

    private final Kine4000SessionCodeParser kine4000SessionCodeParser;
    private final SessionPriceComputer sessionPriceComputer;
    private final CheckupDetector checkupDetector;

    Kine4000PatientSessionInvoicesComputer(Kine4000SessionCodeParser kine4000SessionCodeParser,
                                           SessionPriceComputer sessionPriceComputer,
                                           CheckupDetector checkupDetector) {
        this.kine4000SessionCodeParser = kine4000SessionCodeParser;
        this.sessionPriceComputer = sessionPriceComputer;
        this.checkupDetector = checkupDetector;
    }

    /**
     * Invoices of all the given Kine4000 sessions are merged into one set; with no sessions the
     * result is empty.
     */
    ImmutableSet<Invoice> computeInvoices(ImmutableSet<Kine4000PatientSession> kine4000PatientSessions,
                                          SessionIdentifier sessionIdentifier,
                                          Kine4000IndexedDataSet kine4000IndexedDataSet,
                                          InvoicesChecker invoicesChecker,
                                          Session session,
                                          Location location) {
        return kine4000PatientSessions.stream()
                .flatMap(kine4000PatientSession -> computePatientSessionInvoices(kine4000PatientSession, sessionIdentifier,
                        kine4000IndexedDataSet, invoicesChecker, session, location).stream())
                .collect(toImmutableSet());
    }

    private ImmutableSet<Invoice> computePatientSessionInvoices(Kine4000PatientSession kine4000PatientSession,
                                                                SessionIdentifier sessionIdentifier,
                                                                Kine4000IndexedDataSet kine4000IndexedDataSet,
                                                                InvoicesChecker invoicesChecker,
                                                                Session session,
                                                                Location location) {
        // A session without a payment id, or whose id matches no care sheet, has no payment, so
        // its invoices are unpaid.
        Optional<Kine4000Payment> payment = kine4000PatientSession.getPaymentId().flatMap(kine4000IndexedDataSet::getPaymentById);
        // The care sheet's local date and time, or midnight when the time is missing, is read in
        // the office's time zone. For example, a sheet with no time in a zone one hour ahead of
        // UTC gives 23:00 UTC on the previous day.
        Optional<InvoicePayment> invoicePayment = payment.map(kine4000Payment -> new InvoicePayment(kine4000Payment.getDate()
                .atTime(kine4000Payment.getTime().orElse(LocalTime.MIDNIGHT))
                .atZone(location.getZoneId())
                .toInstant()));
        // The care sheet's ratio applies once the session is invoiced, the treatment's before.
        int socialSecurityRatio = payment.map(Kine4000Payment::getSocialSecurityRatio)
                .or(() -> kine4000IndexedDataSet.getTreatmentById(kine4000PatientSession.getTreatmentId()).map(Kine4000Treatment::getSocialSecurityRatio))
                .orElse(0);
        // One factory per Kine4000 session, so every invoice of that session, read or recomputed,
        // shares its payment, session id and creation instant.
        InvoiceFactory invoiceFactory = new InvoiceFactory(kine4000PatientSession, sessionIdentifier.getId(), invoicePayment, session);

        // Lines of the same action type are summed, as the code prices a main and an additional
        // treatment together.
        Map<ActionType, ImmutableSet<Kine4000PatientSessionInvoice>> linesByType = kine4000IndexedDataSet
                .getPatientSessionInvoices(kine4000PatientSession.getId()).stream()
                .collect(Collectors.groupingBy(line -> computeType(kine4000PatientSession, line.getType(), line.getCoefficient()), toImmutableSet()));
        // Each group becomes a single invoice; a session with no invoice lines yields an empty set
        // here, yet the checker still gets the code-based supplier.
        ImmutableSet<Invoice> invoices = linesByType.entrySet().stream()
                .map(entry -> invoiceFactory.build(entry.getKey(), computeLinesPrice(entry.getValue(), socialSecurityRatio)))
                .collect(toImmutableSet());

        // Whatever the checker does with the supplier, the invoices returned are the ones read
        // from the database.
        invoicesChecker.checkPatientSessionInvoices(session, invoices,
                () -> computeInvoicesFromCode(kine4000PatientSession, socialSecurityRatio, invoiceFactory, location));
        return invoices;
    }

    private ImmutableSet<Invoice> computeInvoicesFromCode(Kine4000PatientSession kine4000PatientSession,
                                                          int socialSecurityRatio,
                                                          InvoiceFactory invoiceFactory,
                                                          Location location) {
        // The recomputation is driven by the session code alone; the stored invoice lines are not
        // consulted.
        SessionDefinition sessionDefinition = kine4000SessionCodeParser.parseSessionCode(kine4000PatientSession.getCode());
        ImmutableSet.Builder<Invoice> invoices = ImmutableSet.builder();
        // The main act's type follows the same rule as for stored lines, so both sets can be
        // compared type by type.
        invoices.add(invoiceFactory.build(
                computeType(kine4000PatientSession, sessionDefinition.getType(), sessionDefinition.getCoefficient()),
                sessionPriceComputer.computeSessionPrice(sessionDefinition, socialSecurityRatio, location, kine4000PatientSession.getDate())));
        // Travel adds a second invoice whose price sums the standard and kilometer travel prices,
        // both at the same ratio and session date.
        if (sessionDefinition.getTravelType().isPresent()) {
            Price travelPrice = sessionPriceComputer.computeStandardTravelPrice(sessionDefinition, socialSecurityRatio, location, kine4000PatientSession.getDate())
                    .add(sessionPriceComputer.computeKilometersTravelPrice(sessionDefinition, socialSecurityRatio, location, kine4000PatientSession.getDate()));
            invoices.add(invoiceFactory.build(ActionType.TRAVEL, travelPrice));
        }
        return invoices.build();
    }

    /**
     * Amounts are in euros in the database and in hundredths in the office data set; the social
     * security share of the standard price follows the ratio, the mutual fund pays the rest.
     */
    private Price computeLinesPrice(ImmutableSet<Kine4000PatientSessionInvoice> lines, int socialSecurityRatio) {
        int standardPrice = Math.toIntExact(round(lines.stream()
                .mapToDouble(line -> line.getStandardPrice() + line.getAdditionalPrice())
                .sum() * 100));
        int extraPrice = Math.toIntExact(round(lines.stream().mapToDouble(Kine4000PatientSessionInvoice::getExtraPrice).sum() * 100));
        // For example, a standard price of 1863 at ratio 60 gives round(1117.8) = 1118 for social
        // security, leaving 745 as the rest. A ratio of 0 leaves the whole 1863 as the rest.
        int socialSecurityPrice = Math.toIntExact(round(standardPrice * (double) socialSecurityRatio / 100));
        return new Price(socialSecurityPrice, standardPrice - socialSecurityPrice, extraPrice);
    }

    /**
     * Travel acts start with IF (flat allowance) or IK (kilometers); a session marked as a
     * checkup, or whose act the detector knows as one, is a checkup.
     */
    private ActionType computeType(Kine4000PatientSession kine4000PatientSession, String type, double coefficient) {
        // Travel is tested first, so an IF or IK line counts as travel even on a session flagged
        // as a checkup.
        if (type.startsWith("IF") || type.startsWith("IK")) {
            return ActionType.TRAVEL;
        }
        // The session flag turns every non-travel line of that session into a checkup, whatever
        // its act.
        if (kine4000PatientSession.isCheckup() || checkupDetector.isCheckup(type, coefficient)) {
            return ActionType.CHECKUP;
        }
        return ActionType.TREATMENT;
    }

    /**
     * Holds what all invoices of one Kine4000 session share, so build needs only a type and a
     * price.
     */
    private record InvoiceFactory(Kine4000PatientSession kine4000PatientSession,
                                  String sessionId,
                                  Optional<InvoicePayment> invoicePayment,
                                  Session session) {

        Invoice build(ActionType type, Price price) {
            // The id is the Kine4000 session id, an underscore, then the type; grouping by type
            // keeps it unique among one session's read invoices.
            return new Invoice(Kine4000SessionIdComputer.computePatientSessionId(kine4000PatientSession) + "_" + type,
                    sessionId, type, price, invoicePayment, session.getCreationInstant());
        }
    }
}
