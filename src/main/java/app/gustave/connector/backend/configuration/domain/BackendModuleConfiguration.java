/*
 * Publishes an immutable snapshot of the bound backend properties as a Spring bean.
 */
package app.gustave.connector.backend.configuration.domain;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BackendModuleConfiguration {

  @Bean
  public BackendConfiguration backendConfiguration(
      MutableBackendConfiguration mutableBackendConfiguration) {
    // Later setter calls on the mutable component do not alter this bean.
    return mutableBackendConfiguration.toBackendConfiguration();
  }
}
