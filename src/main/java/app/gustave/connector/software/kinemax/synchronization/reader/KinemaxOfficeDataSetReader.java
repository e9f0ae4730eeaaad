/*
 * Builds one office's data set from a Kinemax database by opening a connection through the
 * factory, running five specialised readers against it, and merging what they return. The office's
 * physiotherapist license identifiers restrict the patient, session-and-invoice,
 * temporary-treatment and note-session reads, and the office location's zone is handed to every
 * reader. Treatments, sessions and invoices from the regular, temporary and note sources are
 * concatenated into immutable sets, while patients pass through unchanged. The connection stays
 * open for all reads and is closed afterwards, including when a reader throws.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.backend.synchronization.domain.Physiotherapist;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.software.kinemax.database.KinemaxDatabase;
import app.gustave.connector.software.kinemax.database.factory.KinemaxDatabaseFactory;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

/**
 * Spring registers this as a bean and supplies the factory and all five readers through the
 * constructor.
 */
@Service
public class KinemaxOfficeDataSetReader implements OfficeDataSetReader {
    private final KinemaxDatabaseFactory kinemaxDatabaseFactory;
    private final KinemaxPatientsReader kinemaxPatientsReader;
    private final KinemaxTreatmentsReader kinemaxTreatmentsReader;
    private final KinemaxPatientSessionsAndInvoicesReader kinemaxPatientSessionsAndInvoicesReader;
    private final KinemaxNoteSessionsReader kinemaxNoteSessionsReader;
    private final KinemaxTemporaryTreatmentsAndSessionsReader kinemaxTemporaryTreatmentsAndSessionsReader;

    public KinemaxOfficeDataSetReader(
            final KinemaxDatabaseFactory kinemaxDatabaseFactory,
            final KinemaxPatientsReader kinemaxPatientsReader,
            final KinemaxTreatmentsReader kinemaxTreatmentsReader,
            final KinemaxPatientSessionsAndInvoicesReader kinemaxPatientSessionsAndInvoicesReader,
            final KinemaxNoteSessionsReader kinemaxNoteSessionsReader,
            final KinemaxTemporaryTreatmentsAndSessionsReader kinemaxTemporaryTreatmentsAndSessionsReader
    ) {
        this.kinemaxDatabaseFactory = kinemaxDatabaseFactory;
        this.kinemaxPatientsReader = kinemaxPatientsReader;
        this.kinemaxTreatmentsReader = kinemaxTreatmentsReader;
        this.kinemaxPatientSessionsAndInvoicesReader = kinemaxPatientSessionsAndInvoicesReader;
        this.kinemaxNoteSessionsReader = kinemaxNoteSessionsReader;
        this.kinemaxTemporaryTreatmentsAndSessionsReader = kinemaxTemporaryTreatmentsAndSessionsReader;
    }

    @Override
    public OfficeDataSet readOfficeDataSet(final Office office) throws Exception {
        // Try-with-resources closes the database after the last read or on any exception, so every
        // reader call must stay inside this block while the connection is open.
        try (final KinemaxDatabase kinemaxDatabase = this.kinemaxDatabaseFactory.create()) {
            // Captured once so the temporary-treatment and note-session readers use the same
            // reference time rather than each calling the clock.
            final Instant now = Instant.now();
            final ZoneId zoneId = office.getLocation().getZoneId();

            // Computed once and shared by four readers so they all filter by the same set of
            // physiotherapists.
            final ImmutableSet<String> physiotherapistsLicenseNumbers = computePhysiotherapistsLicenseNumbers(office);

            final ImmutableSet<Patient> patients = this.kinemaxPatientsReader.readPatients(
                    kinemaxDatabase,
                    physiotherapistsLicenseNumbers,
                    office.getLocation()
            );
            // Unlike the other readers, this one receives no license filter, only the time zone.
            final ImmutableSet<Treatment> treatments = this.kinemaxTreatmentsReader.readTreatments(kinemaxDatabase, zoneId);
            final ImmutableSet<SessionAndInvoices> sessionsAndInvoices = this.kinemaxPatientSessionsAndInvoicesReader.readPatientSessionsAndInvoices(
                    kinemaxDatabase,
                    physiotherapistsLicenseNumbers,
                    zoneId
            );
            final ImmutableSet<TemporaryTreatmentAndSessions> temporaryTreatmentAndSessions = this.kinemaxTemporaryTreatmentsAndSessionsReader.readTemporaryTreatmentAndSessions(
                    kinemaxDatabase,
                    physiotherapistsLicenseNumbers,
                    now,
                    zoneId
            );
            final ImmutableSet<Session> noteSessions = this.kinemaxNoteSessionsReader.readNoteSessions(
                    kinemaxDatabase,
                    physiotherapistsLicenseNumbers,
                    now,
                    zoneId
            );

            // Treatments produced by the temporary-treatment reader are appended to the regular
            // ones so the data set carries both.
            final ImmutableSet<Treatment> allTreatments = computeTreatments(treatments, temporaryTreatmentAndSessions);

            final ImmutableSet<Session> sessions = computeSessions(sessionsAndInvoices, temporaryTreatmentAndSessions, noteSessions);

            // Each session-and-invoices pair may hold several invoices; a pair with none
            // contributes nothing, and equal invoices from different pairs appear once in the set.
            final ImmutableSet<Invoice> invoices = sessionsAndInvoices.stream()
                    .flatMap(sessionAndInvoices -> sessionAndInvoices.getInvoices().stream())
                    .collect(ImmutableSet.toImmutableSet());

            // Invoices from temporary treatments are appended only after the regular invoices have
            // been flattened.
            final ImmutableSet<Invoice> allInvoices = computeInvoices(invoices, temporaryTreatmentAndSessions);

            return new OfficeDataSet(
                    patients,
                    allTreatments,
                    sessions,
                    allInvoices
            );
        }
    }

    /**
     * Physiotherapists whose license identifier is absent are skipped, and repeated identifiers
     * collapse: identifiers "A", absent and "A" yield just {"A"}.
     */
    private ImmutableSet<String> computePhysiotherapistsLicenseNumbers(final Office office) {
        return office.getPhysiotherapists().stream()
                .map(Physiotherapist::getPhysiotherapistLicenseIdentifier)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Regular treatments come first, then one treatment per temporary entry; the immutable set
     * keeps this encounter order and keeps only the first of any elements equal under their equals
     * method.
     */
    private ImmutableSet<Treatment> computeTreatments(
            final ImmutableSet<Treatment> treatments,
            final ImmutableSet<TemporaryTreatmentAndSessions> temporaryTreatmentAndSessions
    ) {
        return Stream.concat(
                    treatments.stream(),
                    temporaryTreatmentAndSessions.stream()
                            .map(TemporaryTreatmentAndSessions::getTreatment)
                )
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Merges three sources in a fixed order: one session per regular pair, then every session of
     * each temporary treatment, then note sessions; the result keeps that order, and duplicates
     * across sources appear once.
     */
    private ImmutableSet<Session> computeSessions(
            final ImmutableSet<SessionAndInvoices> sessionsAndInvoices,
            final ImmutableSet<TemporaryTreatmentAndSessions> temporaryTreatmentAndSessions,
            final ImmutableSet<Session> noteSessions
    ) {
        final Stream<Session> patientSessionsStream = sessionsAndInvoices.stream().map(SessionAndInvoices::getSession);
        final Stream<Session> temporaryTreatmentSessionsStream = temporaryTreatmentAndSessions.stream()
                .flatMap(temporaryTreatment -> temporaryTreatment.getSessions().stream());
        return Stream.concat(
                        patientSessionsStream,
                    Stream.concat(
                                temporaryTreatmentSessionsStream,
                            noteSessions.stream()
                    )
                )
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Combines the already flattened regular invoices with every invoice held by the temporary
     * treatments, regular ones first, into one immutable set.
     */
    private ImmutableSet<Invoice> computeInvoices(
            final ImmutableSet<Invoice> invoices,
            final ImmutableSet<TemporaryTreatmentAndSessions> temporaryTreatmentAndSessions
    ) {
        final Stream<Invoice> temporaryTreatmentInvoicesStream = temporaryTreatmentAndSessions.stream()
                .flatMap(temporaryTreatment -> temporaryTreatment.getInvoices().stream());
        return Stream.concat(invoices.stream(), temporaryTreatmentInvoicesStream)
                .collect(ImmutableSet.toImmutableSet());
    }
}
