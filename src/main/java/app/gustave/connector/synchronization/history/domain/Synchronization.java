/*
 * Read model of one recorded synchronization run: its id, its start and end instants, its final
 * status and an optional error.
 */
package app.gustave.connector.synchronization.history.domain;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Synchronization {

    UUID id;
    Instant startInstant;
    Instant endInstant;
    SynchronizationStatus status;
    Optional<SynchronizationError> error;
}
