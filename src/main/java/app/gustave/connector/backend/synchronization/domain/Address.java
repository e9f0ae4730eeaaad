/*
 * Immutable Lombok value holding address parts, each an Optional that may be empty; @NonFinal
 * keeps the class subclassable.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Address {

    Optional<String> address;
    Optional<String> zipCode;
    Optional<String> city;
    Optional<String> doorCode;
    Optional<String> addressDetails;
}
