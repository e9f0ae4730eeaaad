/*
 * Pairs one session with its invoices as a value object; Lombok generates accessors, equals and
 * hashCode, while NonFinal leaves the class open to subclassing.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Session;

import com.google.common.collect.ImmutableSet;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class PatientSessionAndInvoices {
    Session session;
    ImmutableSet<Invoice> invoices;
}
