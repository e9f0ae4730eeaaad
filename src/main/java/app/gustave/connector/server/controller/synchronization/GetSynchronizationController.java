/*
 * Looks up one recorded synchronization by the UUID in its path and returns its web view.
 */
package app.gustave.connector.server.controller.synchronization;

import static app.gustave.connector.server.controller.synchronization.SynchronizationPaths.SYNCHRONIZATION_PATH;

import app.gustave.connector.server.controller.NotFoundException;
import app.gustave.connector.synchronization.history.repository.SynchronizationsRepository;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GetSynchronizationController {

  private final SynchronizationsRepository synchronizationsRepository;

  public GetSynchronizationController(SynchronizationsRepository synchronizationsRepository) {
    this.synchronizationsRepository = synchronizationsRepository;
  }

  /**
   * A malformed UUID fails conversion before this method runs.
   */
  @GetMapping(SYNCHRONIZATION_PATH)
  public WsSynchronization getSynchronization(@PathVariable UUID id) throws NotFoundException {
    // findById yields an Optional. A present record is mapped through WsSynchronization.build, and
    // an absent one throws NotFoundException, so an unknown id never produces an empty body.
    return synchronizationsRepository.findById(id)
        .map(WsSynchronization::build)
        .orElseThrow(NotFoundException::new);
  }

}
