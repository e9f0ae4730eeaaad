/*
 * Binds backend.* properties into a mutable, validated Spring component, which
 * BackendModuleConfiguration converts into the immutable BackendConfiguration bean.
 */
package app.gustave.connector.backend.configuration.domain;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.URL;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Component
@ConfigurationProperties(prefix = "backend")
@Validated
@Data
@NoArgsConstructor
class MutableBackendConfiguration {

  /**
   * A supplied backend.baseUrl that is blank or not a URL fails validation; when the property is
   * absent, the localhost default is kept.
   */
  @NotBlank
  @URL
  private String baseUrl = "http://localhost:8080";

  BackendConfiguration toBackendConfiguration() {
    return new BackendConfiguration(baseUrl);
  }
}
