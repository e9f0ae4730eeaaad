/*
 * Builds the full set of sessions with their invoices from an indexed Vega data set by merging two
 * sources. Note sessions have no treatment; patient sessions are read treatment by treatment from
 * grouped sessions. Note sessions come from a pre-filtered session list and always get an empty
 * invoice set. Patient sessions are delegated to VegaPatientSessionReader, which may drop a group
 * by returning empty. Everything is collected into ImmutableSets, so equal entries from either
 * source collapse into one.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.common.location.Location;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class VegaSessionsReader {
    private final VegaPatientSessionReader vegaPatientSessionReader;
    private final VegaNoteSessionReader vegaNoteSessionReader;
    private final VegaTreatmentSessionsGrouper vegaTreatmentSessionsGrouper;

    VegaSessionsReader(VegaPatientSessionReader vegaPatientSessionReader, VegaNoteSessionReader vegaNoteSessionReader,
                       VegaTreatmentSessionsGrouper vegaTreatmentSessionsGrouper) {
        this.vegaPatientSessionReader = vegaPatientSessionReader;
        this.vegaNoteSessionReader = vegaNoteSessionReader;
        this.vegaTreatmentSessionsGrouper = vegaTreatmentSessionsGrouper;
    }

    ImmutableSet<SessionAndInvoices> readSessionsAndInvoices(
            VegaIndexedDataSet vegaIndexedDataSet, VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            PriceChecker priceChecker, Instant now, Location location) {
        // Keeps only sessions that have a physiotherapist and whose date equals their recurrence
        // end date. This filtered set feeds only the note sessions; patient sessions start from
        // the data set's treatments instead.
        ImmutableSet<VegaSession> vegaSessionsToRead = vegaIndexedDataSet.getSessions()
                .stream()
                .filter(vegaSession -> !vegaSession.getPhysiotherapistId().isEmpty())
                .filter(vegaSession -> vegaSession.getDate().equals(vegaSession.getRecurrenceEndDate()))
                .collect(toImmutableSet());

        ImmutableSet<SessionAndInvoices> noteSessions = readNoteSessions(vegaSessionsToRead, synchronizedPhysiotherapistsRegistry,
                vegaIndexedDataSet, location.getZoneId());
        ImmutableSet<SessionAndInvoices> patientSessions = readPatientSessions(vegaIndexedDataSet,
                synchronizedPhysiotherapistsRegistry, priceChecker, now, location);

        return Stream.concat(noteSessions.stream(), patientSessions.stream())
                .collect(toImmutableSet());
    }

    private ImmutableSet<SessionAndInvoices> readPatientSessions(VegaIndexedDataSet vegaIndexedDataSet,
                                                                 VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
                                                                 PriceChecker priceChecker, Instant now, Location location) {
        return vegaIndexedDataSet.getTreatments()
                .stream()
                .map(VegaTreatment::getId)
                .flatMap(treatmentId -> {
                    // A new counter is created for each treatment, so numbering restarts at 1 per
                    // treatment. It advances only when the patient session reader calls the
                    // supplier, so the numbers depend on those calls and not on how many groups
                    // are kept.
                    AtomicInteger sessionNumber = new AtomicInteger(0);
                    ImmutableList<VegaSessionGroup> vegaSessionGroups = vegaTreatmentSessionsGrouper.groupTreatmentSessions(treatmentId, vegaIndexedDataSet);
                    // Any group for which the reader returns an empty Optional is dropped from the
                    // result.
                    return vegaSessionGroups.stream()
                            .map(vegaSessionGroup -> vegaPatientSessionReader.readPatientSession(
                                    vegaSessionGroup, vegaIndexedDataSet,
                                    synchronizedPhysiotherapistsRegistry, sessionNumber::incrementAndGet, priceChecker, now, location))
                            .filter(Optional::isPresent)
                            .map(Optional::get);
                })
                .collect(toImmutableSet());
    }

    private ImmutableSet<SessionAndInvoices> readNoteSessions(ImmutableSet<VegaSession> sessionsToRead,
                                                              VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
                                                              VegaIndexedDataSet vegaIndexedDataSet,
                                                              ZoneId zoneId) {
        return sessionsToRead
                .stream()
                .filter(vegaSession -> vegaSession.getTreatmentId().isEmpty())
                .filter(vegaSession -> synchronizedPhysiotherapistsRegistry.isSynchronized(vegaSession.getPhysiotherapistId()))
                .map(vegaSession -> vegaNoteSessionReader.readNoteSession(vegaSession, synchronizedPhysiotherapistsRegistry,
                        vegaIndexedDataSet, zoneId))
                .map(session-> new SessionAndInvoices(session, ImmutableSet.of()))
                .collect(toImmutableSet());
    }
}
