/*
 * Immutable treatment value that points to its patient by id.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.time.Instant;
import java.util.OptionalInt;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Treatment {

    String id;

    String patientId;

    String name;

    /**
     * OptionalInt, so a missing count stays distinct from zero.
     */
    OptionalInt sessionsCount;

    boolean archived;

    Instant creationInstant;
}
