package app.gustave.connector.software.kine4000.synchronization.configuration;

import java.nio.file.Paths;
import java.util.Optional;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Mutable object populated from the properties file before being converted into an immutable
 * {@link Kine4000Configuration}.
 */
@ConfigurationProperties(prefix = "kine4000")
@Data
@Component
@Validated
public class MutableKine4000Configuration {

  private String databasePath;
  private String multiStationDatabasePath;
  /**
   * When set, the tables are read from XML files already exported there instead of being
   * converted from the HFSQL database.
   */
  private String xmlExportDirectoryPath;
  private boolean checkPrices = false;
  /**
   * True by default, so extracted files are removed after each run unless turned off.
   */
  private boolean clearWorkingDirectoryAfterSynchronization = true;

  /**
   * databasePath and multiStationDatabasePath must be set, as they go to Paths.get unchecked; a
   * blank export path counts as unset, e.g. "  " gives empty.
   */
  Kine4000Configuration toKine4000Configuration() {
    return new Kine4000Configuration(
        Paths.get(databasePath),
        Paths.get(multiStationDatabasePath),
        Optional.ofNullable(xmlExportDirectoryPath).filter(path -> !path.isBlank()).map(Paths::get),
        checkPrices,
        clearWorkingDirectoryAfterSynchronization);
  }

}
