/*
 * Opens the connector's local configuration page in the desktop browser. The address is built from
 * the Spring-injected server port, and a browser launch failure is logged instead of thrown.
 */
package app.gustave.connector.systemtray;

import dorkbox.desktop.Desktop;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
class ConnectorConfigurationOpener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorConfigurationOpener.class);

    private final int port;

    public ConnectorConfigurationOpener(@Value("${server.port}") int port) {
        this.port = port;
    }

    void openConnectorConfiguration() {
        try {
            Desktop.browseURL("http://localhost:" + port + "/");
        } catch (IOException exception) {
            LOGGER.error("Unable to open connector configuration", exception);
        }
    }

}
