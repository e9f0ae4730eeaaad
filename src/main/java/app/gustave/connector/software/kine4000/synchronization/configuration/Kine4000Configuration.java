package app.gustave.connector.software.kine4000.synchronization.configuration;

import java.nio.file.Path;
import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Immutable snapshot of the kine4000 properties, built once from MutableKine4000Configuration.
 */
@Value
@NonFinal
public class Kine4000Configuration {

  Path databasePath;
  Path multiStationDatabasePath;
  /**
   * Empty when the property is unset or blank; when present, XML files are copied instead of
   * converted.
   */
  Optional<Path> xmlExportDirectoryPath;
  boolean checkPrices;
  boolean clearWorkingDirectoryAfterSynchronization;

}
