package app.gustave.connector.software.kinemax.synchronization.reader;

import static java.util.regex.Pattern.compile;

import java.util.regex.Pattern;

import lombok.Value;

import org.springframework.stereotype.Service;

@Service
class TreatmentCodeParser {

    /**
     * The prescribed sessions count leads the code: "10 AMK 7,5" gives 10 sessions.
     */
    private static final Pattern TREATMENT_CODE_PATTERN = compile("([0-9]+)\\s*[A-Z].*");

    /**
     * A code that does not start with a count gives 0 sessions.
     */
    TreatmentCode parseTreatmentCode(String treatmentCode) {
        // The code must not be null, as trim runs first. After optional spaces, the count must be
        // followed by an uppercase letter: "10" or "10 amk" gives 0.
        var matcher = TREATMENT_CODE_PATTERN.matcher(treatmentCode.trim());
        if (matcher.matches()) {
            try {
                // Digits too many for an int, such as twelve nines, make parseInt throw, which
                // also gives 0.
                return new TreatmentCode(Integer.parseInt(matcher.group(1)));
            } catch (NumberFormatException e) {
                return new TreatmentCode(0);
            }
        }
        return new TreatmentCode(0);
    }

    @Value
    static class TreatmentCode {
        int sessionsCount;
    }
}
