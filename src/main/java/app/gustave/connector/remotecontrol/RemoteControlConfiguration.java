/*
 * Immutable holder of the optional tool path and application name that decide whether and how
 * remote control is launched.
 */
package app.gustave.connector.remotecontrol;

import java.nio.file.Path;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor
public class RemoteControlConfiguration {
    Optional<Path> remoteControlToolPath;
    Optional<String> remoteControlApplicationName;
}
