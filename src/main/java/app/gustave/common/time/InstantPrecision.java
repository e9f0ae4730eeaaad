/*
 * Supplies temporal adjusters that cut a time value's fraction of a second down to whole
 * microseconds or to whole seconds, applied through a temporal's with method.
 */
package app.gustave.common.time;

import java.time.Duration;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAdjuster;

public class InstantPrecision {

    public static TemporalAdjuster microSecondPrecision() {
        return temporal -> {
            int nanoSeconds = temporal.get(ChronoField.NANO_OF_SECOND);
            // The sub-microsecond remainder, e.g. 123456789 ns gives 789, leaving 123456000 after
            // the subtraction.
            int nanoSecondsBelowTheMicroSecond = nanoSeconds % 1000;
            return temporal.minus(Duration.ofNanos(nanoSecondsBelowTheMicroSecond));
        };
    }

    public static TemporalAdjuster secondPrecision() {
        // Zeroing the nano field drops the whole fraction, so 5.987 seconds becomes 5.
        return temporal -> temporal.with(ChronoField.NANO_OF_SECOND, 0L);
    }
}
