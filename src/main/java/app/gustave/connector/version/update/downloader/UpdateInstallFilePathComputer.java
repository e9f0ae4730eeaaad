/*
 * Computes where update installers are stored: a "download" folder under the per-user data
 * directory supplied by AppDirs. Each version gets one file there, named from its version number
 * with an extension chosen by operating system.
 */
package app.gustave.connector.version.update.downloader;

import app.gustave.connector.system.OperatingSystemDetector;
import app.gustave.connector.version.available.domain.ConnectorVersion;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.harawata.appdirs.AppDirs;
import net.harawata.appdirs.AppDirsFactory;

import org.springframework.stereotype.Service;

@Service
public class UpdateInstallFilePathComputer {

    private static final AppDirs APP_DIRS = AppDirsFactory.getInstance();

    private final OperatingSystemDetector operatingSystemDetector;

    public UpdateInstallFilePathComputer(final OperatingSystemDetector operatingSystemDetector) {
        this.operatingSystemDetector = operatingSystemDetector;
    }

    public Path computeInstallFilePath(final ConnectorVersion connectorVersion) {
        // For version number 2.1.0 this gives gustave-connector-2.1.0.exe on Windows and
        // gustave-connector-2.1.0.pkg on macOS.
        final String fileName = "gustave-connector-" + connectorVersion.getVersionNumber() + "." + computeFileExtension();
        final Path directoryPath = computeInstallDirectoryPath();
        return directoryPath.resolve(fileName);
    }

    private String computeFileExtension() {
        if (this.operatingSystemDetector.isWindows()) {
            return "exe";
        } else if (this.operatingSystemDetector.isMacOs()) {
            return "pkg";
        } else {
            // Other systems get no extension, so computeInstallFilePath throws there while
            // computeInstallDirectoryPath still works.
            throw new UnsupportedOperationException("Unsupported operating system");
        }
    }

    public Path computeInstallDirectoryPath() {
        final String directory = APP_DIRS.getUserDataDir("gustave-connector", null, "Gustave");
        return Paths.get(directory).resolve("download");
    }
}
