/*
 * Handles databases whose tables already exist as XML files by copying each table's .xml file into
 * the output directory, with no conversion. The copy step does nothing, so all the work happens in
 * convertHfsqlDatabaseToXml. That method copies the required tables first and the optional ones
 * after, ignores the passwords and always returns empty. Each file name is tried first in upper
 * case and then in lower case.
 */
package app.gustave.connector.software.common.hfsql.xml.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HfsqlXmlFilesCopier implements HfsqlXmlDatabaseHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(HfsqlXmlFilesCopier.class);


    /**
     * Nothing needs copying ahead of time, because the XML files themselves are copied in the
     * conversion step.
     */
    @Override
    public void copyHfsqlDatabase(Path databaseDirectoryPath, Path outputDirectoryPath, ImmutableSet<String> tables, ImmutableSet<String> optionalTables, String tableFilesExtension) {
    }

    @Override
    public Optional<String> convertHfsqlDatabaseToXml(Path databaseDirectoryPath, Path outputDirectoryPath, ImmutableSet<String> tables, ImmutableSet<String> optionalTables, String tableFilesExtension, ImmutableList<String> passwords) throws IOException {
        // If a required table is found under neither case, the NoSuchFileException from the
        // lower-case attempt propagates, and tables copied earlier stay in place.
        for (String tableName : tables) {
            copyTableWithLowerOrUpperCase(databaseDirectoryPath, outputDirectoryPath, tableName);
        }
        // Unlike in the database converter, optional tables are kept apart here, so a missing one
        // is only logged.
        for (String tableName : optionalTables) {
            copyOptionalTable(databaseDirectoryPath, outputDirectoryPath, tableName);
        }

        return Optional.empty();
    }

    private void copyOptionalTable(Path databaseDirectoryPath, Path outputDirectoryPath, String tableName) throws IOException {
        try {
            copyTableWithLowerOrUpperCase(databaseDirectoryPath, outputDirectoryPath, tableName);
        } catch (NoSuchFileException exception) {
            LOGGER.warn("Table {} not found and ignored because optional", tableName);
        }
    }

    private void copyTableWithLowerOrUpperCase(Path databaseDirectoryPath, Path outputDirectoryPath, String tableName) throws IOException {
        try {
            // Example: table Client is looked up first as CLIENT.xml and then as client.xml; the
            // name as given is never tried.
            copyTable(databaseDirectoryPath, outputDirectoryPath, tableName.toUpperCase());
        } catch (NoSuchFileException exception) {
            copyTable(databaseDirectoryPath, outputDirectoryPath, tableName.toLowerCase());
        }
    }

    private void copyTable(Path databaseDirectoryPath, Path outputDirectoryPath, String tableName) throws IOException {
        // The destination keeps the casing of the attempt that succeeded, and Files.copy without
        // options fails if that file already exists in the output directory.
        String fileName = tableName + ".xml";
        Files.copy(
                databaseDirectoryPath.resolve(fileName),
                outputDirectoryPath.resolve(fileName)
        );
    }
}
