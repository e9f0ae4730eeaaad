/*
 * Immutable holder for the connector's current version string; Lombok generates its accessor,
 * equality and constructor.
 */
package app.gustave.connector.version.current;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties("versionNumber"))
public class CurrentConnectorVersionConfiguration {

  String versionNumber;
}
