/*
 * Assembles the OfficeDataSet for one raw Kine4000DataSet. It first resolves which
 * physiotherapists are synchronized and builds the indexed data set once, then feeds both to the
 * patient, session-and-invoice and note readers; treatments are read from the raw data set
 * instead. Future sessions arrive grouped with their treatments, so their treatments and their
 * session-invoice pairs are merged into the main sets. Invoices are then flattened out of every
 * merged pair. Each merge collects into an ImmutableSet, so equal elements from two sources
 * collapse into one.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.software.kine4000.database.domain.Kine4000DataSet;
import app.gustave.connector.software.kine4000.synchronization.configuration.Kine4000Configuration;

import com.google.common.collect.ImmutableSet;

import java.time.ZoneId;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class Kine4000OfficeDataSetExtractor {

    private final Kine4000PatientsReader kine4000PatientsReader;
    private final Kine4000TreatmentsReader kine4000TreatmentsReader;
    private final Kine4000PatientSessionsAndInvoicesReader kine4000PatientSessionsAndInvoicesReader;
    private final Kine4000NoteSessionsReader kine4000NoteSessionsReader;
    private final Kine4000SynchronizedPhysiotherapistsFinder kine4000SynchronizedPhysiotherapistsFinder;
    private final Kine4000Configuration kine4000Configuration;

    Kine4000OfficeDataSetExtractor(Kine4000PatientsReader kine4000PatientsReader,
                                   Kine4000TreatmentsReader kine4000TreatmentsReader,
                                   Kine4000PatientSessionsAndInvoicesReader kine4000PatientSessionsAndInvoicesReader,
                                   Kine4000NoteSessionsReader kine4000NoteSessionsReader,
                                   Kine4000SynchronizedPhysiotherapistsFinder kine4000SynchronizedPhysiotherapistsFinder,
                                   Kine4000Configuration kine4000Configuration) {
        this.kine4000PatientsReader = kine4000PatientsReader;
        this.kine4000TreatmentsReader = kine4000TreatmentsReader;
        this.kine4000PatientSessionsAndInvoicesReader = kine4000PatientSessionsAndInvoicesReader;
        this.kine4000NoteSessionsReader = kine4000NoteSessionsReader;
        this.kine4000SynchronizedPhysiotherapistsFinder = kine4000SynchronizedPhysiotherapistsFinder;
        this.kine4000Configuration = kine4000Configuration;
    }

    /**
     * The zone comes from the location and is used for treatments and notes, while the patient and
     * session readers get the whole location.
     */
    OfficeDataSet extractOfficeDataSet(Kine4000DataSet kine4000DataSet, ImmutableSet<String> physiotherapistsLicenseIdentifiers, Location location) {
        final ZoneId zoneId = location.getZoneId();
        // Resolved before any reader runs, because the patient, session and note readers all take
        // this registry as input.
        final Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapists = readPhysiotherapistsToExtract(kine4000DataSet,
                physiotherapistsLicenseIdentifiers);

        // Built once and shared by every reader below; build throws if two treatments or two
        // payments share an id.
        final Kine4000IndexedDataSet kine4000IndexedDataSet = Kine4000IndexedDataSet.build(kine4000DataSet);
        final ImmutableSet<Patient> patients = kine4000PatientsReader.readPatients(kine4000IndexedDataSet, synchronizedPhysiotherapists, location);
        final ImmutableSet<Treatment> treatments = kine4000TreatmentsReader.readTreatments(kine4000DataSet, zoneId);

        // Configuration decides the checker: when price checking is on, the active checker is
        // used.
        final InvoicesChecker invoicesChecker = buildInvoicesChecker();
        final ImmutableSet<PatientSessionAndInvoices> patientSessionAndInvoices = kine4000PatientSessionsAndInvoicesReader.readPatientSessionsAndInvoices(
                kine4000IndexedDataSet, synchronizedPhysiotherapists, invoicesChecker, location);

        // The same reader returns future sessions grouped under their treatments, and these groups
        // supply both extra treatments and extra session-invoice pairs below.
        final ImmutableSet<TreatmentWithPatientSessionsAndInvoices> treatmentsWithFuturePatientSessions = kine4000PatientSessionsAndInvoicesReader
                .readFuturePatientSessionsAndInvoices(kine4000IndexedDataSet, synchronizedPhysiotherapists, location);

        final ImmutableSet<Treatment> allTreatments = computeTreatments(treatments, treatmentsWithFuturePatientSessions);
        final ImmutableSet<PatientSessionAndInvoices> allPatientSessionAndInvoices = computePatientSessionsAndInvoices(patientSessionAndInvoices,
                treatmentsWithFuturePatientSessions);

        final ImmutableSet<Session> noteSessions = kine4000NoteSessionsReader.readNoteSessions(kine4000IndexedDataSet, synchronizedPhysiotherapists,
                zoneId);
        // Note sessions are merged with the patient sessions, and a session equal in both sources
        // is kept once.
        final ImmutableSet<Session> sessions = computeSessions(allPatientSessionAndInvoices, noteSessions);

        // Invoices come from the merged pairs, so the invoices of future sessions are included as
        // well.
        final ImmutableSet<Invoice> invoices = allPatientSessionAndInvoices.stream()
                .flatMap(aPatientSessionAndInvoices -> aPatientSessionAndInvoices.getInvoices().stream())
                .collect(toImmutableSet());

        return new OfficeDataSet(patients, allTreatments, sessions, invoices);
    }

    /**
     * Reads the configuration on each extraction rather than caching the choice.
     */
    private InvoicesChecker buildInvoicesChecker() {
        if (kine4000Configuration.isCheckPrices()) {
            return new ActiveInvoicesChecker();
        }

        return new InactiveInvoicesChecker();
    }

    /**
     * Patient sessions are taken out of their pairs, leaving the invoices behind, before the notes
     * are added.
     */
    private ImmutableSet<Session> computeSessions(ImmutableSet<PatientSessionAndInvoices> allPatientSessionAndInvoices,
                                                  ImmutableSet<Session> noteSessions) {
        Stream<Session> patientSessionsStream = allPatientSessionAndInvoices.stream().map(PatientSessionAndInvoices::getSession);
        return Stream.concat(patientSessionsStream, noteSessions.stream()).collect(toImmutableSet());
    }

    /**
     * A future-session group whose treatment Optional is empty adds no treatment, but its sessions
     * are still added by computePatientSessionsAndInvoices. For example, regular treatments {A}
     * plus groups holding treatment A and no treatment give {A}.
     */
    private ImmutableSet<Treatment> computeTreatments(ImmutableSet<Treatment> treatments,
                                                      ImmutableSet<TreatmentWithPatientSessionsAndInvoices> treatmentsWithFuturePatientSessions) {
        Stream<Treatment> treatmentsOfFuturePatientSessions = treatmentsWithFuturePatientSessions.stream()
                .map(TreatmentWithPatientSessionsAndInvoices::getTreatment)
                .filter(Optional::isPresent)
                .map(Optional::get);
        return Stream.concat(treatments.stream(), treatmentsOfFuturePatientSessions).collect(toImmutableSet());
    }

    /**
     * Flattens the session-invoice pairs of every group and adds them to the regular pairs.
     */
    private ImmutableSet<PatientSessionAndInvoices> computePatientSessionsAndInvoices(ImmutableSet<PatientSessionAndInvoices> patientSessionAndInvoices,
                                                                                      ImmutableSet<TreatmentWithPatientSessionsAndInvoices> treatmentsWithFuturePatientSessions) {
        return Stream.concat(patientSessionAndInvoices.stream(),
                        treatmentsWithFuturePatientSessions
                                .stream()
                                .flatMap(treatmentWithPatientSessionsAndInvoices -> treatmentWithPatientSessionsAndInvoices.getPatientSessionsAndInvoices().stream()))
                .collect(toImmutableSet());
    }

    /**
     * Matches the data set's physiotherapists against the requested license identifiers and wraps
     * the result in a registry used for lookups by login.
     */
    private Kine4000SynchronizedPhysiotherapistsRegistry readPhysiotherapistsToExtract(Kine4000DataSet kine4000DataSet,
                                                                                       ImmutableSet<String> physiotherapistsLicenseIdentifiers) {
        ImmutableSet<Kine4000SynchronizedPhysiotherapist> synchronizedPhysiotherapists = this.kine4000SynchronizedPhysiotherapistsFinder
                .findSynchronizedPhysiotherapists(kine4000DataSet.getPhysiotherapists(), physiotherapistsLicenseIdentifiers);
        return Kine4000SynchronizedPhysiotherapistsRegistry.build(synchronizedPhysiotherapists);
    }

}
