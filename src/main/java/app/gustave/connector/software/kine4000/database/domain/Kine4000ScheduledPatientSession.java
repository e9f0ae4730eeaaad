package app.gustave.connector.software.kine4000.database.domain;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * An appointment of the agenda (RDV row). Treatment id 0 is an appointment with no treatment yet,
 * patient id 0 one with no patient, such as a note.
 */
@Value
@NonFinal
public class Kine4000ScheduledPatientSession {

    /**
     * The id is text, while the treatment and patient ids are ints.
     */
    String id;
    LocalDate date;
    LocalTime startTime;
    LocalTime endTime;
    int treatmentId;
    int patientId;
    String physiotherapistLogin;
    String lastName;
    String firstName;
    String phoneNumber;
    String subject;
    /**
     * Rows in state "O" or "K" are dropped by the reader and never become an instance.
     */
    String state;
    String location;
}
