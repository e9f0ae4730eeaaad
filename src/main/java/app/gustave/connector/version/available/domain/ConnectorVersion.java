/*
 * Immutable value pairing a connector release's version number with its download URL.
 */
package app.gustave.connector.version.available.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class ConnectorVersion {

    String versionNumber;
    String downloadUrl;
}
