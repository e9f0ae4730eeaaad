/*
 * Holds a session id with its schedule, creation instant, treatment id and physiotherapist login;
 * Lombok makes the fields private and final and compares instances by value.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.SessionSchedule;

import java.time.Instant;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class SessionIdentifier {
    String id;
    SessionSchedule sessionSchedule;
    Instant creationInstant;
    String treatmentId;
    String physiotherapistLogin;
}
