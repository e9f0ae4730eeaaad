/*
 * Derives a gender from the first character of a social security identifier: 1 gives male, 2 gives
 * female, and anything else, including an empty string, gives no value.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Gender;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class GenderComputer {

  Optional<Gender> computeGender(String socialSecurityIdentifier) {
    if (socialSecurityIdentifier.startsWith("1")) {
      return Optional.of(Gender.MALE);
    } else if (socialSecurityIdentifier.startsWith("2")) {
      return Optional.of(Gender.FEMALE);
    } else {
      return Optional.empty();
    }
  }

}
