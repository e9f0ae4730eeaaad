/*
 * Every method in this price checker does nothing, so a caller holding a PriceChecker can call it
 * unconditionally and get no counting, comparison or report output.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;

import com.google.common.collect.ImmutableSet;

class InactivePriceChecker implements PriceChecker {

  @Override
  public void checkPrice(Price price, ImmutableSet<VegaInvoice> vegaInvoices) {
  }

  @Override
  public void printReport() {
  }

  @Override
  public void checkInvoicesCount(ImmutableSet<VegaInvoice> vegaInvoices, ImmutableSet<Invoice> invoices) {
  }
}
