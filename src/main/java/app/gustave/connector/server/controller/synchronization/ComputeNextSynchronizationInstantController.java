/*
 * Answers when the next scheduled synchronization will run by evaluating the cron expression from
 * the synchronization.schedule property against the current time.
 */
package app.gustave.connector.server.controller.synchronization;

import static app.gustave.connector.server.controller.synchronization.SynchronizationPaths.NEXT_SYNCHRONIZATION_PATH;

import java.time.ZonedDateTime;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ComputeNextSynchronizationInstantController {

  /**
   * Kept as text and parsed on every request, so an invalid expression makes calls to this
   * endpoint fail rather than construction.
   */
  private final String synchronizationScheduleCron;

  public ComputeNextSynchronizationInstantController(
      @Value("${synchronization.schedule}") String synchronizationScheduleCron) {

    this.synchronizationScheduleCron = synchronizationScheduleCron;
  }

  @GetMapping(NEXT_SYNCHRONIZATION_PATH)
  public WsNextSynchronizationInstant computeNextSynchronizationInstant() {
    CronExpression cronExpression = CronExpression.parse(synchronizationScheduleCron);
    // next returns the first matching time strictly after now, in the system default zone. With "0
    // 0 * * * *" at 10:15:30 it yields 11:00:00.
    ZonedDateTime nextSynchronizationDateTime = cronExpression.next(ZonedDateTime.now());

    // Converting to an Instant means the response carries no time zone.
    return new WsNextSynchronizationInstant(nextSynchronizationDateTime.toInstant());
  }

}
