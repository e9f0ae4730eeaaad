/*
 * Data for a new synchronization run, made through build and converted into the Synchronization
 * read model with identical fields.
 */
package app.gustave.connector.synchronization.history.domain;

import app.gustave.common.time.InstantPrecision;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class SynchronizationCreation {

    UUID id;
    Instant startInstant;
    Instant endInstant;
    SynchronizationStatus status;
    Optional<SynchronizationError> error;

    /**
     * The id is random, and the instants are truncated to microseconds so that they match what is
     * stored and read back.
     */
    public static SynchronizationCreation build(Instant startInstant, Instant endInstant,
            SynchronizationStatus status, Optional<SynchronizationError> error) {
        // Truncating both instants at creation means the values read back compare equal. For
        // example, an instant with nanoseconds 123456789 keeps 123456.
        return new SynchronizationCreation(
                UUID.randomUUID(),
                startInstant.with(InstantPrecision.microSecondPrecision()),
                endInstant.with(InstantPrecision.microSecondPrecision()),
                status,
                error);
    }

    /**
     * Copies all five fields unchanged, so the instants keep the precision set in build.
     */
    public Synchronization toSynchronization() {
        return new Synchronization(id, startInstant, endInstant, status, error);
    }
}
