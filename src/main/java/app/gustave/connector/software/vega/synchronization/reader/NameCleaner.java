/*
 * Normalizes names using the default locale: last names are upper-cased, and first names are
 * lower-cased and then capitalized after each space and hyphen.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
class NameCleaner {

  String cleanLastName(String lastName) {
    return lastName.toUpperCase();
  }

  String cleanFirstName(String firstName) {
    String result = firstName.toLowerCase();
    result = capitalizeAfterSeparator(result, " ");
    result = capitalizeAfterSeparator(result, "-");
    return result;
  }

  /**
   * Example: JEAN-PIERRE MARIE becomes Jean-Pierre Marie. split drops trailing empty pieces, so a
   * trailing separator disappears.
   */
  private String capitalizeAfterSeparator(String value, String separator) {
    String[] words = value.split(separator);
    return Stream.of(words).map(StringUtils::capitalize).collect(Collectors.joining(separator));
  }

}
