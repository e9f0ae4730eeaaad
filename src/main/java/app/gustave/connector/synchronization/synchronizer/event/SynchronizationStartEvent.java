/*
 * Carries no data and signals that a synchronization starts; toString returns a fixed text.
 */
package app.gustave.connector.synchronization.synchronizer.event;

import lombok.Data;

@Data
public class SynchronizationStartEvent {

    @Override
    public String toString() {
        return "SynchronizationStartEvent()";
    }

}
