/*
 * At startup builds the system tray when enabled and registers it with the state updater, so
 * synchronization and update events start reaching the menu; on context shutdown it releases the
 * tray. Any exception during creation is logged, so a tray failure does not stop application
 * startup.
 */
package app.gustave.connector.systemtray;

import jakarta.annotation.PreDestroy;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnExpression(SystemTrayModuleConfiguration.SYSTEM_TRAY_ENABLED_EXPRESSION)
public class SystemTrayStarter implements CommandLineRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemTrayStarter.class);

    private final SystemTrayConfiguration systemTrayConfiguration;
    private final SystemTrayFactory systemTrayFactory;
    private final ConnectorSystemTrayStateUpdater connectorSystemTrayStateUpdater;

    /**
     * Stays empty when the tray is disabled, unavailable or its build failed, which makes shutdown
     * a no-op.
     */
    private Optional<ConnectorSystemTray> optionalSystemTray = Optional.empty();

    public SystemTrayStarter(
        SystemTrayConfiguration systemTrayConfiguration,
        SystemTrayFactory systemTrayFactory,
        ConnectorSystemTrayStateUpdater connectorSystemTrayStateUpdater
    ) {
        this.systemTrayConfiguration = systemTrayConfiguration;
        this.systemTrayFactory = systemTrayFactory;
        this.connectorSystemTrayStateUpdater = connectorSystemTrayStateUpdater;
    }

    @Override
    public void run(String... args) {
        try {
            if (systemTrayConfiguration.isEnabled()) {
                optionalSystemTray = systemTrayFactory.build();
                if (optionalSystemTray.isPresent()) {
                    ConnectorSystemTray connectorSystemTray = optionalSystemTray.get();
                    // Registration only happens after the tray is built, so events published
                    // earlier leave the menu unchanged.
                    connectorSystemTrayStateUpdater.updateSystemTrayStateAccordingToEvents(connectorSystemTray);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Could not start the system tray", e);
        }
    }

    @PreDestroy
    public void shutdown() {
        optionalSystemTray.ifPresent(ConnectorSystemTray::shutdown);
    }

}
