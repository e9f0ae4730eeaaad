/*
 * Immutable pair of a synchronized session and its invoices, with Lombok generating the getters,
 * equality and hashing.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Session;

import com.google.common.collect.ImmutableSet;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class SessionAndInvoices {

  Session session;

  ImmutableSet<Invoice> invoices;

}
