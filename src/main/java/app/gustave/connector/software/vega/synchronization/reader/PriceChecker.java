/*
 * Defines the contract for checking synchronized prices and invoice counts against Vega invoices.
 * ActivePriceChecker counts and logs mismatches, while InactivePriceChecker ignores every call.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;

import com.google.common.collect.ImmutableSet;

interface PriceChecker {

  void printReport();

  void checkPrice(Price price, ImmutableSet<VegaInvoice> vegaInvoices);

  void checkInvoicesCount(ImmutableSet<VegaInvoice> vegaInvoices, ImmutableSet<Invoice> invoices);

}
