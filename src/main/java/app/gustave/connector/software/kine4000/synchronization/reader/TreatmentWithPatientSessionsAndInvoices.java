/*
 * Bundles an optional treatment with a set of patient sessions and their invoices; the Optional
 * lets the sessions be carried when no treatment is present.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Treatment;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class TreatmentWithPatientSessionsAndInvoices {
    Optional<Treatment> treatment;
    ImmutableSet<PatientSessionAndInvoices> patientSessionsAndInvoices;
}
