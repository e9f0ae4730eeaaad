package app.gustave.connector.backend.synchronization.domain;

import java.time.LocalDate;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * A session known only by its day.
 */
@Value
@NonFinal
public class WholeDaySessionSchedule {

    /**
     * A date with no time or zone, so it stands for the whole local day.
     */
    LocalDate date;
}
