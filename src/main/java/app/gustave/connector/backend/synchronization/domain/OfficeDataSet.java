/*
 * Immutable bundle of one office's patients, treatments, sessions and invoices, each held in a
 * Guava ImmutableSet and sent whole by OfficeDataSetSynchronizer.
 */
package app.gustave.connector.backend.synchronization.domain;

import com.google.common.collect.ImmutableSet;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class OfficeDataSet {

    ImmutableSet<Patient> patients;
    ImmutableSet<Treatment> treatments;
    ImmutableSet<Session> sessions;
    ImmutableSet<Invoice> invoices;
}
