/*
 * Implements InvoicesChecker with empty methods: the invoice supplier is never invoked, so no
 * invoices are computed and nothing is logged, letting callers turn checking off without
 * branching.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Session;

import com.google.common.collect.ImmutableSet;

import java.util.function.Supplier;

class InactiveInvoicesChecker implements InvoicesChecker {

	@Override
	public void checkPatientSessionInvoices(Session session, ImmutableSet<Invoice> referenceInvoices, Supplier<ImmutableSet<Invoice>> invoicesComputer) {
		// noop
	}

	@Override
	public void printReport() {
		// noop
	}
}
