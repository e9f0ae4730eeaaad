/*
 * Web view of one synchronization: id, start and end instants, status, and any error, converted
 * with WsSynchronizationError.build.
 */
package app.gustave.connector.server.controller.synchronization;

import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.history.domain.SynchronizationStatus;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class WsSynchronization {
  UUID id;
  Instant startInstant;
  Instant endInstant;
  SynchronizationStatus status;
  /**
   * Empty exactly when the synchronization's own error is empty; map keeps the absence instead of
   * building an empty error.
   */
  Optional<WsSynchronizationError> error;

  static WsSynchronization build(Synchronization synchronization) {
    return new WsSynchronization(
        synchronization.getId(),
        synchronization.getStartInstant(),
        synchronization.getEndInstant(),
        synchronization.getStatus(),
        synchronization.getError().map(WsSynchronizationError::build)
    );
  }

}
