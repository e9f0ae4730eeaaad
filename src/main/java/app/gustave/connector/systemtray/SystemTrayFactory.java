/*
 * Creates the connector tray: it forces the AWT tray type on macOS, asks the tray library for a
 * tray and, only if both the tray and its menu exist, builds a ConnectorSystemTray with a
 * translator for the system-tray translations, the current version number and the updater, remote
 * control and configuration opener collaborators. When no usable tray exists it logs a warning and
 * returns an empty Optional, which callers must handle.
 */
package app.gustave.connector.systemtray;

import app.gustave.common.translation.Translator;
import app.gustave.common.translation.TranslatorBuilder;
import app.gustave.connector.remotecontrol.RemoteControlOpener;
import app.gustave.connector.system.OperatingSystemDetector;
import app.gustave.connector.version.current.CurrentConnectorVersionConfiguration;
import app.gustave.connector.version.update.task.ConnectorUpdater;

import dorkbox.systemTray.SystemTray;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class SystemTrayFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemTrayFactory.class);

    private final TranslatorBuilder translatorBuilder;
    private final CurrentConnectorVersionConfiguration currentConnectorVersionConfiguration;
    private final ConnectorUpdater connectorUpdater;
    private final RemoteControlOpener remoteControlOpener;
    private final OperatingSystemDetector operatingSystemDetector;
    private final ConnectorConfigurationOpener connectorConfigurationOpener;

    public SystemTrayFactory(
        ConnectorConfigurationOpener connectorConfigurationOpener,
        TranslatorBuilder translatorBuilder,
        CurrentConnectorVersionConfiguration currentConnectorVersionConfiguration,
        ConnectorUpdater connectorUpdater,
        RemoteControlOpener remoteControlOpener,
        OperatingSystemDetector operatingSystemDetector
    ) {
        this.connectorConfigurationOpener = connectorConfigurationOpener;
        this.translatorBuilder = translatorBuilder;
        this.currentConnectorVersionConfiguration = currentConnectorVersionConfiguration;
        this.connectorUpdater = connectorUpdater;
        this.remoteControlOpener = remoteControlOpener;
        this.operatingSystemDetector = operatingSystemDetector;
    }

    /**
     * Constructing the ConnectorSystemTray already fills the tray menu, since its constructor adds
     * the entries.
     */
    Optional<ConnectorSystemTray> build() {
        Optional<SystemTray> optionalSystemTray = createSystemTray();

        if (optionalSystemTray.isPresent()) {
            SystemTray systemTray = optionalSystemTray.get();

            Translator translator = translatorBuilder.buildTranslator("system-tray");

            ConnectorSystemTray connectorSystemTray = new ConnectorSystemTray(systemTray, translator,
                connectorConfigurationOpener, currentConnectorVersionConfiguration.getVersionNumber(),
                connectorUpdater, remoteControlOpener);

            return Optional.of(connectorSystemTray);
        } else {
            LOGGER.warn("System tray not available");
            return Optional.empty();
        }
    }

    private Optional<SystemTray> createSystemTray() {
        // The forced type is set before SystemTray.get() so that this call can take it into
        // account.
        if (operatingSystemDetector.isMacOs()) {
            // Use the AWT tray type on macOS
            SystemTray.FORCE_TRAY_TYPE = SystemTray.TrayType.Awt;
        }

        var systemTray = SystemTray.get();
        // A tray without a menu counts as unavailable, because ConnectorSystemTray adds all its
        // entries to that menu.
        if (systemTray == null || systemTray.getMenu() == null) {
            return Optional.empty();
        } else {
            return Optional.of(systemTray);
        }
    }
}
