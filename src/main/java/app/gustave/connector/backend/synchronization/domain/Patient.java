/*
 * Immutable Lombok value class for a patient: string id, identity, contact details and creation
 * instant.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.time.Instant;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Patient {

    String id;
    Identity identity;
    ContactDetails contactDetails;
    Instant creationInstant;
}
