/*
 * Immutable session schedule given as a start and an end instant on the UTC timeline.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.time.Instant;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class InstantIntervalSessionSchedule {

    Instant startInstant;
    Instant endInstant;
}
