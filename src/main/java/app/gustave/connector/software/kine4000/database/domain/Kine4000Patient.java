/*
 * Holds one patient record as an immutable value; Lombok generates the getters, constructor,
 * equals and hashCode over every field.
 */
package app.gustave.connector.software.kine4000.database.domain;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Kine4000Patient {

    int id;

    String lastName;
    String firstName;

    /**
     * Wrapped in Optional so a record can express an unknown birth date.
     */
    Optional<LocalDate> birthDate;

    String address;
    String addressDetails;

    String zipCode;
    String city;

    String phoneNumber1;
    String phoneNumber2;
    String phoneNumber3;

    String emailAddress;

    int gender;

    Optional<LocalDate> creationDate;

}
