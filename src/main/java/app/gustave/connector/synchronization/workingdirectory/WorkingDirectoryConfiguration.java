/*
 * Immutable holder of the optional base directory. When it is empty, working directories go to the
 * system temporary location.
 */
package app.gustave.connector.synchronization.workingdirectory;

import java.nio.file.Path;
import java.util.Optional;

public record WorkingDirectoryConfiguration(Optional<Path> baseWorkingDirectory) {

    public static WorkingDirectoryConfiguration defaultWorkingDirectoryConfiguration() {
        return new WorkingDirectoryConfiguration(Optional.empty());
    }
}
