/*
 * Returns one page of past synchronizations as previews. Paging and ordering are left to the
 * repository query, and this controller only maps each Synchronization to
 * WsSynchronizationPreview.
 */
package app.gustave.connector.server.controller.synchronization;

import static app.gustave.connector.server.controller.synchronization.SynchronizationPaths.SYNCHRONIZATIONS_HISTORY_PATH;

import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.history.repository.SynchronizationsRepository;

import com.google.common.collect.ImmutableList;

import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GetSynchronizationsHistoryController {

  private final SynchronizationsRepository synchronizationsRepository;

  public GetSynchronizationsHistoryController(SynchronizationsRepository synchronizationsRepository) {
    this.synchronizationsRepository = synchronizationsRepository;
  }

  /**
   * Spring Data builds the Pageable from request parameters such as page and size. For example,
   * page=1&size=20 gives offset 20, the second block of twenty.
   */
  @GetMapping(SYNCHRONIZATIONS_HISTORY_PATH)
  public ImmutableList<WsSynchronizationPreview> getSynchronizations(Pageable pageable) {
    ImmutableList<Synchronization> synchronizations =
        synchronizationsRepository.findAllSynchronizationsSortedByDateDesc(pageable);

    // Mapping keeps the order the repository returned, and an empty page gives an empty list.
    return synchronizations.stream()
        .map(WsSynchronizationPreview::build)
        .collect(ImmutableList.toImmutableList());
  }

}
