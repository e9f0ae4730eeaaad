package app.gustave.connector.systemtray;

import dorkbox.os.OS;
import dorkbox.systemTray.SystemTray;

/**
 * Set the environment in order to display the system tray:
 * - make the application never headless
 * - force the AppIndicator tray type under Ubuntu
 */
public class SystemTrayEnvironmentInitializer {

    private SystemTrayEnvironmentInitializer() {
    }

    /**
     * Must run before AWT or the tray library initializes, because the headless property and
     * forced tray type are only read when they start.
     */
    public static void initialize() {
        System.setProperty("java.awt.headless", "false");

        if (OS.Linux.INSTANCE.isUbuntu()) {
            SystemTray.FORCE_TRAY_TYPE = SystemTray.TrayType.AppIndicator;
        }
    }

}
