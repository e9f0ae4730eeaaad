/*
 * Web view of a synchronization error, carrying both a short message and a full message.
 */
package app.gustave.connector.server.controller.synchronization;

import app.gustave.connector.synchronization.history.domain.SynchronizationError;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class WsSynchronizationError {
  String errorMessage;
  String fullErrorMessage;

  /**
   * Copies the two messages as they are.
   */
  static WsSynchronizationError build(SynchronizationError synchronizationError) {
    return new WsSynchronizationError(
        synchronizationError.getErrorMessage(),
        synchronizationError.getFullErrorMessage()
    );
  }

}
