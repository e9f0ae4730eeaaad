/*
 * Converts one Vega patient record, plus its optional insured-person record, into a backend
 * Patient made of an identity, contact details and a creation instant. readPatient drives the work
 * by calling readIdentity and then readContactDetails, and readContactDetails calls readAddress.
 * Gender comes only from the insured person's social security identifier, so a patient without an
 * insured person has no gender. Phone numbers 1 and 2 go together to the registry builder, which
 * decides which is home and which is mobile, while phone number 3 is parsed on its own as the
 * personal carer number. The only state is the injected collaborators, which are never changed
 * after construction.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.common.phonenumber.PersonPhoneNumberRegistryBuilder;
import app.gustave.common.phonenumber.PhoneNumberFormatter;
import app.gustave.common.phonenumber.PhoneNumberParser;
import app.gustave.connector.backend.synchronization.domain.Address;
import app.gustave.connector.backend.synchronization.domain.ContactDetails;
import app.gustave.connector.backend.synchronization.domain.Gender;
import app.gustave.connector.backend.synchronization.domain.Identity;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.software.common.date.DefaultDate;
import app.gustave.connector.software.common.patient.EmailAddressValidator;
import app.gustave.connector.software.common.patient.PatientFieldReader;
import app.gustave.connector.software.common.patient.PhoneNumberRegionComputer;
import app.gustave.connector.software.vega.xml.domain.VegaInsuredPerson;
import app.gustave.connector.software.vega.xml.domain.VegaPatient;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class VegaPatientReader {

    private final GenderComputer genderComputer;
    private final PersonPhoneNumberRegistryBuilder personPhoneNumberRegistryBuilder;
    private final EmailAddressValidator emailAddressValidator;
    private final PhoneNumberFormatter phoneNumberFormatter;
    private final PhoneNumberParser phoneNumberParser;
    private final PatientFieldReader patientFieldReader;
    private final PhoneNumberRegionComputer phoneNumberRegionComputer;

    VegaPatientReader(
            GenderComputer genderComputer,
            EmailAddressValidator emailAddressValidator,
            PersonPhoneNumberRegistryBuilder personPhoneNumberRegistryBuilder,
            PhoneNumberFormatter phoneNumberFormatter,
            PhoneNumberParser phoneNumberParser,
            PatientFieldReader patientFieldReader,
            PhoneNumberRegionComputer phoneNumberRegionComputer) {
        this.genderComputer = genderComputer;
        this.personPhoneNumberRegistryBuilder = personPhoneNumberRegistryBuilder;
        this.emailAddressValidator = emailAddressValidator;
        this.phoneNumberFormatter = phoneNumberFormatter;
        this.phoneNumberParser = phoneNumberParser;
        this.patientFieldReader = patientFieldReader;
        this.phoneNumberRegionComputer = phoneNumberRegionComputer;
    }

    /**
     * Needs the location for two things: its zone turns the local modification date-time into an
     * instant, and its regions drive phone number parsing.
     */
    Patient readPatient(
            VegaPatient vegaPatient,
            Optional<VegaInsuredPerson> optionalInsuredPerson,
            Location location) {

        // The last modification date-time stands in as the creation instant. When it is absent,
        // the shared default date-time is used. The value is read as wall-clock time in the
        // location's zone, so the same stored value gives different instants for locations in
        // different zones.
        Instant creationInstant = vegaPatient.getLastModificationDateTime()
                                             .orElse(DefaultDate.DEFAULT_CREATION_DATE_TIME)
                                             .atZone(location.getZoneId())
                                             .toInstant();

        Identity identity = readIdentity(vegaPatient, optionalInsuredPerson);

        ContactDetails contactDetails = readContactDetails(vegaPatient, location);

        return new Patient(
                vegaPatient.getId(),
                identity,
                contactDetails,
                creationInstant);
    }

    private Identity readIdentity(
            VegaPatient vegaPatient,
            Optional<VegaInsuredPerson> optionalInsuredPerson) {

        // Gender is read from the insured person, not from the patient record itself.
        Optional<Gender> gender = computeGender(optionalInsuredPerson);

        Optional<LocalDate> birthDate = vegaPatient.getBirthDate();

        // Last and first names go through readMandatoryName, while every contact field below goes
        // through readOptionalValue.
        String lastName = patientFieldReader.readMandatoryName(vegaPatient.getLastName());
        String firstName = patientFieldReader.readMandatoryName(vegaPatient.getFirstName());

        return new Identity(lastName, firstName, gender, birthDate);
    }

    private Optional<Gender> computeGender(Optional<VegaInsuredPerson> optionalInsuredPerson) {

        // Yields empty when there is no insured person or when the gender computer finds no gender
        // in the identifier.
        return optionalInsuredPerson.map(VegaInsuredPerson::getSocialSecurityIdentifier)
                                    .flatMap(genderComputer::computeGender);
    }

    private ContactDetails readContactDetails(VegaPatient vegaPatient, Location location) {

        // first analyse phone numbers
        Optional<String> optionalPhoneNumber1 = patientFieldReader.readOptionalValue(vegaPatient.getPhoneNumber1());
        // Phone number 3 is read separately below, because it has a different role.
        Optional<String> optionalPhoneNumber2 = patientFieldReader.readOptionalValue(vegaPatient.getPhoneNumber2());

        // Absent numbers are dropped, so the list holds zero, one or two numbers, with phone 1
        // before phone 2 when both exist. The registry, not this order, assigns the home and
        // mobile roles.
        var phoneNumbers = Stream.of(optionalPhoneNumber1, optionalPhoneNumber2)
                                 .filter(Optional::isPresent)
                                 .map(Optional::get)
                                 .collect(ImmutableList.toImmutableList());

        // The default and fallback regions are computed once and shared by the registry and the
        // carer-number parser, so all three numbers are read against the same regions.
        String defaultRegionCode = phoneNumberRegionComputer.computeDefaultRegionCode(location);
        ImmutableSet<String> fallbackRegionCodes = phoneNumberRegionComputer.computeFallbackRegionsCodes(location);

        PersonPhoneNumberRegistryBuilder.PersonPhoneNumberRegistry personPhoneNumberRegistry = personPhoneNumberRegistryBuilder.build(defaultRegionCode, fallbackRegionCodes, phoneNumbers);

        Optional<String> homePhoneNumber = personPhoneNumberRegistry.findHomePhoneNumber();

        Optional<String> mobilePhoneNumber = personPhoneNumberRegistry.findCellPhoneNumber();

        // Phone 3 never enters the registry, so it can never become the home or mobile number. It
        // is kept only if parseValidPhoneNumber returns a number, which is then rewritten by
        // stringify. An unparsable value becomes empty instead of failing the patient.
        Optional<String> personalCarerPhoneNumber = patientFieldReader.readOptionalValue(vegaPatient.getPhoneNumber3())
                                                                      .flatMap(stringPhoneNumber -> phoneNumberParser
                                                                              .parseValidPhoneNumber(stringPhoneNumber, defaultRegionCode, fallbackRegionCodes)
                                                                              .map(phoneNumberFormatter::stringify));

        // then, read address details
        Address address = readAddress(vegaPatient);

        // An email the validator rejects is dropped to empty rather than failing the patient.
        Optional<String> emailAddress =
                patientFieldReader.readOptionalValue(vegaPatient.getEmailAddress()).filter(emailAddressValidator::isValid);

        return new ContactDetails(address, homePhoneNumber, mobilePhoneNumber, personalCarerPhoneNumber, emailAddress);
    }

    private Address readAddress(VegaPatient vegaPatient) {

        Optional<String> address = patientFieldReader.readOptionalValue(vegaPatient.getAddress());
        Optional<String> zipCode = patientFieldReader.readOptionalValue(vegaPatient.getZipCode());
        Optional<String> city = patientFieldReader.readOptionalValue(vegaPatient.getCity());
        Optional<String> addressDetails = patientFieldReader.readOptionalValue(vegaPatient.getAddressDetails());

        // The fourth address component is always empty here, because no Vega field is mapped to
        // it.
        return new Address(address, zipCode, city, Optional.empty(), addressDetails);
    }

}
