/*
 * Converts Kine4000 patient records into backend Patient objects, keeping only patients linked to
 * at least one synchronized physiotherapist. readPatients computes the phone region codes once
 * from the location, filters each patient through the treatment, scheduled-session and
 * done-session checks, then builds identity, contact details and a creation instant for each one
 * kept. Phone numbers 1 and 2 go together into a registry that sorts them into home and cell
 * numbers. Phone number 3 is parsed on its own as the carer's number. The reader holds only its
 * injected collaborators, so calls share no state.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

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
import app.gustave.connector.software.kine4000.database.domain.Kine4000Patient;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;

@Service
class Kine4000PatientsReader {

    private final EmailAddressValidator emailAddressValidator;
    private final PersonPhoneNumberRegistryBuilder personPhoneNumberRegistryBuilder;
    private final PhoneNumberFormatter phoneNumberFormatter;
    private final PhoneNumberParser phoneNumberParser;
    private final PatientFieldReader patientFieldReader;
    private final PhoneNumberRegionComputer phoneNumberRegionComputer;

    /**
     * Every collaborator is injected through this constructor and stored in a final field, so
     * nothing on the reader changes between synchronizations.
     */
    Kine4000PatientsReader(
            EmailAddressValidator emailAddressValidator,
            PersonPhoneNumberRegistryBuilder personPhoneNumberRegistryBuilder,
            PhoneNumberFormatter phoneNumberFormatter,
            PhoneNumberParser phoneNumberParser,
            PatientFieldReader patientFieldReader,
            PhoneNumberRegionComputer phoneNumberRegionComputer
    ) {
        this.emailAddressValidator = emailAddressValidator;
        this.personPhoneNumberRegistryBuilder = personPhoneNumberRegistryBuilder;
        this.phoneNumberFormatter = phoneNumberFormatter;
        this.phoneNumberParser = phoneNumberParser;
        this.patientFieldReader = patientFieldReader;
        this.phoneNumberRegionComputer = phoneNumberRegionComputer;
    }

    /**
     * The default and fallback region codes depend only on the location, so they are computed once
     * here rather than once per patient. The filter runs before buildPatient, so a patient with no
     * link to a synchronized physiotherapist is never built at all.
     */
    ImmutableSet<Patient> readPatients(
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapists,
            Location location
    ) {
        String defaultRegionCode = phoneNumberRegionComputer.computeDefaultRegionCode(location);
        ImmutableSet<String> fallbackRegionsCodes = phoneNumberRegionComputer.computeFallbackRegionsCodes(location);
        return kine4000IndexedDataSet.getPatients().stream()
                .filter(patient -> hasTreatmentOrSessionsWithPhysiotherapists(patient, kine4000IndexedDataSet, synchronizedPhysiotherapists))
                .map(patient -> buildPatient(patient, location, defaultRegionCode, fallbackRegionsCodes))
                .collect(toImmutableSet());
    }

    /**
     * The checks run in order and return on the first hit: treatments owned by a synchronized
     * physiotherapist, then scheduled sessions, then done sessions under each treatment. For
     * example, a patient whose only treatment belongs to an unsynchronized login but whose done
     * session was logged by a synchronized one passes only at the third step. Done sessions are
     * reached only through the treatments fetched at the start, so a patient with no treatments
     * can pass only through scheduled sessions.
     */
    private boolean hasTreatmentOrSessionsWithPhysiotherapists(
            Kine4000Patient kine4000Patient,
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapists
    ) {
        ImmutableSet<Kine4000Treatment> treatments = kine4000IndexedDataSet.getTreatmentsByPatientId(kine4000Patient.getId());
        if (hasTreatments(synchronizedPhysiotherapists, treatments)) {
            return true;
        }

        if (hasScheduledSessions(kine4000Patient, kine4000IndexedDataSet, synchronizedPhysiotherapists)) {
            return true;
        }

        for (Kine4000Treatment treatment : treatments) {
            ImmutableSet<Kine4000PatientSession> patientSessions = kine4000IndexedDataSet.getDoneSessionsByTreatmentId(treatment.getId());
            boolean hasSessions = patientSessions.stream()
                    .anyMatch(session -> synchronizedPhysiotherapists.isSynchronized(session.getPhysiotherapistLogin()));
            if (hasSessions) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is true when any treatment's physiotherapist login is synchronized; an empty treatment set
     * yields false.
     */
    private boolean hasTreatments(Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapists, ImmutableSet<Kine4000Treatment> treatments) {
        return treatments.stream()
                .anyMatch(treatment -> synchronizedPhysiotherapists.isSynchronized(treatment.getPhysiotherapistLogin()));
    }

    /**
     * Scheduled sessions are looked up directly by patient id, not through treatments, so they
     * count even for a patient with no treatment.
     */
    private boolean hasScheduledSessions(Kine4000Patient kine4000Patient, Kine4000IndexedDataSet kine4000IndexedDataSet, Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapists) {
        ImmutableSet<Kine4000ScheduledPatientSession> scheduledPatientSessions = kine4000IndexedDataSet.getScheduledSessionsByPatientId(kine4000Patient.getId());
        return scheduledPatientSessions.stream().anyMatch(scheduledPatientSession -> synchronizedPhysiotherapists.isSynchronized(scheduledPatientSession.getPhysiotherapistLogin()));
    }

    /**
     * Last and first names go through the mandatory reader, while the other fields are optional.
     * The backend id is the Kine4000 numeric id turned into a string.
     */
    private Patient buildPatient(Kine4000Patient kine4000Patient, Location location, String defaultRegionCode, ImmutableSet<String> fallbackRegionsCodes) {

        Identity identity = new Identity(
                patientFieldReader.readMandatoryName(kine4000Patient.getLastName()),
                patientFieldReader.readMandatoryName(kine4000Patient.getFirstName()),
                computeGender(kine4000Patient),
                kine4000Patient.getBirthDate()
        );

        ContactDetails contactDetails = readContactDetails(kine4000Patient, defaultRegionCode, fallbackRegionsCodes);

        // A missing creation date falls back to DEFAULT_CREATION_DATE, and the date becomes the
        // instant at the start of that day in the location's time zone.
        Instant creationInstant = kine4000Patient.getCreationDate()
                .orElse(DefaultDate.DEFAULT_CREATION_DATE)
                .atStartOfDay(location.getZoneId())
                .toInstant();

        return new Patient(String.valueOf(kine4000Patient.getId()), identity, contactDetails, creationInstant);
    }

    /**
     * Code 1 maps to MALE and 2 to FEMALE; any other value, such as 0 or 3, gives an empty gender
     * instead of failing.
     */
    private Optional<Gender> computeGender(Kine4000Patient kine4000Patient) {
        return switch (kine4000Patient.getGender()) {
            case 1 -> Optional.of(Gender.MALE);
            case 2 -> Optional.of(Gender.FEMALE);
            default -> Optional.empty();
        };
    }

    /**
     * Numbers 1 and 2 are kept in that order and absent ones are dropped, so the registry receives
     * between zero and two numbers and decides which is home and which is cell. Number 3 never
     * enters the registry: it becomes the carer number only if it parses as valid with the same
     * region codes, and otherwise it is dropped. An email address is kept only when the validator
     * accepts it.
     */
    private ContactDetails readContactDetails(Kine4000Patient kine4000Patient, String defaultRegionCode, ImmutableSet<String> fallbackRegionsCodes) {
        Optional<String> optionalPhoneNumber1 = patientFieldReader.readOptionalValue(kine4000Patient.getPhoneNumber1());
        Optional<String> optionalPhoneNumber2 = patientFieldReader.readOptionalValue(kine4000Patient.getPhoneNumber2());

        ImmutableList<String> phoneNumbers = Stream.of(optionalPhoneNumber1, optionalPhoneNumber2)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(toImmutableList());
        PersonPhoneNumberRegistryBuilder.PersonPhoneNumberRegistry personPhoneNumberRegistry = personPhoneNumberRegistryBuilder.build(defaultRegionCode, fallbackRegionsCodes, phoneNumbers);
        Optional<String> homePhoneNumber = personPhoneNumberRegistry.findHomePhoneNumber();
        Optional<String> mobilePhoneNumber = personPhoneNumberRegistry.findCellPhoneNumber();

        Optional<String> personalCarerPhoneNumber = patientFieldReader.readOptionalValue(kine4000Patient.getPhoneNumber3())
                .flatMap(stringPhoneNumber -> phoneNumberParser.parseValidPhoneNumber(stringPhoneNumber, defaultRegionCode, fallbackRegionsCodes))
                .map(phoneNumberFormatter::stringify);

        Address address = readAddress(kine4000Patient);

        Optional<String> emailAddress = patientFieldReader.readOptionalValue(kine4000Patient.getEmailAddress())
                .filter(emailAddressValidator::isValid);

        return new ContactDetails(address, homePhoneNumber, mobilePhoneNumber, personalCarerPhoneNumber, emailAddress);
    }

    /**
     * The source has no field for the fourth Address value, so it is always passed as empty.
     */
    private Address readAddress(Kine4000Patient kine4000Patient) {
        Optional<String> address = patientFieldReader.readOptionalValue(kine4000Patient.getAddress());
        Optional<String> zipCode = patientFieldReader.readOptionalValue(kine4000Patient.getZipCode());
        Optional<String> city = patientFieldReader.readOptionalValue(kine4000Patient.getCity());
        Optional<String> addressDetails = patientFieldReader.readOptionalValue(kine4000Patient.getAddressDetails());
        return new Address(address, zipCode, city, Optional.empty(), addressDetails);
    }
}
