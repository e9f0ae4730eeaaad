/*
 * Downloads a version's install file to a given path unless a regular file already exists there.
 * Bytes are written to a sibling ".part" file and moved to the target only after the copy
 * completes, so the target path is created only once the whole download is on disk.
 */
package app.gustave.connector.version.update.downloader;

import app.gustave.connector.version.available.domain.ConnectorVersion;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.springframework.stereotype.Service;

@Service
public class UpdateInstallFileDownloader {

    public void downloadUpdateInstallFile(final ConnectorVersion connectorVersion, final Path outputFile) throws IOException {
        if (!Files.isRegularFile(outputFile)) {
            Files.createDirectories(outputFile.getParent());
            final Path downloadFilePath = computeTemporaryDownloadFilePath(outputFile);
            try {
                final URL url = new URI(connectorVersion.getDownloadUrl()).toURL();
                try (final InputStream inputStream = url.openStream()) {
                    Files.copy(inputStream, downloadFilePath, StandardCopyOption.REPLACE_EXISTING);
                    Files.move(downloadFilePath, outputFile);
                } finally {
                    // Removes the ".part" file when the copy or the move failed; after a
                    // successful move it no longer exists.
                    if (Files.isRegularFile(downloadFilePath)) {
                        Files.delete(downloadFilePath);
                    }
                }
            } catch (final URISyntaxException e) {
                // A malformed download URL surfaces as an unchecked exception rather than an
                // IOException.
                throw new RuntimeException(e);
            }
        }
    }

    private Path computeTemporaryDownloadFilePath(final Path outputPath) {
        final String fileName = outputPath.getFileName().toString();
        // For example, gustave-connector-1.4.exe becomes gustave-connector-1.4.exe.part in the
        // same directory.
        return outputPath.getParent().resolve(fileName + ".part");
    }
}
