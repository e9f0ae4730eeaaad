/*
 * Runs one update check: it asks whether a newer connector version exists, removes install files
 * that are no longer needed, downloads the installer and launches it either directly or after the
 * user accepts a notification. Both public entry points are synchronized on the instance, so a
 * check and a direct update never run at the same time. Each check is bracketed by a start event
 * and an end event that carries the version found, or an empty value. Nothing happens when the
 * platform reports updates as unsupported.
 */
package app.gustave.connector.version.update.task;

import app.gustave.connector.version.available.domain.ConnectorVersion;
import app.gustave.connector.version.update.checker.AvailableUpdateChecker;
import app.gustave.connector.version.update.downloader.InstallFileDirectoryClearer;
import app.gustave.connector.version.update.downloader.InstallFileLauncher;
import app.gustave.connector.version.update.downloader.PlatformUpdateSupportDetector;
import app.gustave.connector.version.update.downloader.UpdateInstallFileDownloader;
import app.gustave.connector.version.update.downloader.UpdateInstallFilePathComputer;
import app.gustave.connector.version.update.notification.AvailableUpdateNotifier;
import app.gustave.connector.version.update.task.event.UpdateCheckEndEvent;
import app.gustave.connector.version.update.task.event.UpdateCheckStartEvent;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * A facade to run an update.
 */
@Service
public class ConnectorUpdater {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorUpdater.class);

    private final AvailableUpdateChecker availableUpdateChecker;
    private final UpdateInstallFilePathComputer updateInstallFilePathComputer;
    private final UpdateInstallFileDownloader updateInstallFileDownloader;
    private final AvailableUpdateNotifier availableUpdateNotifier;
    private final InstallFileLauncher installFileLauncher;
    private final PlatformUpdateSupportDetector platformUpdateSupportDetector;
    private final InstallFileDirectoryClearer installFileDirectoryClearer;
    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * Set and cleared only inside the synchronized check, and read by isCheckingUpdates without
     * locking, so volatile for other threads to see the current value.
     */
    private volatile boolean checkingUpdates = false;

    public ConnectorUpdater(final AvailableUpdateChecker availableUpdateChecker,
                            final UpdateInstallFilePathComputer updateInstallFilePathComputer,
                            final UpdateInstallFileDownloader updateInstallFileDownloader,
                            final AvailableUpdateNotifier availableUpdateNotifier,
                            final InstallFileLauncher installFileLauncher,
                            final PlatformUpdateSupportDetector platformUpdateSupportDetector,
                            final InstallFileDirectoryClearer installFileDirectoryClearer,
                            final ApplicationEventPublisher applicationEventPublisher) {
        this.availableUpdateChecker = availableUpdateChecker;
        this.updateInstallFilePathComputer = updateInstallFilePathComputer;
        this.updateInstallFileDownloader = updateInstallFileDownloader;
        this.availableUpdateNotifier = availableUpdateNotifier;
        this.installFileLauncher = installFileLauncher;
        this.platformUpdateSupportDetector = platformUpdateSupportDetector;
        this.installFileDirectoryClearer = installFileDirectoryClearer;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * notifyIfUpToDate only decides whether a "no update" notification is shown; when a newer
     * version is found, the user is asked before the installer launches, whatever this flag holds.
     */
    public synchronized void proposeToUpdateIfAvailable(final boolean notifyIfUpToDate) {
        if (isEnabled()) {
            // Raised before the start event is published and lowered before the end event, so
            // listeners that query isCheckingUpdates while handling these events see a matching
            // value.
            checkingUpdates = true;
            applicationEventPublisher.publishEvent(new UpdateCheckStartEvent());
            // Starts empty so that if checkAvailableUpdate throws, the end event still reports no
            // update.
            Optional<ConnectorVersion> optionalNewConnectorVersion = Optional.empty();

            try {
                optionalNewConnectorVersion = availableUpdateChecker.checkAvailableUpdate();

                if (optionalNewConnectorVersion.isPresent()) {
                    ConnectorVersion newConnectorVersion = optionalNewConnectorVersion.get();
                    // Removes every install file except the one for the new version, so an
                    // installer already stored for it stays in place.
                    installFileDirectoryClearer.clearAllInstallFilesBut(newConnectorVersion);
                    // Ask the user for confirmation before launching the installer
                    update(newConnectorVersion, true);
                } else {
                    // No newer version exists, so all stored install files are removed.
                    installFileDirectoryClearer.clearInstallDirectory();
                    if (notifyIfUpToDate) {
                        availableUpdateNotifier.displayNoAvailableUpdateNotification();
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught here; any other exception propagates once the finally
                // block has run. If the download fails after a version was found, the end event
                // still carries that version.
                LOGGER.error("Unable to update", e);
            } finally {
                checkingUpdates = false;
                applicationEventPublisher.publishEvent(new UpdateCheckEndEvent(optionalNewConnectorVersion));
            }
        }
    }

    public boolean isEnabled() {
        return platformUpdateSupportDetector.isConnectorUpdateSupported();
    }

    public boolean isCheckingUpdates() {
        return checkingUpdates;
    }

    /**
     * Shares the instance lock with proposeToUpdateIfAvailable, so it waits for any check in
     * progress to finish.
     */
    public synchronized void update(final ConnectorVersion newConnectorVersion) throws IOException {
        // Launches the installer without asking for confirmation
        update(newConnectorVersion, false);
    }

    /**
     * The installer is downloaded before the user is asked, so a prompt appears only once the file
     * is present; if the download throws, there is no prompt and no launch.
     */
    private void update(final ConnectorVersion newConnectorVersion, final boolean proposeBefore) throws IOException {
        Path updateInstallerFilePath = updateInstallFilePathComputer.computeInstallFilePath(newConnectorVersion);
        updateInstallFileDownloader.downloadUpdateInstallFile(newConnectorVersion, updateInstallerFilePath);
        // Short-circuits: with proposeBefore false the notifier is never called and the launch
        // always follows; with true, the launch depends on what the notification returns.
        boolean update = !proposeBefore || availableUpdateNotifier.displayAvailableUpdateNotification();
        if (update) {
            installFileLauncher.launchUpdate(updateInstallerFilePath);
        }
    }
}
