/*
 * Web view of ConfigurationStatus, carrying one status for backend authentication and one for
 * software.
 */
package app.gustave.connector.server.controller.configuration;

import app.gustave.connector.configuration.domain.ConfigurationItemStatus;
import app.gustave.connector.configuration.domain.ConfigurationStatus;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class WsConfigurationStatus {

  ConfigurationItemStatus backendAuthentication;
  ConfigurationItemStatus software;

  /**
   * Copies both item statuses as they are, without any conversion.
   */
  static WsConfigurationStatus build(ConfigurationStatus configurationStatus) {
    return new WsConfigurationStatus(
        configurationStatus.getBackendAuthentication(),
        configurationStatus.getSoftware()
    );
  }

}
