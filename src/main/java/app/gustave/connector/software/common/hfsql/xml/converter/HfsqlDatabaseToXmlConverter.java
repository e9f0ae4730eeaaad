/*
 * Copies the files of the required and optional tables out of a database directory, and converts
 * each table to XML with HfsqlTableToXmlConverter while trying a list of candidate passwords. Both
 * entry points merge the two table sets, so optional tables are treated here exactly like required
 * ones. The conversion is given the output directory as both its source and its destination, so it
 * works on files already placed there, such as those copied by copyHfsqlDatabase. The first table
 * decides which password, if any, is used for all the others, and that password is returned to the
 * caller.
 */
package app.gustave.connector.software.common.hfsql.xml.converter;

import app.gustave.connector.software.common.hfsql.xml.converter.table.HfsqlTableToXmlConverter;
import app.gustave.connector.software.common.hfsql.xml.converter.table.UnableToConvertHfsqlTableToXmlException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HfsqlDatabaseToXmlConverter implements HfsqlXmlDatabaseHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(HfsqlDatabaseToXmlConverter.class);
    private final HfsqlDatabaseCopier hfsqlDatabaseCopier;
    private final HfsqlTableToXmlConverter hfsqlTableToXmlConverter;

    public HfsqlDatabaseToXmlConverter(HfsqlDatabaseCopier hfsqlDatabaseCopier, HfsqlTableToXmlConverter hfsqlTableToXmlConverter) {
        this.hfsqlDatabaseCopier = hfsqlDatabaseCopier;
        this.hfsqlTableToXmlConverter = hfsqlTableToXmlConverter;
    }

    @Override
    public void copyHfsqlDatabase(
            Path databaseDirectoryPath,
            Path outputDirectoryPath,
            ImmutableSet<String> tables,
            ImmutableSet<String> optionalTables,
            String tableFilesExtension
    ) throws IOException {
        // The copier gets the merged set, so an optional table whose required files are missing
        // fails in the same way as a required table.
        this.hfsqlDatabaseCopier.copyHfsqlDatabase(
                databaseDirectoryPath,
                computeAllTables(tables, optionalTables),
                outputDirectoryPath,
                tableFilesExtension
        );
    }

    @Override
    public Optional<String> convertHfsqlDatabaseToXml(
            Path databaseDirectoryPath,
            Path outputDirectoryPath,
            ImmutableSet<String> tables,
            ImmutableSet<String> optionalTables,
            String tableFilesExtension,
            ImmutableList<String> passwords
    ) throws IOException, UnableToConvertHfsqlTableToXmlException, InterruptedException, TimeoutException {
        ImmutableSet<String> allTables = computeAllTables(tables, optionalTables);
        LOGGER.debug("Extracting tables {} from {} to XML", allTables, databaseDirectoryPath);
        boolean firstTable = true;
        for (String tableName : allTables) {
            Optional<String> workingPassword = convertHfsqlTableToXml(
                    outputDirectoryPath,
                    tableFilesExtension,
                    passwords,
                    tableName
            );
            // The password that worked for the first table is the only one tried for the others
            if (firstTable) {
                // With a non-empty list, the first table either succeeds with exactly one password
                // or throws, so this leaves a single-element list. With an empty list, passwords
                // stays empty and later tables are converted with no password.
                passwords = workingPassword.stream().collect(ImmutableList.toImmutableList());
            }
            firstTable = false;
        }
        // Example: for passwords [a, b] where b opens the first table, the result is
        // Optional.of(b). With no tables nothing was tried, so none of the supplied passwords is
        // reported as working.
        return allTables.isEmpty() ? Optional.empty() : passwords.stream().findFirst();
    }

    private static ImmutableSet<String> computeAllTables(ImmutableSet<String> tables, ImmutableSet<String> optionalTables) {
        // The builder keeps insertion order and drops duplicates, so a table listed in both sets
        // is handled once, at its position in the required set.
        return ImmutableSet.<String>builder()
                .addAll(tables)
                .addAll(optionalTables)
                .build();
    }

    private Optional<String> convertHfsqlTableToXml(
            Path outputDirectoryPath,
            String tableFilesExtension,
            ImmutableList<String> passwords,
            String tableName
    ) throws IOException, InterruptedException, UnableToConvertHfsqlTableToXmlException, TimeoutException {
        // With an empty list, the table is converted with no password and any failure propagates
        // unchanged.
        if (passwords.isEmpty()) {
            LOGGER.debug("Converting table {} to XML with no password", tableName);
            this.hfsqlTableToXmlConverter.convertHfsqlTableToXml(
                    outputDirectoryPath,
                    outputDirectoryPath,
                    tableName,
                    tableFilesExtension,
                    Optional.empty()
            );
            return Optional.empty();
        } else {
            return convertHfsqlTableToXmlWithPasswords(
                    outputDirectoryPath,
                    tableFilesExtension,
                    passwords,
                    tableName
            );
        }
    }

    private Optional<String> convertHfsqlTableToXmlWithPasswords(Path outputDirectoryPath, String tableFilesExtension, ImmutableList<String> passwords, String tableName) throws IOException, InterruptedException, TimeoutException, UnableToConvertHfsqlTableToXmlException {
        // Holds the last wrong-password failure so it can be rethrown if no candidate works.
        UnableToConvertHfsqlTableToXmlException exception = null;
        for (String password : passwords) {
            try {
                Optional<String> wrappedPassword = Optional.of(password);
                LOGGER.debug("Converting table {} to XML with a password", tableName);
                this.hfsqlTableToXmlConverter.convertHfsqlTableToXml(
                        outputDirectoryPath,
                        outputDirectoryPath,
                        tableName,
                        tableFilesExtension,
                        wrappedPassword
                );
                // The first password that converts the table is returned, and the remaining
                // candidates are not tried.
                return wrappedPassword;
            } catch (UnableToConvertHfsqlTableToXmlException e) {
                // Only a wrong-password failure moves on to the next candidate. Any other
                // conversion error, and any I/O, interrupt or timeout exception, ends the loop at
                // once.
                if (e.isWrongPassword()) {
                    LOGGER.debug("Unable to convert table {} to XML, wrong password", tableName);
                    exception = e;
                } else {
                    throw e;
                }
            }
        }
        // Reaching this point with a non-empty list means every candidate was rejected as wrong,
        // so the last such failure is thrown.
        if (exception != null) {
            throw exception;
        }
        // Reached only with an empty list, which the single caller never passes here.
        return Optional.empty();
    }
}
