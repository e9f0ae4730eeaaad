/*
 * Runs a synchronization on demand through a POST and returns the result it recorded.
 */
package app.gustave.connector.server.controller.synchronization;

import static app.gustave.connector.server.controller.synchronization.SynchronizationPaths.SYNCHRONIZE_PATH;

import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.synchronizer.Synchronizer;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SynchronizeController {

  private final Synchronizer synchronizer;

  public SynchronizeController(Synchronizer synchronizer) {
    this.synchronizer = synchronizer;
  }

  @PostMapping(SYNCHRONIZE_PATH)
  public WsSynchronization synchronize() {
    // Runs on the request thread, so the response waits until the whole synchronization has
    // finished.
    Synchronization synchronization = synchronizer.synchronize();
    System.gc();
    return WsSynchronization.build(synchronization);
  }

}
