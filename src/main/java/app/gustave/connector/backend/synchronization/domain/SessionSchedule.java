/*
 * Immutable schedule holding one of two variants; the type tag says which Optional is filled. The
 * private constructor leaves the two static factories as the only way to build one, and each fills
 * its own variant and empties the other.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SessionSchedule {

    SessionScheduleType type;

    Optional<InstantIntervalSessionSchedule> instantInterval;

    Optional<WholeDaySessionSchedule> wholeDay;

    /**
     * Optional.of throws NullPointerException on a null argument, so a null variant is rejected
     * here rather than stored.
     */
    public static SessionSchedule instantInterval(final InstantIntervalSessionSchedule instantIntervalSessionSchedule) {
        return new SessionSchedule(
                SessionScheduleType.INSTANT_INTERVAL,
                Optional.of(instantIntervalSessionSchedule),
                Optional.empty()
        );
    }

    public static SessionSchedule wholeDay(final WholeDaySessionSchedule wholeDaySessionSchedule) {
        return new SessionSchedule(
                SessionScheduleType.WHOLE_DAY,
                Optional.empty(),
                Optional.of(wholeDaySessionSchedule)
        );
    }
}
