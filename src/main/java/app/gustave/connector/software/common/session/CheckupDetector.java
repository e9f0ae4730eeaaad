/*
 * Recognizes checkup sessions from an act type code paired with a coefficient, using one fixed set
 * of types and coefficients for physiotherapy and another for speech therapy.
 */
package app.gustave.connector.software.common.session;

import com.google.common.collect.ImmutableSet;

import org.springframework.stereotype.Service;

@Service
public class CheckupDetector {

    private static final ImmutableSet<String> PHYSIOTHERAPY_CHECKUP_TYPES = ImmutableSet.of(
            "AMS",
            "AMC",
            "AMK"
    );
    private static final ImmutableSet<Double> PHYSIOTHERAPY_CHECKUP_COEFFICIENTS = ImmutableSet.of(
            8.1,
            10.1,
            10.7,
            10.8
    );
    private static final ImmutableSet<String> SPEECH_THERAPY_CHECKUP_TYPES = ImmutableSet.of(
            "AMO"
    );
    private static final ImmutableSet<Double> SPEECH_THERAPY_CHECKUP_COEFFICIENTS = ImmutableSet.of(
            26.0,
            34.0,
            40.0
    );

    /**
     * Type and coefficient must come from the same group: ("AMS", 10.1) is a checkup, but ("AMS",
     * 26.0) is not, since 26.0 only appears in the speech therapy set. The coefficient is boxed
     * and compared by exact Double equality, so 10.10001 does not match 10.1.
     */
    public boolean isCheckup(String type, double coefficient) {
        return (PHYSIOTHERAPY_CHECKUP_TYPES.contains(type)
                && PHYSIOTHERAPY_CHECKUP_COEFFICIENTS.contains(coefficient))
                || (SPEECH_THERAPY_CHECKUP_TYPES.contains(type)
                && SPEECH_THERAPY_CHECKUP_COEFFICIENTS.contains(coefficient));
    }
}
