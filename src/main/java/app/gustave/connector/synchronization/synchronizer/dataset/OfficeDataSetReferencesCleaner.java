/*
 * Keeps the data set's references consistent after sessions have been dropped. Treatments with no
 * patient session are removed first. Then treatments whose patient is absent are removed, followed
 * by patient sessions whose treatment did not survive and invoices whose patient session did not
 * survive. Each step uses the result of the one before, and patients are never removed.
 */
package app.gustave.connector.synchronization.synchronizer.dataset;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionType;
import app.gustave.connector.backend.synchronization.domain.Treatment;

import com.google.common.collect.ImmutableSet;

import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class OfficeDataSetReferencesCleaner {

    OfficeDataSet cleanReferences(OfficeDataSet officeDataSet) {
        return removeBrokenReferences(
                removeNotReferencedTreatments(officeDataSet)
        );
    }

    private OfficeDataSet removeNotReferencedTreatments(
            OfficeDataSet officeDataSet
    ) {
        // Each PATIENT session must carry a patient session, or Optional.get throws. A treatment
        // referenced by no remaining patient session loses its last reference here.
        ImmutableSet<String> idsOfTreatmentsWithSessions = officeDataSet
                .getSessions()
                .stream()
                .filter(session -> session.getType() == SessionType.PATIENT)
                .map(session -> session.getPatientSession().get().getTreatmentId())
                .collect(toImmutableSet());

        ImmutableSet<Treatment> treatments = officeDataSet
                .getTreatments()
                .stream()
                .filter(treatment -> idsOfTreatmentsWithSessions.contains(treatment.getId()))
                .collect(toImmutableSet());

        return new OfficeDataSet(
                officeDataSet.getPatients(),
                treatments,
                officeDataSet.getSessions(),
                officeDataSet.getInvoices()
        );
    }

    private OfficeDataSet removeBrokenReferences(OfficeDataSet officeDataSet) {
        ImmutableSet<String> patientsIds = officeDataSet
                .getPatients()
                .stream()
                .map(Patient::getId)
                .collect(toImmutableSet());

        // For example, a treatment whose patient id is not in the patient set is dropped here, and
        // with it all its sessions and their invoices below.
        ImmutableSet<Treatment> treatments = officeDataSet
                .getTreatments()
                .stream()
                .filter(treatment -> patientsIds.contains(treatment.getPatientId()))
                .collect(toImmutableSet());

        ImmutableSet<String> treatmentsIds = treatments
                .stream()
                .map(Treatment::getId)
                .collect(toImmutableSet());

        // These ids come from the pruned treatments computed just above, not from the input set.
        ImmutableSet<Session> patientSessions = officeDataSet
                .getSessions()
                .stream()
                .filter(session -> session.getType() == SessionType.PATIENT)
                .filter(
                        patientSession -> treatmentsIds
                                .contains(patientSession.getPatientSession().get().getTreatmentId())
                )
                .collect(toImmutableSet());

        // Only PATIENT and NOTE sessions make it into the result, so a session of any other type
        // is dropped. NOTE sessions are kept without any reference check.
        Stream<Session> noteSessionsStream = officeDataSet
                .getSessions()
                .stream()
                .filter(session -> session.getType() == SessionType.NOTE);

        ImmutableSet<Session> sessions = Stream
                .concat(
                        patientSessions.stream(),
                        noteSessionsStream
                )
                .collect(toImmutableSet());

        // Invoices are matched only against surviving patient session ids, so an invoice whose
        // session id names a NOTE session is dropped.
        ImmutableSet<String> patientSessionsIds = patientSessions
                .stream()
                .map(Session::getId)
                .collect(toImmutableSet());

        ImmutableSet<Invoice> invoices = officeDataSet
                .getInvoices()
                .stream()
                .filter(invoice -> patientSessionsIds.contains(invoice.getSessionId()))
                .collect(toImmutableSet());

        return new OfficeDataSet(officeDataSet.getPatients(), treatments, sessions, invoices);
    }
}
