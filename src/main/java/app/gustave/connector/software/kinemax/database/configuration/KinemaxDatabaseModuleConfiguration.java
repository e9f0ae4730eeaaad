/*
 * Exposes the immutable KinemaxDatabaseConfiguration as a Spring bean. It is built from the
 * mutable component bound to the properties, so consumers receive a fixed snapshot of the
 * connection settings.
 */
package app.gustave.connector.software.kinemax.database.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KinemaxDatabaseModuleConfiguration {

  @Bean
  public KinemaxDatabaseConfiguration kinemaxDatabaseConfiguration(MutableKinemaxDatabaseConfiguration mutableKinemaxDatabaseConfiguration) {
    return mutableKinemaxDatabaseConfiguration.toKinemaxDatabaseConfiguration();
  }

}
