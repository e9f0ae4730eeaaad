/*
 * Declares two steps for turning a database's tables into files in an output directory: first
 * copying the table files, then producing XML, with the password that was used returned when there
 * is one.
 */
package app.gustave.connector.software.common.hfsql.xml.converter;

import app.gustave.connector.software.common.hfsql.xml.converter.table.UnableToConvertHfsqlTableToXmlException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

public interface HfsqlXmlDatabaseHandler {
    /**
     * Implementations may do nothing here when the conversion step does all the copying itself.
     */
    void copyHfsqlDatabase(
            Path databaseDirectoryPath,
            Path outputDirectoryPath,
            ImmutableSet<String> tables,
            ImmutableSet<String> optionalTables,
            String tableFilesExtension
    ) throws IOException;

    /**
     * The shown implementations return empty when no password was used or no table was processed.
     */
    Optional<String> convertHfsqlDatabaseToXml(
            Path databaseDirectoryPath,
            Path outputDirectoryPath,
            ImmutableSet<String> tables,
            ImmutableSet<String> optionalTables,
            String tableFilesExtension,
            ImmutableList<String> passwords
    ) throws IOException, UnableToConvertHfsqlTableToXmlException, InterruptedException, TimeoutException;
}
