/*
 * Reads the session count from the leading digits of a trimmed treatment code, where the digits
 * must be followed by an uppercase letter; for example, 10 AMK gives 10. Codes in any other form
 * give 0.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import static java.lang.Integer.valueOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
class SessionsCountComputer {

  private static final Pattern SESSIONS_COUNT_PATTERN = Pattern.compile("^([0-9]+)\\s*[A-Z].*");

  int computeSessionsCount(String treatmentCode) {
    Matcher matcher = SESSIONS_COUNT_PATTERN.matcher(treatmentCode.trim());
    if (matcher.matches()) {
      try {
        return valueOf(matcher.group(1));
      } catch (NumberFormatException nfe) {
        log.debug("Invalid treatement sessions count: {}", matcher.group(1), nfe);
        return 0;
      }
    } else {
      log.debug("Invalid treatment code: {}", treatmentCode);
      return 0;
    }
  }

}
