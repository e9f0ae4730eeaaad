/*
 * Response body of the version endpoint, holding separate release listings for Windows and macOS.
 */
package app.gustave.connector.version.available.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class ConnectorVersionsRepository {

    PlatformConnectorVersionsRepository windows;
    PlatformConnectorVersionsRepository macOs;
}
