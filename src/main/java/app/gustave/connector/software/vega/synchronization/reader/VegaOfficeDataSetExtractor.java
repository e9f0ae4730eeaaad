/*
 * Turns a parsed Vega data set into the backend office data set. It selects the Vega
 * physiotherapists matching the office's license identifiers into a registry and indexes the raw
 * data once. From that index it reads patients, treatments, and sessions with their invoices.
 * Treatments are kept only for patients that were read, so patients must be read first, and all
 * sessions are judged against one now instant taken at the start. A price checker chosen by
 * configuration is used while sessions are read and prints its report afterwards.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.software.vega.synchronization.configuration.VegaConfiguration;
import app.gustave.connector.software.vega.xml.domain.VegaDataSet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;

import org.springframework.stereotype.Service;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

@Service
class VegaOfficeDataSetExtractor {

    private final VegaSynchronizedPhysiotherapistsFinder vegaSynchronizedPhysiotherapistsFinder;
    private final VegaPatientsReader vegaPatientsReader;
    private final VegaTreatmentsReader vegaTreatmentsReader;
    private final VegaSessionsReader vegaSessionsReader;
    private final VegaConfiguration vegaConfiguration;

    VegaOfficeDataSetExtractor(VegaSynchronizedPhysiotherapistsFinder vegaSynchronizedPhysiotherapistsFinder,
                               VegaPatientsReader vegaPatientsReader,
                               VegaTreatmentsReader vegaTreatmentsReader,
                               VegaSessionsReader vegaSessionsReader,
                               VegaConfiguration vegaConfiguration) {
        this.vegaSynchronizedPhysiotherapistsFinder = vegaSynchronizedPhysiotherapistsFinder;
        this.vegaPatientsReader = vegaPatientsReader;
        this.vegaTreatmentsReader = vegaTreatmentsReader;
        this.vegaSessionsReader = vegaSessionsReader;
        this.vegaConfiguration = vegaConfiguration;
    }

    /**
     * Takes the raw data set, the license identifiers of the office's physiotherapists and the
     * office location; its zone is used for treatments, and the full location goes to the patient
     * and session readers.
     */
    OfficeDataSet extractOfficeDataSet(VegaDataSet vegaDataSet,
                                       ImmutableSet<String> physiotherapistsLicenseIdentifiers,
                                       Location location) {
        // Captured once so every session in this run is compared with the same instant when
        // deciding whether its invoices are due.
        Instant now = Instant.now();
        ZoneId zoneId = location.getZoneId();

        VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry = readPhysiotherapistsToExtract(vegaDataSet,
                                                                                                                      physiotherapistsLicenseIdentifiers);

        // The index is built once from the raw data set and shared by the patient, treatment and
        // session readers below.
        VegaIndexedDataSet vegaIndexedDataSet = VegaIndexedDataSet.build(vegaDataSet);

        ImmutableSet<Patient> patients = vegaPatientsReader.readPatients(synchronizedPhysiotherapistsRegistry,
                                                                         vegaIndexedDataSet,
                                                                         location);

        ImmutableSet<Treatment> treatments = computeTreatments(vegaIndexedDataSet,
                                                               patients,
                                                               zoneId);

        // Sessions and their invoices are read together as pairs, then split: each pair adds its
        // session to one set and all its invoices to another.
        ImmutableSet<SessionAndInvoices> sessionsAndInvoices = readSessionsAndInvoices(vegaIndexedDataSet,
                                                                                       synchronizedPhysiotherapistsRegistry,
                                                                                       now,
                                                                                       location);
        ImmutableSet<Session> sessions = sessionsAndInvoices.stream()
                .map(SessionAndInvoices::getSession)
                .collect(toImmutableSet());
        ImmutableSet<Invoice> invoices = sessionsAndInvoices.stream()
                .flatMap(sessionAndInvoices -> sessionAndInvoices.getInvoices().stream())
                .collect(toImmutableSet());

        return new OfficeDataSet(patients,
                                 treatments,
                                 sessions,
                                 invoices);
    }

    /**
     * Matches the data set's physiotherapists against the license identifiers and wraps the result
     * in a registry that later readers use to map Vega physiotherapist ids to synchronized
     * identifiers.
     */
    private VegaSynchronizedPhysiotherapistsRegistry readPhysiotherapistsToExtract(VegaDataSet vegaDataSet,
                                                                                   ImmutableSet<String> physiotherapistsLicenseIdentifiers) {
        ImmutableSet<VegaSynchronizedPhysiotherapist> synchronizedPhysiotherapists = vegaSynchronizedPhysiotherapistsFinder.findSynchronizedPhysiotherapists(vegaDataSet.getPhysiotherapists(),
                                                                                                                                                            physiotherapistsLicenseIdentifiers);
        return VegaSynchronizedPhysiotherapistsRegistry.build(synchronizedPhysiotherapists);
    }

    /**
     * Reads every treatment from the index and keeps those whose patient id belongs to a read
     * patient; with patients {A} and treatments for A and B, only A's remain. Equal treatments
     * collapse into the returned set.
     */
    private ImmutableSet<Treatment> computeTreatments(VegaIndexedDataSet vegaIndexedDataSet,
                                                      ImmutableSet<Patient> patients,
                                                      ZoneId zoneId) {
        ImmutableSet<String> patientIds = patients.stream()
                .map(Patient::getId)
                .collect(toImmutableSet());
        ImmutableList<Treatment> treatments = vegaTreatmentsReader.readTreatments(vegaIndexedDataSet,
                                                                                                        zoneId);
        return treatments.stream()
                .filter(treatment -> patientIds.contains(treatment.getPatientId()))
                .collect(toImmutableSet());
    }

    /**
     * A fresh price checker is built for each extraction and handed to the session reader; its
     * report is printed only after all sessions have been read, so it covers this run alone.
     */
    private ImmutableSet<SessionAndInvoices> readSessionsAndInvoices(VegaIndexedDataSet vegaIndexedDataSet,
                                                                     VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
                                                                     Instant now,
                                                                     Location location) {
        PriceChecker priceChecker = buildPriceChecker();
        ImmutableSet<SessionAndInvoices> sessionsAndInvoices = vegaSessionsReader.readSessionsAndInvoices(vegaIndexedDataSet,
                                                                                                          synchronizedPhysiotherapistsRegistry,
                                                                                                          priceChecker,
                                                                                                          now,
                                                                                                          location);
        priceChecker.printReport();
        return sessionsAndInvoices;
    }

    /**
     * The checkPrices configuration flag chooses between the active checker and the inactive one.
     */
    private PriceChecker buildPriceChecker() {
        if (vegaConfiguration.isCheckPrices()) {
            return new ActivePriceChecker();
        } else {
            return new InactivePriceChecker();
        }
    }
}
