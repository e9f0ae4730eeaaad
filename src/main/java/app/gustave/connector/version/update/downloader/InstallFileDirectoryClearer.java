/*
 * Deletes entries directly inside the update download directory: either all of them, or all except
 * the install file of one given connector version. Both public methods pass a path predicate to
 * one shared routine. That routine resolves the directory through UpdateInstallFilePathComputer
 * and does nothing when the directory is missing.
 */
package app.gustave.connector.version.update.downloader;

import app.gustave.connector.version.available.domain.ConnectorVersion;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class InstallFileDirectoryClearer {

    private final UpdateInstallFilePathComputer updateInstallFilePathComputer;

    public InstallFileDirectoryClearer(final UpdateInstallFilePathComputer updateInstallFilePathComputer) {
        this.updateInstallFilePathComputer = updateInstallFilePathComputer;
    }

    public void clearInstallDirectory() throws IOException {
        deleteDirectoryFiles(path -> true);
    }

    public void clearAllInstallFilesBut(final ConnectorVersion connectorVersion) throws IOException {
        // Throws UnsupportedOperationException on systems other than Windows and macOS, before
        // anything is deleted.
        final Path installFilePath = this.updateInstallFilePathComputer.computeInstallFilePath(connectorVersion);
        // Matches by Path equality, so only the exact path computed for that version is kept.
        deleteDirectoryFiles(path -> !path.equals(installFilePath));
    }

    private void deleteDirectoryFiles(final Predicate<Path> fileHasToBeDeleted) throws IOException {
        final Path directoryPath = this.updateInstallFilePathComputer.computeInstallDirectoryPath();
        if (Files.exists(directoryPath)) {
            try (final Stream<Path> files = Files.list(directoryPath)) {
                // The listing is filtered into a set before any deletion, so every predicate check
                // sees the directory as it was listed.
                final ImmutableSet<Path> filesToDelete = files.filter(fileHasToBeDeleted)
                        .collect(ImmutableSet.toImmutableSet());
                for (final Path fileToDelete : filesToDelete) {
                    Files.delete(fileToDelete);
                }
            }
        }
    }
}
