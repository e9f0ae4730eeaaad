/*
 * Copies the files of each named table from a database directory into an output directory, finding
 * each file through HfsqlTableFileResolver. For every table, the file with the caller's extension
 * and the ndx file are required, and the mmo file is optional. A missing required file stops the
 * whole copy with the resolver's exception, and tables already copied stay in the output
 * directory.
 */
package app.gustave.connector.software.common.hfsql.xml.converter;

import app.gustave.connector.software.common.hfsql.xml.converter.table.HfsqlTableFileResolver;
import app.gustave.connector.software.common.hfsql.xml.converter.table.UnableToFindHfsqlTableFileException;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.springframework.stereotype.Service;

@Service
class HfsqlDatabaseCopier {
    private final HfsqlTableFileResolver hfsqlTableFileResolver;

    HfsqlDatabaseCopier(HfsqlTableFileResolver hfsqlTableFileResolver) {
        this.hfsqlTableFileResolver = hfsqlTableFileResolver;
    }

    void copyHfsqlDatabase(
            Path databaseDirectoryPath,
            ImmutableSet<String> tables,
            Path outputDirectoryPath,
            String tableFilesExtension
    ) throws IOException {
        for (String tableName : tables) {
            copyTable(
                    databaseDirectoryPath,
                    outputDirectoryPath,
                    tableName,
                    tableFilesExtension
            );
        }
    }

    private void copyTable(
            Path databaseDirectoryPath,
            Path outputDirectoryPath,
            String table,
            String tableFilesExtension
    ) throws IOException {
        // The files are copied in this order, so a missing data file stops the copy before the ndx
        // file is looked up.
        copyTableFile(databaseDirectoryPath, outputDirectoryPath, table, tableFilesExtension, false);
        copyTableFile(databaseDirectoryPath, outputDirectoryPath, table, "ndx", false);
        copyTableFile(databaseDirectoryPath, outputDirectoryPath, table, "mmo", true);
    }

    private void copyTableFile(
            Path databaseDirectoryPath,
            Path outputDirectoryPath,
            String table,
            String extension,
            boolean optional
    ) throws IOException {
        // The output name is built from the table name as given. For example, table CLIENT with
        // extension ndx gives CLIENT.ndx, whatever name the resolver matched on disk.
        String fileName = table + '.' + extension;
        try {
            Path tableFilePath = this.hfsqlTableFileResolver.resolveTableFile(
                    databaseDirectoryPath,
                    table,
                    extension
            );
            // REPLACE_EXISTING lets a rerun overwrite files that an earlier copy left in the
            // output directory.
            Files.copy(
                    tableFilePath,
                    outputDirectoryPath.resolve(fileName),
                    StandardCopyOption.REPLACE_EXISTING
            );
        } catch (UnableToFindHfsqlTableFileException e) {
            // Only a failed lookup is tolerated, and only for optional files; an IOException from
            // the copy itself still propagates.
            if (!optional) {
                throw e;
            }
        }
    }
}
