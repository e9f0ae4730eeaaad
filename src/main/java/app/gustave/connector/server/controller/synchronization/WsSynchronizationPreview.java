/*
 * Copies the id, instants and status of a Synchronization field by field into an immutable web
 * value.
 */
package app.gustave.connector.server.controller.synchronization;

import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.history.domain.SynchronizationStatus;

import java.time.Instant;
import java.util.UUID;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * A history line: the synchronization without its error messages.
 */
@Value
@NonFinal
class WsSynchronizationPreview {
  UUID id;
  Instant startInstant;
  Instant endInstant;
  SynchronizationStatus status;

  /**
   * Reads four getters only, so the error is never touched, unlike WsSynchronization.build.
   */
  static WsSynchronizationPreview build(Synchronization synchronization) {
    return new WsSynchronizationPreview(
        synchronization.getId(),
        synchronization.getStartInstant(),
        synchronization.getEndInstant(),
        synchronization.getStatus()
    );
  }

}
