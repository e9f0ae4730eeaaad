/*
 * Reports whether the synchronizer is running right now.
 */
package app.gustave.connector.server.controller.synchronization;

import static app.gustave.connector.server.controller.synchronization.SynchronizationPaths.SYNCHRONIZATION_ENGINE_STATE_PATH;

import app.gustave.connector.synchronization.synchronizer.Synchronizer;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GetSynchronizationEngineStateController {

  private final Synchronizer synchronizer;

  public GetSynchronizationEngineStateController(Synchronizer synchronizer) {
    this.synchronizer = synchronizer;
  }

  @GetMapping(SYNCHRONIZATION_ENGINE_STATE_PATH)
  public WsSynchronizationEngineState getSynchronizationEngineState() {
    // A snapshot read once per request. A synchronization can start or finish right after it, so
    // the answer holds only for that moment.
    boolean running = synchronizer.isRunning();

    return new WsSynchronizationEngineState(running);
  }

}
