package app.gustave.connector.software.kine4000.database.domain;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * A care sheet (FEUILLE row): when the sessions it covers were invoiced, and the share the social
 * security pays, in percent.
 */
@Value
@NonFinal
public class Kine4000Payment {

    int id;
    LocalDate date;
    Optional<LocalTime> time;
    /**
     * A percentage, so 70 means a 70 percent social security share.
     */
    int socialSecurityRatio;
}
