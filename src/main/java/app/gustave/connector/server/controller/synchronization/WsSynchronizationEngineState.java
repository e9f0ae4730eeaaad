/*
 * Response body telling whether the synchronization engine is running.
 */
package app.gustave.connector.server.controller.synchronization;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class WsSynchronizationEngineState {
  boolean running;
}
