/*
 * Holds the Vega synchronization settings with the directories already resolved to paths and
 * Lombok-generated getters.
 */
package app.gustave.connector.software.vega.synchronization.configuration;

import java.nio.file.Path;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class VegaConfiguration {

  boolean skipDatabaseDumpStep;
  Path databaseDirectory;
  Path databaseServerDirectory;
  boolean checkPrices;
  boolean clearWorkingDirectoryAfterSynchronization;

}
