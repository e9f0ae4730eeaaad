/*
 * Contract for checking a session's reference invoices against ones produced by a supplier, which
 * an implementation may call or ignore, plus a summary report.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Session;

import com.google.common.collect.ImmutableSet;

import java.util.function.Supplier;

interface InvoicesChecker {
	void checkPatientSessionInvoices(Session session, ImmutableSet<Invoice> invoices, Supplier<ImmutableSet<Invoice>> invoicesComputer);
	void printReport();
}
