package app.gustave.connector.software.vega.xml.domain;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.Value;

/**
 * In Vega, a patient, possibly linked to an insured person.
 */
@Value
public class VegaPatient {

    /** Identifier of the patient. */
    String id;

    /** Identifier of the related insured person. */
    String insuredPersonId;

    /** Last name of the patient. */
    String lastName;

    /** First name of the patient. */
    String firstName;

    /** Birth date of the patient, as an {@link Optional} that may or may not be known. */
    Optional<LocalDate> birthDate;

    /** First phone number. */
    String phoneNumber1;

    /** Second phone number. */
    String phoneNumber2;

    /** Third phone number. */
    String phoneNumber3;

    /** Main email address. */
    String emailAddress;

    /** Main address. */
    String address;

    /** Other address details. */
    String addressDetails;

    /** Main address ZIP code. */
    String zipCode;

    /** Main address city name. */
    String city;

    /** The last modification timestamp in Vega. */
    Optional<LocalDateTime> lastModificationDateTime;
}
