package app.gustave.connector.software.kine4000.database.domain;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * A done session (ACTES row); the payment is empty until the session is invoiced.
 */
@Value
@NonFinal
public class Kine4000PatientSession {

    int id;
    int treatmentId;
    Optional<Integer> paymentId;
    LocalDate date;
    /**
     * Only the time may be absent; the date is not optional.
     */
    Optional<LocalTime> time;
    String physiotherapistLogin;
    String code;
    boolean checkup;
}
