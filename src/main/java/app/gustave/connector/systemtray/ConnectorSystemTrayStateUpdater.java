/*
 * Relays Spring events about synchronization and update checks to the registered tray. Until
 * updateSystemTrayStateAccordingToEvents receives a tray, every listener does nothing, so events
 * published before then are dropped, not replayed.
 */
package app.gustave.connector.systemtray;

import app.gustave.connector.synchronization.history.domain.SynchronizationStatus;
import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStartEvent;
import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStopEvent;
import app.gustave.connector.version.update.task.event.UpdateCheckEndEvent;
import app.gustave.connector.version.update.task.event.UpdateCheckStartEvent;

import java.util.Optional;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class ConnectorSystemTrayStateUpdater {

    /**
     * Holds the registered tray; a second registration replaces the first.
     */
    private Optional<ConnectorSystemTray> optionalConnectorSystemTray = Optional.empty();

    public void updateSystemTrayStateAccordingToEvents(ConnectorSystemTray connectorSystemTray) {
        optionalConnectorSystemTray = Optional.of(connectorSystemTray);
    }

    @EventListener
    public void onSynchronizationStart(SynchronizationStartEvent synchronizationStartEvent) {
        optionalConnectorSystemTray.ifPresent(ConnectorSystemTray::displaySynchronizationRunning);
    }

    @EventListener
    public void onSynchronizationStop(SynchronizationStopEvent synchronizationStopEvent) {
        optionalConnectorSystemTray.ifPresent(connectorSystemTray -> {
            // Any stop status other than SUCCESS is shown as a failure.
            boolean success = synchronizationStopEvent.getStatus() == SynchronizationStatus.SUCCESS;
            connectorSystemTray.displaySynchronizationNotRunning(success);
        });
    }

    @EventListener
    public void onUpdateCheckStart(UpdateCheckStartEvent updateCheckStartEvent) {
        // The update button from an earlier check is removed, so it cannot be clicked while a new
        // check runs.
        optionalConnectorSystemTray.ifPresent(connectorSystemTray -> {
            connectorSystemTray.displayUpdateCheckingStatus();
            connectorSystemTray.hideUpdateButtonIfDisplayed();
        });
    }

    @EventListener
    public void onUpdateCheckEnd(UpdateCheckEndEvent updateCheckEndEvent) {
        // The check button is enabled again first; an update button appears only when the check
        // found an update, otherwise it stays hidden since the start event.
        optionalConnectorSystemTray.ifPresent(connectorSystemTray -> {
            connectorSystemTray.displayCheckUpdateButton();
            updateCheckEndEvent.getAvailableUpdate().ifPresent(connectorSystemTray::displayUpdateButton);
        });
    }

}
