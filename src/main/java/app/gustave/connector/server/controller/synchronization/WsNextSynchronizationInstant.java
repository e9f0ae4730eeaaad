/*
 * Response body carrying the instant of the next scheduled synchronization.
 */
package app.gustave.connector.server.controller.synchronization;

import java.time.Instant;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class WsNextSynchronizationInstant {

  Instant nextSynchronizationInstant;

}
