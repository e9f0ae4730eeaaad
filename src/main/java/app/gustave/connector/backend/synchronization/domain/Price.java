/*
 * Immutable amount split into social security, mutual fund and extra parts. The add method returns
 * a new Price and leaves both operands unchanged; zero is the starting value for sums.
 */
package app.gustave.connector.backend.synchronization.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Price {

  int socialSecurityPrice;
  int mutualFundPrice;
  int extraPrice;

  // region service

  public Price add(Price price) {
    // Each part is summed on its own, so (10,5,2) plus (3,0,1) gives (13,5,3).
    return new Price(socialSecurityPrice + price.getSocialSecurityPrice(),
        mutualFundPrice + price.getMutualFundPrice(),
        extraPrice + price.getExtraPrice());
  }

  public static Price zero() {
    return new Price(0, 0, 0);
  }

  // endregion service
}
