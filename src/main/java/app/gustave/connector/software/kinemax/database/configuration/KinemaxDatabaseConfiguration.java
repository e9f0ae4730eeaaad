package app.gustave.connector.software.kinemax.database.configuration;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Immutable snapshot of the connection settings of the Kinemax PostgreSQL database.
 */
@Value
@NonFinal
public class KinemaxDatabaseConfiguration {

  String host;
  int port;
  String name;
  String login;
  String password;

}
