/*
 * Binds the properties under the vega prefix into a Spring component and converts them into the
 * configuration used by the module. Skipping the dump and checking prices default to off, and
 * clearing the working directory defaults to on.
 */
package app.gustave.connector.software.vega.synchronization.configuration;

import java.nio.file.Paths;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Mutable object populated from the properties file before being converted into an immutable
 * {@link VegaConfiguration}.
 */
@ConfigurationProperties(prefix = "vega")
@Data
@Component
@Validated
public class MutableVegaConfiguration {

  private boolean skipDatabaseDumpStep = false;
  private String databaseDirectory;
  private String databaseServerDirectory;
  private boolean checkPrices = false;
  private boolean clearWorkingDirectoryAfterSynchronization = true;

  /**
   * Both directory properties must be set before this is called, because Paths.get rejects a null
   * string.
   */
  VegaConfiguration toVegaConfiguration() {
    return new VegaConfiguration(
        skipDatabaseDumpStep,
        Paths.get(databaseDirectory),
        Paths.get(databaseServerDirectory),
        checkPrices,
        clearWorkingDirectoryAfterSynchronization);
  }

}
