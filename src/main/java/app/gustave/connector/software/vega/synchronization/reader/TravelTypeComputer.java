/*
 * Returns the travel type from a session comment that is exactly IFA= followed by IFD, IFS, IFO,
 * IFR, IFN, IFP or IFV, with surrounding spaces allowed. Any other comment gives IFD.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

@Service
class TravelTypeComputer {

  private static final Pattern PATTERN = Pattern.compile("^\\s*IFA=(IF[DSORNPV])\\s*$");

  String computeTravelType(String sessionComment) {
    Matcher matcher = PATTERN.matcher(sessionComment);
    if (matcher.matches()) {
      return matcher.group(1);
    } else {
      return "IFD";
    }
  }

}
