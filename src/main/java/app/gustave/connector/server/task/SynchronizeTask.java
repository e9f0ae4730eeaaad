/*
 * Runs a synchronization on the cron expression from the synchronization.schedule property. A tick
 * is skipped when the configuration status is not valid or a synchronization is already running.
 */
package app.gustave.connector.server.task;

import app.gustave.connector.configuration.computer.ConfigurationStatusComputer;
import app.gustave.connector.synchronization.synchronizer.Synchronizer;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class SynchronizeTask {
    private final Synchronizer synchronizer;

    private final ConfigurationStatusComputer configurationStatusComputer;

    public SynchronizeTask(Synchronizer synchronizer, ConfigurationStatusComputer configurationStatusComputer) {
        this.synchronizer = synchronizer;
        this.configurationStatusComputer = configurationStatusComputer;
    }

    @Scheduled(cron = "${synchronization.schedule}")
    public void synchronize() {
        // Configuration validity is recomputed on every tick, so an invalid setup simply makes
        // each tick do nothing until it becomes valid.
        if (isConfigured() && !synchronizer.isRunning()) {
            synchronizer.synchronize();

            // Demande une libération de la mémoire après la synchronisation.
            System.gc();
        }
    }

    private boolean isConfigured() {
        return configurationStatusComputer.computeConfigurationStatus().isValid();
    }
}
