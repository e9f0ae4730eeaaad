/*
 * Runs a file-reading callback with the table name in upper case and, only when that file is not
 * found, once more in lower case.
 */
package app.gustave.connector.software.kine4000.database.reader;

import java.io.FileNotFoundException;
import java.io.IOException;

class FileCaseHelper {

    static <T> T executeWithUpperOrOtherCase(final String fileName, final FileHandler<T> executor) throws IOException {
        try {
            return executor.handleFile(fileName.toUpperCase());
        } catch (FileNotFoundException e) {
            // A second miss, or any other IOException from either try, reaches the caller.
            return executor.handleFile(fileName.toLowerCase());
        }
    }

    @FunctionalInterface
    interface FileHandler<T> {
        T handleFile(String fileName) throws IOException;
    }

}
