/*
 * Finds a table's data file in a database directory by comparing each entry's name, ignoring case,
 * with "table.extension". If no entry matches, it throws UnableToFindHfsqlTableFileException.
 */
package app.gustave.connector.software.common.hfsql.xml.converter.table;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class HfsqlTableFileResolver {
    public Path resolveTableFile(Path databaseDirectoryPath, String table, String extension) throws IOException {
        String fileName = table + "." + extension;

        // Only the directory's direct entries are listed, not subdirectories. For example, table
        // "CLIENT" with extension "fic" matches "client.FIC". If several names match, the first
        // one in listing order wins. The try-with-resources closes the directory stream.
        try (Stream<Path> files = Files.list(databaseDirectoryPath)) {
            return files.filter(filePath -> filePath.getFileName().toString().equalsIgnoreCase(fileName))
                    .findFirst()
                    .orElseThrow(() -> new UnableToFindHfsqlTableFileException(
                            databaseDirectoryPath, table, extension));
        }
    }
}
