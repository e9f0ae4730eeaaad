/*
 * IOException raised when no file named "table.extension" is found, ignoring case, in the database
 * directory. Being an IOException, it reaches callers through plain IOException signatures.
 */
package app.gustave.connector.software.common.hfsql.xml.converter.table;

import java.io.IOException;
import java.nio.file.Path;

public class UnableToFindHfsqlTableFileException extends IOException {
    public UnableToFindHfsqlTableFileException(Path databaseDirectoryPath, String table, String extension) {
        super("Unable to find the file of the Hyperfile SQL table " + table + " with extension " + extension
                + " in the directory " + databaseDirectoryPath);
    }
}
