/*
 * Compares, for each patient session, the reference invoices with invoices computed on demand, and
 * sorts any mismatch into a kind while counting it. checkPatientSessionInvoices bumps the session
 * counter and calls the supplier. When the two sets differ, it bumps the error counter and tries
 * two price normalisations in turn to name the kind of error. printReport then logs the tallies,
 * which are plain mutable fields on one instance and so cover every call made on it.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.backend.synchronization.domain.Session;

import com.google.common.collect.ImmutableSet;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveInvoicesChecker implements InvoicesChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(ActiveInvoicesChecker.class);

	/**
	 * Counts every mismatching session; the two counters below are subsets of it, and the report's
	 * success figure is patientSessionsCount minus this.
	 */
	private int errorsCount = 0;
	private int socialSecurityRatioErrorsCount = 0;
	private int priceRepartitionErrorsCount = 0;
	private int patientSessionsCount = 0;

	@Override
	public void checkPatientSessionInvoices(Session session, ImmutableSet<Invoice> referenceInvoices,
			Supplier<ImmutableSet<Invoice>> invoicesComputer) {

		this.patientSessionsCount++;

		ImmutableSet<Invoice> computedInvoices = invoicesComputer.get();
		if (!referenceInvoices.equals(computedInvoices)) {
			errorsCount++;
			// Order matters: a mismatch that disappears once the social security and mutual fund
			// prices are merged is labelled a ratio error, even though merging all three prices
			// would also make it disappear.
			if (equalWhenChanging(referenceInvoices, computedInvoices, this::withoutSocialSecurityRatio)) {
				LOGGER.warn("Social security ratio error for session {}" + REFERENCE_COMPUTED_INVOICES,
						session, referenceInvoices, computedInvoices);
				socialSecurityRatioErrorsCount++;
			} else if (equalWhenChanging(referenceInvoices, computedInvoices, this::withOnlyExtraPrice)) {
				LOGGER.warn("Price repartition error for session {}" + REFERENCE_COMPUTED_INVOICES,
						session, referenceInvoices, computedInvoices);
				priceRepartitionErrorsCount++;
			} else {
				LOGGER.warn("Invoices computing error for session {}" + REFERENCE_COMPUTED_INVOICES,
						session, referenceInvoices, computedInvoices);
			}
		}
	}

	private final static String REFERENCE_COMPUTED_INVOICES = ", reference invoices: {}, computed invoices: {}";

	/**
	 * Applies the same transformer to both sets and compares the results, so only the price
	 * differences that the transformer erases are ignored.
	 */
	private boolean equalWhenChanging(ImmutableSet<Invoice> referenceInvoices, ImmutableSet<Invoice> computedInvoices, UnaryOperator<Invoice> transformer) {
		ImmutableSet<Invoice> transformedReferenceInvoices = referenceInvoices.stream().map(transformer).collect(ImmutableSet.toImmutableSet());
		ImmutableSet<Invoice> transformedComputedInvoices = computedInvoices.stream().map(transformer).collect(ImmutableSet.toImmutableSet());
		return transformedReferenceInvoices.equals(transformedComputedInvoices);
	}

	/**
	 * For example, prices of social security 10, mutual fund 5, extra 2 and of 12, 3, 2 both
	 * become zero, 15 and 2, so their prices match after this step.
	 */
	private Invoice withoutSocialSecurityRatio(Invoice invoice) {
		Price price = new Price(
				0,
				invoice.getPrice().getSocialSecurityPrice() + invoice.getPrice().getMutualFundPrice(),
				invoice.getPrice().getExtraPrice()
		);
		return buildInvoice(invoice, price);
	}

	private Invoice withOnlyExtraPrice(Invoice invoice) {
		Price price = new Price(
				0,
				0,
				invoice.getPrice().getSocialSecurityPrice() +
						invoice.getPrice().getMutualFundPrice() +
						invoice.getPrice().getExtraPrice()
		);
		return buildInvoice(invoice, price);
	}

	private Invoice buildInvoice(Invoice invoice, Price price) {
		return new Invoice(
				invoice.getId(),
				invoice.getSessionId(),
				invoice.getType(),
				price,
				invoice.getPayment(),
				invoice.getCreationInstant()
		);
	}

	@Override
	public void printReport() {
		LOGGER.info("Invoices report: ✓ {} ✗ {} ({} social security ✗, {} price repartition ✗)",
				patientSessionsCount - errorsCount, errorsCount, socialSecurityRatioErrorsCount, priceRepartitionErrorsCount);
	}

	public boolean hasErrors() {
		return this.errorsCount > 0;
	}
}
