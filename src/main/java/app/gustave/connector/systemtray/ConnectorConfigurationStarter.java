/*
 * At application start, opens the configuration page in the browser when the system tray is
 * enabled and the computed connector configuration is not valid, so the user can complete it. The
 * bean exists only when the system-tray.enabled expression holds, and run also checks the enabled
 * flag of the injected configuration.
 */
package app.gustave.connector.systemtray;

import app.gustave.connector.configuration.computer.ConfigurationStatusComputer;
import app.gustave.connector.configuration.domain.ConfigurationStatus;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnExpression(SystemTrayModuleConfiguration.SYSTEM_TRAY_ENABLED_EXPRESSION)
public class ConnectorConfigurationStarter implements CommandLineRunner {

    private final SystemTrayConfiguration systemTrayConfiguration;
    private final ConfigurationStatusComputer configurationStatusComputer;
    private final ConnectorConfigurationOpener connectorConfigurationOpener;

    public ConnectorConfigurationStarter(
        SystemTrayConfiguration systemTrayConfiguration,
        ConfigurationStatusComputer configurationStatusComputer,
        ConnectorConfigurationOpener connectorConfigurationOpener
    ) {
        this.systemTrayConfiguration = systemTrayConfiguration;
        this.configurationStatusComputer = configurationStatusComputer;
        this.connectorConfigurationOpener = connectorConfigurationOpener;
    }

    @Override
    public void run(String... args) {
        // The enabled flag is tested first, so with the tray disabled the configuration status is
        // never computed.
        if (systemTrayConfiguration.isEnabled() && !isConfigured()) {
            connectorConfigurationOpener.openConnectorConfiguration();
        }
    }

    /**
     * Configured means the freshly computed status reports itself valid.
     */
    private boolean isConfigured() {
        ConfigurationStatus configurationStatus = configurationStatusComputer.computeConfigurationStatus();
        return configurationStatus.isValid();
    }

}
