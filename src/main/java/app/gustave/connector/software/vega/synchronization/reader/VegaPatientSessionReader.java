/*
 * Turns one VegaSessionGroup into at most one backend Session together with its invoices. The
 * group is wrapped as a SessionGroup: a MainSessionGroup when a main session exists, or otherwise
 * an OrphanPatientSessionGroup built from the first main patient session. The two kinds differ in
 * id, schedule source and sort index. The session is dropped when its physiotherapist is not
 * synchronized or when all main patient sessions are cancelled. Invoices join those of the main
 * patient sessions with those of each non-cancelled additional session, and all of them carry the
 * group's id and session instant.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.PatientSession;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionColor;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.WholeDaySessionSchedule;
import app.gustave.connector.backend.synchronization.schedule.SessionScheduleInstantComputer;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.domain.VegaSessionCategory;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@Service
class VegaPatientSessionReader {

    private final VegaSessionScheduleReader vegaSessionScheduleReader;
    private final VegaInvoicesComputer vegaInvoicesComputer;
    private final SessionScheduleInstantComputer sessionScheduleInstantComputer;
    private final VegaCachedSessionColorReader vegaCachedSessionColorReader;

    VegaPatientSessionReader(
            VegaSessionScheduleReader vegaSessionScheduleReader,
            VegaInvoicesComputer vegaInvoicesComputer,
            SessionScheduleInstantComputer sessionScheduleInstantComputer,
            VegaCachedSessionColorReader vegaCachedSessionColorReader) {
        this.vegaSessionScheduleReader = vegaSessionScheduleReader;
        this.vegaInvoicesComputer = vegaInvoicesComputer;
        this.sessionScheduleInstantComputer = sessionScheduleInstantComputer;
        this.vegaCachedSessionColorReader = vegaCachedSessionColorReader;
    }

    /**
     * sessionNumberComputer is a supplier shared across calls, and each get() uses up one number.
     * priceChecker and now are only passed on to invoice computation.
     */
    Optional<SessionAndInvoices> readPatientSession(
            VegaSessionGroup vegaSessionGroup,
            VegaIndexedDataSet vegaIndexedDataSet,
            VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            Supplier<Integer> sessionNumberComputer,
            PriceChecker priceChecker,
            Instant now,
            Location location) {

        // For a group without a main session, getFirst needs at least one main patient session and
        // throws on an empty list.
        SessionGroup sessionGroup = vegaSessionGroup.getMainSession()
                                                    .<SessionGroup>map(MainSessionGroup::new)
                                                    .orElseGet(() -> new OrphanPatientSessionGroup(vegaSessionGroup.getMainPatientSessions().getFirst()));

        // A main session takes its schedule from the schedule reader. An orphan takes a whole-day
        // schedule on its patient session's date.
        SessionSchedule schedule = sessionGroup.getSchedule(location.getZoneId());

        ImmutableList<VegaPatientSession> vegaPatientSessions = vegaSessionGroup.getMainPatientSessions();

        // Cancelled means every main patient session is in the cancelled state. An empty list
        // counts as not cancelled.
        boolean cancelled = isCancelled(vegaPatientSessions);

        // This runs before the physiotherapist check, so a non-cancelled group that is then
        // dropped for an unsynchronized physiotherapist still draws a number from the supplier.
        // Cancelled groups draw none.
        int sessionNumber = computeSessionNumber(sessionNumberComputer, cancelled);

        // a session will not be saved if it is assigned to an unknown physiotherapist
        if (!synchronizedPhysiotherapistsRegistry.isSynchronized(sessionGroup.getPhysiotherapistId())
            // we decide to not save cancelled sessions
            || cancelled) {
            return Optional.empty();
        }

        // One at-home patient session is enough to mark the whole session at home.
        boolean atHome = isAtHome(vegaPatientSessions);

        PatientSession patientSession = new PatientSession(
                sessionGroup.getTreatmentId(),
                sessionNumber,
                atHome);

        // The real start instant, shared by the session's creation instant and all of its
        // invoices.
        Instant sessionInstant = sessionScheduleInstantComputer.computeSessionScheduleInstant(schedule, location.getZoneId());

        // The sort index is added as milliseconds to order sessions that start at the same time.
        // For example, index 0 and index 2 at 09:00 give creation instants 09:00:00.000 and
        // 09:00:00.002. Orphans always add 0.
        Instant creationInstant = sessionInstant.plusMillis(sessionGroup.computeSessionSortIndex(vegaIndexedDataSet));

        // Color comes only from a main session's category, so orphan groups never get a color. An
        // empty category id is filtered out before the lookup, and a category id missing from the
        // data set also gives no color.
        Optional<SessionColor> color = vegaSessionGroup.getMainSession()
                                                       .map(VegaSession::getSessionCategoryId)
                                                       .filter(id -> !id.isEmpty()) // sessions without category get no color
                                                       .flatMap(vegaIndexedDataSet::getSessionCategory)
                                                       .map(VegaSessionCategory::getColor)
                                                       .map(vegaCachedSessionColorReader::readVegaSessionColor);

        // This is reached only after isSynchronized has accepted this physiotherapist id.
        String physiotherapistIdentifier = synchronizedPhysiotherapistsRegistry.getPhysiotherapistIdentifier(sessionGroup.getPhysiotherapistId());

        Session session = Session.patientSession(
                sessionGroup.getId(),
                physiotherapistIdentifier,
                schedule,
                patientSession,
                color,
                creationInstant);

        // The group's id is passed, so invoices of additional sessions are tied to the main
        // session id and the main session instant, not to their own.
        ImmutableSet<Invoice> invoices = computeInvoices(
                sessionGroup.getId(),
                vegaSessionGroup,
                vegaIndexedDataSet,
                priceChecker,
                now,
                sessionInstant,
                vegaPatientSessions,
                location);

        return Optional.of(new SessionAndInvoices(session, invoices));
    }

    /**
     * A common view over the two group kinds, so that readPatientSession never has to branch on
     * whether a main session exists.
     */
    @SuppressWarnings("ClassEscapesDefinedScope")
    private interface SessionGroup {

        String getId();

        String getPhysiotherapistId();

        String getTreatmentId();

        SessionSchedule getSchedule(ZoneId zoneId);

        int computeSessionSortIndex(VegaIndexedDataSet indexedDataSet);
    }

    /**
     * A non-static inner class, because getSchedule uses the outer class's
     * vegaSessionScheduleReader.
     */
    private class MainSessionGroup implements SessionGroup {

        private final VegaSession mainSession;

        public MainSessionGroup(VegaSession mainSession) {
            this.mainSession = mainSession;
        }

        @Override
        public String getId() {
            return mainSession.getId();
        }

        @Override
        public String getPhysiotherapistId() {
            return mainSession.getPhysiotherapistId();
        }

        @Override
        public String getTreatmentId() {
            return mainSession.getTreatmentId();
        }

        @Override
        public SessionSchedule getSchedule(ZoneId zoneId) {
            return vegaSessionScheduleReader.readSessionSchedule(mainSession, zoneId);
        }

        @Override
        public int computeSessionSortIndex(VegaIndexedDataSet indexedDataSet) {
            return indexedDataSet.getSessionSortIndex(mainSession);
        }
    }

    /**
     * Backs a group with no main session and reads everything from a single patient session. It is
     * static because it needs no state from the outer reader.
     */
    private static class OrphanPatientSessionGroup implements SessionGroup {

        private final VegaPatientSession mainPatientSession;

        public OrphanPatientSessionGroup(VegaPatientSession mainPatientSession) {
            this.mainPatientSession = mainPatientSession;
        }

        @Override
        public String getId() {
            // The prefix marks the id as built from a patient session rather than from a Vega
            // session.
            return "ORPHAN_" + mainPatientSession.getId();
        }

        @Override
        public String getPhysiotherapistId() {
            return mainPatientSession.getPhysiotherapistId();
        }

        @Override
        public String getTreatmentId() {
            return mainPatientSession.getTreatmentId();
        }

        @Override
        public SessionSchedule getSchedule(ZoneId zoneId) {
            // The zone and the time of day are both ignored, and only the date of the patient
            // session is kept.
            return SessionSchedule.wholeDay(new WholeDaySessionSchedule(mainPatientSession.getDateTime().toLocalDate()));
        }

        @Override
        public int computeSessionSortIndex(VegaIndexedDataSet indexedDataSet) {
            // With no session to look up, the creation instant equals the session instant.
            return 0;
        }
    }

    private int computeSessionNumber(Supplier<Integer> sessionNumberComputer, boolean cancelled) {
        if (cancelled) {
            // cancelled sessions are not imported, so they do not consume a session number
            return 0;
        }
        return sessionNumberComputer.get();
    }

    /**
     * Invoices are built in two parts, the main patient sessions first and then each additional
     * session, and are merged into one set.
     */
    private ImmutableSet<Invoice> computeInvoices(
            String sessionId,
            VegaSessionGroup vegaSessionGroup,
            VegaIndexedDataSet vegaIndexedDataSet,
            PriceChecker priceChecker,
            Instant now,
            Instant sessionInstant,
            ImmutableList<VegaPatientSession> vegaPatientSessions,
            Location location) {

        ImmutableSet<Invoice> mainInvoices =
                vegaInvoicesComputer.computeInvoices(sessionId, vegaPatientSessions, priceChecker, vegaIndexedDataSet, now, sessionInstant, location);

        // Each additional session's patient sessions are looked up by that session's id in the
        // indexed data set.
        ImmutableSet<Invoice> additionalInvoices = vegaSessionGroup.getAdditionalSessions()
                                                                   .stream()
                                                                   .flatMap(additionalSession -> computeAdditionalSessionInvoices(
                                                                           sessionId,
                                                                           additionalSession,
                                                                           vegaIndexedDataSet,
                                                                           priceChecker,
                                                                           now,
                                                                           sessionInstant,
                                                                           location).stream())
                                                                   .collect(ImmutableSet.toImmutableSet());

        // Both parts are built as sets, so invoices that are equal by equals appear only once.
        return ImmutableSet.<Invoice>builder().addAll(mainInvoices).addAll(additionalInvoices).build();
    }

    private ImmutableSet<Invoice> computeAdditionalSessionInvoices(
            String sessionId,
            VegaSession additionalSession,
            VegaIndexedDataSet vegaIndexedDataSet,
            PriceChecker priceChecker,
            Instant now,
            Instant sessionInstant,
            Location location) {

        ImmutableSet<VegaPatientSession> patientSessions = vegaIndexedDataSet.getPatientSessionsBySessionId(additionalSession.getId());

        // A cancelled additional session adds no invoices. Because an empty set is not cancelled,
        // an additional session with no patient sessions still reaches computeInvoices with an
        // empty set.
        if (!isCancelled(patientSessions)) {
            return vegaInvoicesComputer.computeInvoices(sessionId, patientSessions, priceChecker, vegaIndexedDataSet, now, sessionInstant, location);
        }

        return ImmutableSet.of();
    }

    /**
     * Example: states [6, 6] give cancelled, while [6, 1] give not cancelled. The check on empty
     * input keeps an empty group from counting as cancelled, which allMatch alone would do.
     */
    private boolean isCancelled(ImmutableCollection<VegaPatientSession> vegaPatientSessions) {

        if (vegaPatientSessions.isEmpty()) {
            return false;
        }

        // we decided to adopt the following rule:
        // if all patient sessions are cancelled (state 6), then we consider it is cancelled
        return vegaPatientSessions.stream()
                                  .allMatch(vegaPatientSession -> vegaPatientSession.getState() == VegaPatientSession.CANCELLED_STATE);
    }

    /**
     * anyMatch on an empty collection gives false, so a group with no patient sessions is not at
     * home.
     */
    private boolean isAtHome(ImmutableCollection<VegaPatientSession> vegaPatientSessions) {

        // we decided to adopt the following rule:
        // if one patient session is at home, then the entire session is on home.
        return vegaPatientSessions.stream()
                                  .anyMatch(VegaPatientSession::isAtHome);
    }

}
