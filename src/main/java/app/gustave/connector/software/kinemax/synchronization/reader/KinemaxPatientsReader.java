/*
 * Reads patients from a Kinemax database and turns them into backend Patient objects, keeping only
 * patients linked to a given set of physiotherapist license numbers. readPatients first turns the
 * license numbers into Kinemax physiotherapist ids. It then selects every patient who has one of
 * those ids as their own physiotherapist, or who has a treatment, a session within a treatment, or
 * a session without a treatment with one of them. Each row is mapped into the private
 * KinemaxPatient holder and passed to buildPatient, which builds the identity and creation instant
 * and hands phones, address and email to readContactDetails. The phone region codes are computed
 * once per call from the location and shared by every patient.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.common.phonenumber.PersonPhoneNumberRegistryBuilder;
import app.gustave.connector.backend.synchronization.domain.Address;
import app.gustave.connector.backend.synchronization.domain.ContactDetails;
import app.gustave.connector.backend.synchronization.domain.Gender;
import app.gustave.connector.backend.synchronization.domain.Identity;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.software.common.patient.EmailAddressValidator;
import app.gustave.connector.software.common.patient.PatientFieldReader;
import app.gustave.connector.software.common.patient.PhoneNumberRegionComputer;
import app.gustave.connector.software.kinemax.database.KinemaxDatabase;

import com.google.common.collect.ImmutableSet;

import jakarta.persistence.Column;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;

import lombok.Data;

import static app.gustave.connector.software.common.date.DefaultDate.DEFAULT_CREATION_DATE;
import static com.google.common.collect.ImmutableList.of;
import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.util.Optional.empty;
import static java.util.Optional.ofNullable;
import static org.jooq.impl.DSL.exists;
import static org.jooq.impl.DSL.select;

import org.springframework.stereotype.Service;

@Service
class KinemaxPatientsReader {

    private final KinemaxBirthDateReader kinemaxBirthDateReader;
    private final PersonPhoneNumberRegistryBuilder personPhoneNumberRegistryBuilder;
    private final EmailAddressValidator emailAddressValidator;
    private final PatientFieldReader patientFieldReader;
    private final PhoneNumberRegionComputer phoneNumberRegionComputer;

    KinemaxPatientsReader(KinemaxBirthDateReader kinemaxBirthDateReader,
                          EmailAddressValidator emailAddressValidator,
                          PersonPhoneNumberRegistryBuilder personPhoneNumberRegistryBuilder,
                          PatientFieldReader patientFieldReader,
                          PhoneNumberRegionComputer phoneNumberRegionComputer) {
        this.kinemaxBirthDateReader = kinemaxBirthDateReader;
        this.personPhoneNumberRegistryBuilder = personPhoneNumberRegistryBuilder;
        this.emailAddressValidator = emailAddressValidator;
        this.patientFieldReader = patientFieldReader;
        this.phoneNumberRegionComputer = phoneNumberRegionComputer;
    }

    /**
     * The default and fallback region codes depend only on the location, so they are computed once
     * here rather than once per patient. Every patient filter below tests membership in
     * physiotherapistsIds.
     */
    ImmutableSet<Patient> readPatients(KinemaxDatabase database,
                                       ImmutableSet<String> physiotherapistsLicenseNumbers,
                                       Location location) {
        var regionCode = phoneNumberRegionComputer.computeDefaultRegionCode(location);
        var fallbackRegionsCodes = phoneNumberRegionComputer.computeFallbackRegionsCodes(location);
        // One query turns the license numbers into internal physiotherapist ids. The four patient
        // filters use these ids, not the license numbers.
        var physiotherapistsIds = database.select(KinemaxDatabaseStructure.PHYSIOTHERAPIST_ID_FIELD)
                .from(KinemaxDatabaseStructure.PHYSIOTHERAPIST_TABLE)
                .where(KinemaxDatabaseStructure.PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD.in(physiotherapistsLicenseNumbers))
                .fetchStream()
                .map(r -> r.get(KinemaxDatabaseStructure.PHYSIOTHERAPIST_ID_FIELD))
                .collect(toImmutableSet());
        // This is a correlated subquery, because PATIENT_ID_FIELD refers to the outer patients
        // row. It only has a meaning when it is used inside exists() in the final query.
        var patientTreatmentsWithSelectedPhysiotherapists = select(KinemaxDatabaseStructure.TREATMENT_ID_FIELD)
                .from(KinemaxDatabaseStructure.TREATMENTS_TABLE)
                .where(KinemaxDatabaseStructure.TREATMENT_PATIENT_ID_FIELD.eq(KinemaxDatabaseStructure.PATIENT_ID_FIELD)
                        .and(KinemaxDatabaseStructure.TREATMENT_PHYSIOTHERAPIST_ID_FIELD.in(physiotherapistsIds)));
        // A session reaches its patient only through its treatment, hence the join. The
        // physiotherapist tested is the one on the session itself, so a session can select the
        // patient even when the treatment belongs to another physiotherapist.
        var patientSessionsWithSelectedPhysiotherapists = select(KinemaxDatabaseStructure.PATIENT_SESSION_ID_FIELD)
                .from(KinemaxDatabaseStructure.PATIENT_SESSIONS_TABLE)
                .join(KinemaxDatabaseStructure.TREATMENTS_TABLE)
                .on(KinemaxDatabaseStructure.PATIENT_SESSION_TREATMENT_ID_FIELD.eq(KinemaxDatabaseStructure.TREATMENT_ID_FIELD))
                .where(KinemaxDatabaseStructure.TREATMENT_PATIENT_ID_FIELD.eq(KinemaxDatabaseStructure.PATIENT_ID_FIELD)
                        .and(KinemaxDatabaseStructure.PATIENT_SESSION_PHYSIOTHERAPIST_ID_FIELD.in(physiotherapistsIds)));
        // Sessions with no treatment (treatment id 0) are matched to the patient through their payment id
        var patientSessionsWithoutTreatmentWithSelectedPhysiotherapists = select(KinemaxDatabaseStructure.PATIENT_SESSION_ID_FIELD)
                .from(KinemaxDatabaseStructure.PATIENT_SESSIONS_TABLE)
                .where(KinemaxDatabaseStructure.PATIENT_SESSION_TREATMENT_ID_FIELD.eq(0L)
                        .and(KinemaxDatabaseStructure.PATIENT_SESSION_PAYMENT_ID_FIELD.eq(KinemaxDatabaseStructure.PATIENT_ID_FIELD))
                        .and(KinemaxDatabaseStructure.PATIENT_SESSION_PHYSIOTHERAPIST_ID_FIELD.in(physiotherapistsIds)));
        // A patient is selected when any of the four conditions holds. Since they are all joined
        // by OR, the last or() placed outside the inner chain selects the same rows. The chosen
        // columns are mapped by name onto KinemaxPatient through its @Column annotations.
        return database.select(KinemaxDatabaseStructure.PATIENT_ID_FIELD,
                        KinemaxDatabaseStructure.PATIENT_LAST_NAME_FIELD,
                        KinemaxDatabaseStructure.PATIENT_FIRST_NAME_FIELD,
                        KinemaxDatabaseStructure.PATIENT_BIRTH_DATE_FIELD,
                        KinemaxDatabaseStructure.PATIENT_GENDER_FIELD,
                        KinemaxDatabaseStructure.PATIENT_ADDRESS_FIELD,
                        KinemaxDatabaseStructure.PATIENT_ZIP_CODE_FIELD,
                        KinemaxDatabaseStructure.PATIENT_CITY_FIELD,
                        KinemaxDatabaseStructure.PATIENT_PHONE_NUMBER_1_FIELD,
                        KinemaxDatabaseStructure.PATIENT_PHONE_NUMBER_2_FIELD,
                        KinemaxDatabaseStructure.PATIENT_EMAIL_FIELD,
                        KinemaxDatabaseStructure.SMART_CARD_READ_DATE_FIELD)
                .from(KinemaxDatabaseStructure.PATIENTS_TABLE)
                .where(KinemaxDatabaseStructure.PATIENT_PHYSIOTHERAPIST_ID_FIELD.in(physiotherapistsIds)
                        .or(exists(patientTreatmentsWithSelectedPhysiotherapists))
                        .or(exists(patientSessionsWithSelectedPhysiotherapists)))
                .or(exists(patientSessionsWithoutTreatmentWithSelectedPhysiotherapists))
                .fetchStreamInto(KinemaxPatient.class)
                .map(kinemaxPatient -> buildPatient(kinemaxPatient, location.getZoneId(), regionCode, fallbackRegionsCodes))
                .collect(toImmutableSet());

    }

    @Data
    private static class KinemaxPatient {

        @Column(name = "fa_id")
        private int id;

        @Column(name = "fa_ben_nom_usuel")
        private String lastName;

        @Column(name = "fa_ben_prenom")
        private String firstName;

        @Column(name = "fa_ben_date_naissance")
        private String birthDate;

        /**
         * The value 0 becomes FEMALE in buildPatient and any other value becomes MALE.
         */
        @Column(name = "fa_ben_sexe")
        private int gender;

        @Column(name = "fa_adresse")
        private String address;

        @Column(name = "fa_cp")
        private String zipCode;

        @Column(name = "fa_ville")
        private String city;

        @Column(name = "fa_ben_tel1")
        private String phoneNumber1;

        @Column(name = "fa_ben_tel2")
        private String phoneNumber2;

        @Column(name = "fa_ben_mail")
        private String emailAddress;

        /**
         * This may be null. In that case buildPatient uses DEFAULT_CREATION_DATE instead.
         */
        @Column(name = "fa_date_lecture_carte")
        private LocalDate smartCardReadDate;
    }

    private Patient buildPatient(KinemaxPatient kinemaxPatient,
                                 ZoneId zoneId,
                                 String defaultRegionCode,
                                 ImmutableSet<String> fallbackRegionsCodes) {
        // The raw string first goes through readOptionalValue and then through readBirthDate. If
        // either step returns empty, the identity carries no birth date.
        var birthDate = patientFieldReader.readOptionalValue(kinemaxPatient.getBirthDate())
                .flatMap(kinemaxBirthDateReader::readBirthDate);
        // Gender is always set. For example, a stored 0 gives FEMALE, while 1, 2 or any other
        // number gives MALE.
        var gender = kinemaxPatient.getGender() == 0 ? Gender.FEMALE : Gender.MALE;
        var firstName = patientFieldReader.readMandatoryName(kinemaxPatient.getFirstName());
        var lastName = patientFieldReader.readMandatoryName(kinemaxPatient.getLastName());
        var identity = new Identity(lastName, firstName, Optional.of(gender), birthDate);
        var contactDetails = readContactDetails(kinemaxPatient, defaultRegionCode, fallbackRegionsCodes);
        // The smart card read date, or the default date when it is null, is taken at midnight in
        // the location's time zone and turned into an Instant. The patient's creation moment
        // therefore depends on the zone passed in.
        var creationInstant = ofNullable(kinemaxPatient.getSmartCardReadDate())
                .orElse(DEFAULT_CREATION_DATE)
                .atStartOfDay(zoneId)
                .toInstant();
        // The numeric Kinemax id is converted to a String and becomes the patient's external
        // identifier.
        return new Patient(String.valueOf(kinemaxPatient.getId()), identity, contactDetails, creationInstant);
    }

    /**
     * Builds the contact details from the raw row fields. Phone numbers are classified rather than
     * taken column by column.
     */
    private ContactDetails readContactDetails(KinemaxPatient kinemaxPatient,
                                              String regionCode,
                                              ImmutableSet<String> fallbackRegionsCodes) {
        var optionalPhoneNumber1 = ofNullable(kinemaxPatient.getPhoneNumber1());
        var optionalPhoneNumber2 = ofNullable(kinemaxPatient.getPhoneNumber2());
        // Null columns are dropped and the rest keep their order, so the registry receives zero,
        // one or two numbers. The registry, not the column position, decides which number is the
        // home line and which is the mobile.
        var phoneNumbers = of(optionalPhoneNumber1, optionalPhoneNumber2).stream()
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(toImmutableList());
        // The same default and fallback regions are used for both numbers, so numbers without a
        // country prefix are read relative to the location's regions.
        var personPhoneNumberRegistry = personPhoneNumberRegistryBuilder.build(regionCode, fallbackRegionsCodes,
                phoneNumbers);
        var optionalHomePhoneNumber = personPhoneNumberRegistry.findHomePhoneNumber();
        var optionalMobilePhoneNumber = personPhoneNumberRegistry.findCellPhoneNumber();
        var address = patientFieldReader.readOptionalValue(kinemaxPatient.getAddress());
        var zipCode = patientFieldReader.readOptionalValue(kinemaxPatient.getZipCode());
        var city = patientFieldReader.readOptionalValue(kinemaxPatient.getCity());
        // A null or empty address gives no email, and so does any value that EmailAddressValidator
        // rejects.
        var emailAddress = ofNullable(kinemaxPatient.getEmailAddress())
                .filter(email -> !email.isEmpty() && emailAddressValidator.isValid(email));

        // Only street, zip code and city come from Kinemax. The two remaining address fields and
        // the fourth contact field are always left empty.
        return new ContactDetails(new Address(address, zipCode, city, empty(), empty()),
                optionalHomePhoneNumber,
                optionalMobilePhoneNumber,
                empty(),
                emailAddress);
    }

}
