/*
 * Immutable contact record with an Address field that is not wrapped in Optional, plus optional
 * phone numbers and email; @NonFinal allows subclassing.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class ContactDetails {

    Address address;
    Optional<String> homePhoneNumber;
    Optional<String> cellPhoneNumber;
    Optional<String> personalCarerPhoneNumber;
    Optional<String> email;
}
