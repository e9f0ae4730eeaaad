package app.gustave.connector.version.update.task;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Automatically triggers an update check at pre-defined intervals.
 */
@Component
@ConditionalOnExpression("${automatic-update}")
public class AvailableUpdateCheckTask {

    /**
     * An update check is done once a day.
     */
    private static final int ONCE_A_DAY = 24 * 60 * 60 * 1000;

    private final ConnectorUpdater connectorUpdater;

    public AvailableUpdateCheckTask(final ConnectorUpdater connectorUpdater) {
        this.connectorUpdater = connectorUpdater;
    }

    /**
     * The delay is counted from the end of one check to the start of the next, so a slow check or
     * a user prompt pushes later checks back rather than overlapping them. Passing false keeps the
     * user from being notified when already up to date.
     */
    @Scheduled(fixedDelay = ONCE_A_DAY)
    public void checkAvailableUpdates() {
        connectorUpdater.proposeToUpdateIfAvailable(false);
    }
}
