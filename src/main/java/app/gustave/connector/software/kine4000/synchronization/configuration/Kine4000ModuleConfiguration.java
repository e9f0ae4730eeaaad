/*
 * Publishes the immutable Kine4000Configuration as a bean, converted once from the bound
 * MutableKine4000Configuration.
 */
package app.gustave.connector.software.kine4000.synchronization.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Kine4000ModuleConfiguration {

  @Bean
  public Kine4000Configuration kine4000Configuration(MutableKine4000Configuration mutableKine4000Configuration) {
    return mutableKine4000Configuration.toKine4000Configuration();
  }

}
