/*
 * Immutable person identity: last and first name, with optional gender and birth date.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Identity {

    String lastName;
    String firstName;
    Optional<Gender> gender;
    Optional<LocalDate> birthDate;
}
