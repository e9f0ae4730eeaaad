/*
 * Pairs the stage where a run failed with a short and a full message.
 */
package app.gustave.connector.backend.synchronization.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class SynchronizationReportError {

    SynchronizationStage stage;

    String errorMessage;

    String fullErrorMessage;
}
