package app.gustave.connector.software.kinemax.database.configuration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Mutable object populated from the properties file before being converted into an immutable
 * {@link KinemaxDatabaseConfiguration}. The password defaults to the Kinemax token.
 */
@ConfigurationProperties(prefix = "kinemax")
@Data
@Component
@Validated
public class MutableKinemaxDatabaseConfiguration {

  private String host;
  private int port;
  private String name;
  private String login;
  /**
   * The token is generated whenever an instance is created; a password property in the
   * configuration replaces it.
   */
  private String password = KinemaxTokenGenerator.generateToken();

  /**
   * Package-private, so only code in this package converts it.
   */
  KinemaxDatabaseConfiguration toKinemaxDatabaseConfiguration() {
    return new KinemaxDatabaseConfiguration(host, port, name, login, password);
  }

}
