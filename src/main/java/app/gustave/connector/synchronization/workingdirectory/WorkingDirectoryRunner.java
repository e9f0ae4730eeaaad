/*
 * Work run with the prepared directory. Any exception it throws propagates.
 */
package app.gustave.connector.synchronization.workingdirectory;

import java.nio.file.Path;

@FunctionalInterface
public interface WorkingDirectoryRunner<T> {

    T run(Path workingDirectory) throws Exception;
}
