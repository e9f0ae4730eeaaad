/*
 * Builds and keeps the connector's tray menu: an icon, a version line, a synchronization status
 * line, an entry opening the configuration page, an optional remote control entry and, when the
 * updater is enabled, buttons to check for and install updates. The constructor adds the fixed
 * entries; the package-level display methods then change texts and buttons in place as events
 * arrive. The check and update buttons are created on first display and kept in Optional fields,
 * so repeated calls reuse the same menu item instead of adding duplicates.
 */
package app.gustave.connector.systemtray;

import app.gustave.common.translation.Translator;
import app.gustave.connector.remotecontrol.RemoteControlOpener;
import app.gustave.connector.version.available.domain.ConnectorVersion;
import app.gustave.connector.version.update.task.ConnectorUpdater;

import com.google.common.collect.ImmutableMap;

import dorkbox.systemTray.Menu;
import dorkbox.systemTray.MenuItem;
import dorkbox.systemTray.Status;
import dorkbox.systemTray.SystemTray;
import dorkbox.systemTray.util.SizeAndScaling;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConnectorSystemTray {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorSystemTray.class);

    private final SystemTray systemTray;
    /**
     * Single status line whose text is swapped between the not-running, running, success and
     * failure messages.
     */
    private final Status statusEntry;

    // To access translations
    private final Translator translator;

    /**
     * Used by the callbacks of the check and update buttons.
     */
    private final ConnectorUpdater connectorUpdater;

    // Menu buttons, created on first display
    private Optional<MenuItem> optionalCheckUpdateButton = Optional.empty();
    /**
     * Present only while an update button is in the menu; emptied when that item is removed, so
     * the next display adds a new one.
     */
    private Optional<MenuItem> optionalUpdateButton = Optional.empty();

    ConnectorSystemTray(
        SystemTray systemTray,
        Translator translator,
        ConnectorConfigurationOpener connectorConfigurationOpener,
        String versionNumber,
        ConnectorUpdater connectorUpdater,
        RemoteControlOpener remoteControlOpener
    ) {
        this.systemTray = systemTray;
        this.translator = translator;
        this.connectorUpdater = connectorUpdater;

        systemTray.setImage(loadApplicationIcon());
        systemTray.setStatus(translator.translate("systemTray.title"));

        // Version entry
        Menu menu = systemTray.getMenu();
        Status versionEntry = new Status();
        var versionLabel = translator.translate("systemTray.version", ImmutableMap.of("version", versionNumber));
        versionEntry.setText(versionLabel);
        menu.add(versionEntry);

        // Status entry
        statusEntry = new Status();
        statusEntry.setText(translator.translate("systemTray.synchronization.notRunning"));

        menu.add(statusEntry);

        // Open app menu
        var openAppMenuItem = new MenuItem(translator.translate("systemTray.open"), event ->
            connectorConfigurationOpener.openConnectorConfiguration());
        menu.add(openAppMenuItem);

        // The remote control entry is only added when the opener reports it available at
        // construction time; this class never adds it later.
        if (remoteControlOpener.isAvailable()) {
            var remoteControlItem = new MenuItem(translator.translate("systemTray.remoteControl"),
                event -> remoteControlOpener.open());
            menu.add(remoteControlItem);
        }

        // With the updater disabled no check button is created here; if a check is already running
        // at startup, the button starts disabled with the checking text.
        if (connectorUpdater.isEnabled()) {
            if (connectorUpdater.isCheckingUpdates()) {
                displayUpdateCheckingStatus();
            } else {
                displayCheckUpdateButton();
            }
        }
    }

    /**
     * Tries an icon matching the tray size first, e.g. icon-24.png when the tray image size is 24,
     * and falls back to icon.png when that resource is missing and getResourceAsStream returns
     * null.
     */
    private InputStream loadApplicationIcon() {
        // Ideally load the icon file whose size is equal to the size of the icon in the system tray
        InputStream inputStream = loadIconFile("icon-" + SizeAndScaling.getTrayImageSize() + ".png");
        if (inputStream != null) {
            return inputStream;
        }

        // Default icon
        return loadIconFile("icon.png");
    }

    private InputStream loadIconFile(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    void displaySynchronizationRunning() {
        statusEntry.setText(translator.translate("systemTray.synchronization.running"));
    }

    /**
     * A true flag shows the success text, false the failure text; the not-running text is only set
     * by the constructor.
     */
    void displaySynchronizationNotRunning(boolean success) {
        if (success) {
            statusEntry.setText(translator.translate("systemTray.synchronization.success"));
        } else {
            statusEntry.setText(translator.translate("systemTray.synchronization.failure"));
        }
    }

    void displayCheckUpdateButton() {
        var checkUpdatesButton = getOrCreateCheckUpdatesButton();

        checkUpdatesButton.setText(translator.translate("systemTray.checkAvailableUpdate"));
        checkUpdatesButton.setEnabled(true);
    }

    /**
     * The button is disabled while a check runs so another check cannot be started from the menu;
     * displayCheckUpdateButton enables it again.
     */
    void displayUpdateCheckingStatus() {
        var checkUpdatesButton = getOrCreateCheckUpdatesButton();

        checkUpdatesButton.setText(translator.translate("systemTray.availableUpdateChecking"));
        checkUpdatesButton.setEnabled(false);
    }

    private MenuItem getOrCreateCheckUpdatesButton() {
        if (optionalCheckUpdateButton.isPresent()) {
            return optionalCheckUpdateButton.get();
        } else {
            // Clicking asks the updater to propose an update if one is available, passing true.
            var checkUpdateButton = new MenuItem(translator.translate("systemTray.checkAvailableUpdate"), event ->
                connectorUpdater.proposeToUpdateIfAvailable(true)
            );
            systemTray.getMenu().add(checkUpdateButton);
            optionalCheckUpdateButton = Optional.of(checkUpdateButton);
            return checkUpdateButton;
        }
    }

    /**
     * Text and callback are set on every call, so a reused button shows and installs the latest
     * version passed in; a failure to launch the update is only logged.
     */
    void displayUpdateButton(ConnectorVersion connectorVersion) {
        var updateButton = getOrCreateUpdateButton(connectorVersion);
        updateButton.setText(translator.translate(
            "systemTray.update",
            ImmutableMap.of("versionNumber", connectorVersion.getVersionNumber())));
        updateButton.setCallback(event -> {
            try {
                connectorUpdater.update(connectorVersion);
            } catch (IOException e) {
                LOGGER.warn("Unable to launch update", e);
            }
        });
    }

    /**
     * Removing the item and emptying the field together keeps the field in step with the menu, so
     * a later displayUpdateButton creates and adds a fresh item.
     */
    void hideUpdateButtonIfDisplayed() {
        optionalUpdateButton.ifPresent(updateButton -> {
            systemTray.getMenu().remove(updateButton);
            optionalUpdateButton = Optional.empty();
        });
    }

    /**
     * This initial text is overwritten right away by displayUpdateButton, which also sets the
     * callback.
     */
    private MenuItem getOrCreateUpdateButton(ConnectorVersion connectorVersion) {
        if (optionalUpdateButton.isPresent()) {
            return optionalUpdateButton.get();
        } else {
            var updateButton = new MenuItem(translator.translate(
                "systemTray.update",
                ImmutableMap.of("versionNumber", connectorVersion.getVersionNumber())));

            systemTray.getMenu().add(updateButton);
            optionalUpdateButton = Optional.of(updateButton);
            return updateButton;
        }
    }

    void shutdown() {
        systemTray.shutdown();
    }

}
