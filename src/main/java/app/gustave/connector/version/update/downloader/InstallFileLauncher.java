/*
 * Starts a downloaded installer as a background process by building an operating-system-specific
 * command and handing it to OperatingSystemExecutor. Windows uses explorer and macOS uses open,
 * each given the installer's absolute path. Any other system is rejected before a command is run.
 */
package app.gustave.connector.version.update.downloader;

import app.gustave.connector.system.OperatingSystemDetector;
import app.gustave.connector.system.OperatingSystemExecutor;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
public class InstallFileLauncher {

    private final OperatingSystemExecutor operatingSystemExecutor;
    private final OperatingSystemDetector operatingSystemDetector;

    public InstallFileLauncher(final OperatingSystemExecutor operatingSystemExecutor, final OperatingSystemDetector operatingSystemDetector) {
        this.operatingSystemExecutor = operatingSystemExecutor;
        this.operatingSystemDetector = operatingSystemDetector;
    }

    public void launchUpdate(final Path updateInstallerFilePath) throws IOException {
        final ImmutableList<String> command = computeLaunchCommand(updateInstallerFilePath);
        this.operatingSystemExecutor.executeInBackground(command);
    }

    private ImmutableList<String> computeLaunchCommand(final Path updateInstallerFilePath) {
        // The path is made absolute so the started process does not depend on this process's
        // working directory.
        final String updateInstallerFilePathString = updateInstallerFilePath.toAbsolutePath().toString();
        if (this.operatingSystemDetector.isWindows()) {
            return ImmutableList.of("explorer", updateInstallerFilePathString);
        } else if (this.operatingSystemDetector.isMacOs()) {
            return ImmutableList.of("open", updateInstallerFilePathString);
        } else {
            // PlatformUpdateSupportDetector reports the same two systems, so callers can check it
            // first to avoid this exception.
            throw new UnsupportedOperationException("Cannot launch update on this type of operating system");
        }
    }
}
