/*
 * Event carrying the status a synchronization stopped with. Lombok @Data supplies its
 * required-args constructor and getter.
 */
package app.gustave.connector.synchronization.synchronizer.event;

import app.gustave.connector.synchronization.history.domain.SynchronizationStatus;

import lombok.Data;

@Data
public class SynchronizationStopEvent {

    private final SynchronizationStatus status;
}
