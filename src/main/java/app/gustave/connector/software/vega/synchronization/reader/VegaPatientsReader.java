/*
 * Chooses which Vega patients to synchronize and converts each one into a backend Patient. A
 * patient is kept when any of their treatments or any of their sessions belongs to a synchronized
 * physiotherapist, with treatments checked first and sessions looked up only when no treatment
 * matches. Each kept patient is paired with the insured-person record found by its insured-person
 * id and passed to VegaPatientReader. The result is an immutable set, so patients that are equal
 * by equals appear once.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.software.vega.xml.domain.VegaInsuredPerson;
import app.gustave.connector.software.vega.xml.domain.VegaPatient;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class VegaPatientsReader {

    private final VegaPatientReader vegaPatientReader;

    VegaPatientsReader(VegaPatientReader vegaPatientReader) {
        this.vegaPatientReader = vegaPatientReader;
    }

    ImmutableSet<Patient> readPatients(
            VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            VegaIndexedDataSet vegaIndexedDataSet,
            Location location) {

        return vegaIndexedDataSet.getPatients().stream()
                                 // ignore patients who have no treatment nor session with one of the synchronized physiotherapists
                                 .filter(vegaPatient -> hasTreatmentOrSession(
                                         vegaPatient, vegaIndexedDataSet, synchronizedPhysiotherapistsRegistry))
                                 .map(vegaPatient -> buildPatient(vegaPatient, vegaIndexedDataSet, location))
                                 .collect(ImmutableSet.toImmutableSet());
    }

    private boolean hasTreatmentOrSession(
            VegaPatient vegaPatient,
            VegaIndexedDataSet vegaIndexedDataSet,
            VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry) {

        // Treatments are checked before sessions, so the session lookup is skipped as soon as one
        // treatment qualifies.
        ImmutableSet<VegaTreatment> patientsTreatments = vegaIndexedDataSet.getTreatmentsByPatientId(vegaPatient.getId());

        boolean patientHasTreatmentWithOnePhysiotherapist = patientsTreatments
                .stream()
                .anyMatch(treatment -> synchronizedPhysiotherapistsRegistry.isSynchronized(treatment.getPhysiotherapistId()));

        if (patientHasTreatmentWithOnePhysiotherapist) {
            return true;
        }

        ImmutableSet<VegaSession> patientSessions = vegaIndexedDataSet.getPatientSessions(vegaPatient.getId());

        // Reached only when no treatment matched, and yields false when the patient has no
        // sessions either.
        return patientSessions.stream()
                              .anyMatch(session -> synchronizedPhysiotherapistsRegistry.isSynchronized(session.getPhysiotherapistId()));
    }

    private Patient buildPatient(
            VegaPatient vegaPatient,
            VegaIndexedDataSet vegaIndexedDataSet,
            Location location) {

        String insuredPersonId = vegaPatient.getInsuredPersonId();

        // An unknown insured-person id gives an empty Optional, which leaves the patient's gender
        // empty.
        Optional<VegaInsuredPerson> optionalVegaInsuredPerson = vegaIndexedDataSet.getInsuredPerson(insuredPersonId);

        return vegaPatientReader.readPatient(vegaPatient, optionalVegaInsuredPerson, location);
    }

}
