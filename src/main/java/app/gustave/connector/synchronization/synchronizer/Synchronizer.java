/*
 * Runs synchronizations one at a time, records each outcome in local history and sends the report
 * through SynchronizationReportSender. synchronize publishes a start event and delegates the run
 * to SynchronizationLauncher. It then turns the report into a history entry, prunes entries older
 * than two weeks and sends the report. Finally it publishes a stop event carrying the resulting
 * status. A running flag spans each run, so isRunning can be polled from outside.
 */
package app.gustave.connector.synchronization.synchronizer;

import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.connector.backend.synchronization.api.SynchronizationReportSender;
import app.gustave.connector.backend.synchronization.domain.SynchronizationReport;
import app.gustave.connector.backend.synchronization.domain.SynchronizationReportError;
import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.history.domain.SynchronizationCreation;
import app.gustave.connector.synchronization.history.domain.SynchronizationError;
import app.gustave.connector.synchronization.history.domain.SynchronizationStatus;
import app.gustave.connector.synchronization.history.repository.SynchronizationsRepository;
import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStartEvent;
import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStopEvent;

import java.io.IOException;
import java.time.Instant;
import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

import static app.gustave.connector.synchronization.history.domain.SynchronizationStatus.FAILURE;
import static app.gustave.connector.synchronization.history.domain.SynchronizationStatus.SUCCESS;

@Service
public class Synchronizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(Synchronizer.class);

    private final ApplicationEventPublisher applicationEventPublisher;
    private final SynchronizationLauncher synchronizationLauncher;
    private final SynchronizationsRepository synchronizationsRepository;
    private final SynchronizationReportSender synchronizationReportSender;

    /**
     * Set and cleared inside synchronize under its monitor; read by isRunning without it.
     */
    private boolean running = false;

    public Synchronizer(
        ApplicationEventPublisher applicationEventPublisher,
        SynchronizationLauncher synchronizationLauncher,
        SynchronizationsRepository synchronizationsRepository,
        SynchronizationReportSender synchronizationReportSender
    ) {
        this.applicationEventPublisher = applicationEventPublisher;
        this.synchronizationLauncher = synchronizationLauncher;
        this.synchronizationsRepository = synchronizationsRepository;
        this.synchronizationReportSender = synchronizationReportSender;
    }

    /**
     * Synchronized, so concurrent callers wait and runs never overlap. status starts as FAILURE,
     * so if anything throws before the report's status is converted, the stop event reports a
     * failure. Once it is converted, the stop event carries that status even if saving, pruning or
     * sending then throws. Exceptions other than the two caught while sending propagate to the
     * caller, after the stop event is published and running is reset.
     */
    public synchronized Synchronization synchronize() {

        SynchronizationStatus status = FAILURE;
        // Published before running is set, so start-event listeners still see isRunning return
        // false.
        applicationEventPublisher.publishEvent(new SynchronizationStartEvent());

        running = true;
        try {

            SynchronizationReport synchronizationReport = synchronizationLauncher.launchSynchronization();
            status = computeSynchronizationStatus(synchronizationReport);

            SynchronizationCreation synchronizationCreation = createSynchronizationCreation(synchronizationReport);
            synchronizationsRepository.create(synchronizationCreation);
            // History is pruned on every run: right after the new entry is created, entries older
            // than two weeks before now are deleted.
            synchronizationsRepository.deleteSynchronizationsOlderThan(ZonedDateTime.now().minusWeeks(2).toInstant());

            sendSynchronizationReport(synchronizationReport);

            return synchronizationCreation.toSynchronization();

        } finally {
            applicationEventPublisher.publishEvent(new SynchronizationStopEvent(status));
            running = false;
        }

    }

    /**
     * A failed delivery is only logged, so the run is still returned and stays in history.
     */
    private void sendSynchronizationReport(SynchronizationReport synchronizationReport) {
        try {
            synchronizationReportSender.sendSynchronizationReport(synchronizationReport);
        } catch (CallExecutionException | IOException e) {
            LOGGER.error("Unable to send report", e);
        }
    }

    /**
     * The end instant is rebuilt from the report's durations rather than read from the clock. A
     * start plus 30 s of extraction plus 5 s of push gives start plus 35 s, and an INITIALIZATION
     * failure with zero durations ends at its start.
     */
    private SynchronizationCreation createSynchronizationCreation(SynchronizationReport synchronizationReport) {

        Instant endInstant = synchronizationReport.getStartInstant()
            .plus(synchronizationReport.getExtractionDuration())
            .plus(synchronizationReport.getPushDuration());

        return SynchronizationCreation.build(
            synchronizationReport.getStartInstant(),
            endInstant,
            computeSynchronizationStatus(synchronizationReport),
            synchronizationReport.getError().map(this::computeSynchronizationError)
        );
    }

    /**
     * Maps the report's status onto the history status of the same name; the default arm throws
     * for any other value.
     */
    private SynchronizationStatus computeSynchronizationStatus(SynchronizationReport synchronizationReport) {
        switch (synchronizationReport.getStatus()) {
            case SUCCESS -> {
                return SUCCESS;
            }
            case FAILURE -> {
                return FAILURE;
            }
            default -> throw new IllegalArgumentException("Unknown status " + synchronizationReport.getStatus());
        }
    }

    private SynchronizationError computeSynchronizationError(SynchronizationReportError synchronizationReportError) {
        return new SynchronizationError(
            synchronizationReportError.getErrorMessage(),
            synchronizationReportError.getFullErrorMessage()
        );
    }

    /**
     * Not synchronized, so it answers at once even while synchronize holds the monitor.
     */
    public boolean isRunning() {
        return running;
    }

}
