/*
 * Runs a caller's work inside a new directory and can delete that directory afterwards. The
 * directory goes under the configured base path when one is set, and otherwise into a new system
 * temporary directory. Cleanup sits in a finally block, so it runs whether the work returns or
 * throws, and deletion failures are logged rather than thrown.
 */
package app.gustave.connector.synchronization.workingdirectory;

import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

@Service
public class TemporaryDirectoryWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemporaryDirectoryWorker.class);

    private final WorkingDirectoryConfiguration workingDirectoryConfiguration;

    public TemporaryDirectoryWorker(WorkingDirectoryConfiguration workingDirectoryConfiguration) {
        this.workingDirectoryConfiguration = workingDirectoryConfiguration;
    }

    /**
     * Returns the runner's result. Exceptions from creating the directory or from the runner
     * propagate, while IOException or interruption during cleanup is only logged.
     */
    public <T> T runInTemporaryDirectory(String directoryBaseName, WorkingDirectoryRunner<T> runner, boolean clearWorkingDirectoryAfter) throws Exception {
        var workingDirectory = createWorkingDirectory(directoryBaseName);
        LOGGER.info("Creating working directory {}", workingDirectory);

        try {
            return runner.run(workingDirectory);
        } finally {
            if (clearWorkingDirectoryAfter) {
                clearWorkingDirectory(workingDirectory);
            } else {
                LOGGER.info("The temporary working directory {} was not removed", workingDirectory);
            }
        }
    }

    private static void clearWorkingDirectory(Path workingDirectory) {
        LOGGER.info("Cleaning working directory {}", workingDirectory);
        try {
            int attempts = 0;
            // Retry while the file system refuses the deletion, then make one last attempt.
            while (attempts < 50) {
                try {
                    FileSystemUtils.deleteRecursively(workingDirectory);
                    return;
                } catch (FileSystemException ignored) {
                    // Each refused deletion waits 200 ms, so 50 retries take about ten seconds
                    // before the final attempt.
                    Thread.sleep(200);
                    attempts++;
                }
            }
            // This attempt is not retried. Its IOException falls to the catch below and is logged.
            FileSystemUtils.deleteRecursively(workingDirectory);
        } catch (IOException | InterruptedException e) {
            LOGGER.warn("Could not delete working directory {}", workingDirectory, e);
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see the
            // interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private Path createWorkingDirectory(String directoryBaseName) throws IOException {
        if (workingDirectoryConfiguration.baseWorkingDirectory().isPresent()) {
            Path baseWorkingDirectory = workingDirectoryConfiguration.baseWorkingDirectory().orElseThrow();
            var workingDirectory = baseWorkingDirectory.resolve(directoryBaseName);
            // A directory already at this resolved path, such as one left by a run with clearing
            // disabled, is wiped and recreated. Reusing a base name therefore starts empty.
            createEmptyDirectory(workingDirectory);
            return workingDirectory;
        }

        // Without a base path the name is only a prefix, and the system adds a unique suffix.
        return Files.createTempDirectory(directoryBaseName);
    }

    private static void createEmptyDirectory(Path workingDirectory) throws IOException {
        if (Files.exists(workingDirectory)) {
            FileSystemUtils.deleteRecursively(workingDirectory);
        }
        Files.createDirectory(workingDirectory);
    }
}
