/*
 * Serves a GET endpoint that reports configuration status. Each call asks
 * ConfigurationStatusComputer for a fresh ConfigurationStatus and copies it into
 * WsConfigurationStatus for the response.
 */
package app.gustave.connector.server.controller.configuration;

import static app.gustave.connector.server.controller.configuration.ConfigurationApiPaths.CONFIGURATION_CHECK_PATH;

import app.gustave.connector.configuration.computer.ConfigurationStatusComputer;
import app.gustave.connector.configuration.domain.ConfigurationStatus;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CheckConfigurationController {

  private final ConfigurationStatusComputer configurationStatusComputer;

  public CheckConfigurationController(ConfigurationStatusComputer configurationStatusComputer) {
    this.configurationStatusComputer = configurationStatusComputer;
  }

  @GetMapping(CONFIGURATION_CHECK_PATH)
  public WsConfigurationStatus checkConfiguration() {
    // Computed on every request with nothing cached here, so the answer reflects the configuration
    // at the moment of the call.
    ConfigurationStatus configurationStatus = configurationStatusComputer.computeConfigurationStatus();

    return WsConfigurationStatus.build(configurationStatus);
  }

}
