package app.gustave.connector.server.controller.configuration;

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

  /**
   * The literal equals ConfigurationApiPaths.CONFIGURATION_CHECK_PATH, so both must change
   * together or clients lose the endpoint.
   */
  @GetMapping("/api/configuration/check")
  public WsConfigurationStatus checkConfiguration() {
    // The status is computed fresh on every request, so each call reflects the configuration at
    // that moment.
    ConfigurationStatus configurationStatus = configurationStatusComputer.computeConfigurationStatus();

    return WsConfigurationStatus.build(configurationStatus);
  }

}
