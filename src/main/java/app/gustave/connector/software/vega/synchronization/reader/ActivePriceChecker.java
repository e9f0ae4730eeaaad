/*
 * Compares synchronized prices and invoice counts against the Vega invoices they came from, counts
 * matches and mismatches, and logs each mismatch. The counters belong to the instance and only
 * ever grow, so one checker accumulates a whole run until printReport logs the totals.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import static java.lang.Math.round;
import static java.lang.Math.toIntExact;
import static java.util.function.Predicate.not;

import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;

import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ActivePriceChecker implements PriceChecker {

  private static final Logger LOGGER = LoggerFactory.getLogger(ActivePriceChecker.class);
  private static final VegaInvoiceMatcher VEGA_INVOICE_MATCHER = new VegaInvoiceMatcher();

  private int rightPricesCounter = 0;
  private int wrongPricesCounter = 0;
  private int rightInvoicesCounter = 0;
  private int wrongInvoicesCounter = 0;

  @Override
  public void printReport() {
    LOGGER.info("Prices report: ✓ {} ✗ {}", rightPricesCounter, wrongPricesCounter);
    LOGGER.info("Invoices report: ✓ {} ✗ {}", rightInvoicesCounter, wrongInvoicesCounter);
  }

  @Override
  public void checkPrice(Price price, ImmutableSet<VegaInvoice> vegaInvoices) {
    if (isEquivalent(vegaInvoices, price)) {
      ++rightPricesCounter;
    } else {
      ++wrongPricesCounter;
      LOGGER.warn("Price Error: {} does not match {}", price, vegaInvoices);
    }
  }

  private boolean isEquivalent(ImmutableSet<VegaInvoice> vegaInvoices, Price price) {
    // Sums the computed price of every Vega invoice, starting from Price.zero(), so an empty set
    // only matches a zero price.
    Price totalPrice = vegaInvoices.stream().map(this::computeInvoicePrice).reduce(Price.zero(), Price::add);
    return totalPrice.equals(price);
  }

  private Price computeInvoicePrice(VegaInvoice invoice) {
    // Example: a ratio of 60 and a standard price of 2500 give round(60 * 2500 / 100) = 1500 for
    // social security and 1000 for the mutual fund. With a price of 3000, the extra is 500.
    // toIntExact throws if the rounded value does not fit in an int.
    int socialSecurityPrice = toIntExact(round(invoice.getSocialSecurityRatio() * invoice.getStandardPrice() / 100d));
    int mutualFundPrice = invoice.getStandardPrice() - socialSecurityPrice;
    int extraPrice = invoice.getPrice() - invoice.getStandardPrice();
    return new Price(socialSecurityPrice, mutualFundPrice, extraPrice);
  }

  @Override
  public void checkInvoicesCount(ImmutableSet<VegaInvoice> vegaInvoices, ImmutableSet<Invoice> invoices) {
    // All travel invoices together count as one invoice, so 3 other invoices plus 2 travel ones
    // are expected to match 4 invoices.
    int notTravelVegaInvoicesCount = toIntExact(vegaInvoices.stream().filter(not(VEGA_INVOICE_MATCHER::isTravelInvoice)).count());
    int travelVegaInvoicesCount = vegaInvoices.stream().anyMatch(VEGA_INVOICE_MATCHER::isTravelInvoice) ? 1 : 0;
    int vegaInvoicesCount = notTravelVegaInvoicesCount + travelVegaInvoicesCount;
    // When there are no Vega invoices, neither invoice counter changes.
    if (vegaInvoicesCount > 0) {
      int invoicesCount = invoices.size();
      if (vegaInvoicesCount != invoicesCount) {
        LOGGER.warn("Wrong invoices count: found {} ({}) but {} in Vega {}", invoicesCount, invoices, vegaInvoicesCount, vegaInvoices);
        ++wrongInvoicesCounter;
      } else {
        ++rightInvoicesCounter;
      }
    }
  }

  public boolean hasWrongPrices() {
    return wrongPricesCounter > 0;
  }

  public boolean hasWrongInvoices() {
    return wrongInvoicesCounter > 0;
  }

}
