/*
 * Immutable treatment value whose constructor, accessors, equals, hashCode and toString come from
 * Lombok @Data; creationDate is an Optional, so an unknown date stays empty.
 */
package app.gustave.connector.software.kine4000.database.domain;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class Kine4000Treatment {

    private final int id;
    private final int patientId;
    private final String physiotherapistLogin;
    private final int number;
    private final int sessionsCount;
    private final Optional<LocalDate> creationDate;
    private final boolean archived;
    private final int socialSecurityRatio;

}
