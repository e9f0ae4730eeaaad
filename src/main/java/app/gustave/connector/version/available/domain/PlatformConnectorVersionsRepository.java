/*
 * One platform's release listing, exposing only its stable connector version.
 */
package app.gustave.connector.version.available.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class PlatformConnectorVersionsRepository {

    ConnectorVersion stable;
}
