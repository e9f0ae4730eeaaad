package app.gustave.connector.software.kinemax.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.Treatment;

import com.google.common.collect.ImmutableSet;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * One patient's temporary treatment along with its sessions and the invoices made for sessions in
 * state 2.
 */
@Value
@NonFinal
class TemporaryTreatmentAndSessions {
    Treatment treatment;
    ImmutableSet<Session> sessions;
    ImmutableSet<Invoice> invoices;
}
