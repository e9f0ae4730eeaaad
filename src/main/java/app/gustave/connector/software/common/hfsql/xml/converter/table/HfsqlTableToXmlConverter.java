/*
 * Converts one table file to an XML file by running an external tool and then checking its result.
 * The table file is resolved first. The deployer then copies the tool into the output directory,
 * and the command runs there. Next, the tool's "debug.txt" log in the database directory is read
 * and deleted. Last, the XML file's existence is checked. The log check comes before the existence
 * check, so the tool's own error message is reported in preference to a generic "not created"
 * message.
 */
package app.gustave.connector.software.common.hfsql.xml.converter.table;

import app.gustave.connector.system.OperatingSystemDetector;
import app.gustave.connector.system.OperatingSystemExecutor;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.stereotype.Service;

@Service
public class HfsqlTableToXmlConverter {
    private final HfsqlTableToXmlToolDeployer hfsqlTableToXmlToolDeployer;
    private final HfsqlTableToXmlConversionOutputMatcher hfsqlTableToXmlConversionOutputMatcher;
    private final HfsqlTableFileResolver hfsqlTableFileResolver;
    private final OperatingSystemDetector operatingSystemDetector;
    private final OperatingSystemExecutor operatingSystemExecutor;

    public HfsqlTableToXmlConverter(HfsqlTableToXmlToolDeployer hfsqlTableToXmlToolDeployer,
                                    HfsqlTableToXmlConversionOutputMatcher hfsqlTableToXmlConversionOutputMatcher,
                                    HfsqlTableFileResolver hfsqlTableFileResolver,
                                    OperatingSystemDetector operatingSystemDetector,
                                    OperatingSystemExecutor operatingSystemExecutor) {
        this.hfsqlTableToXmlToolDeployer = hfsqlTableToXmlToolDeployer;
        this.hfsqlTableToXmlConversionOutputMatcher = hfsqlTableToXmlConversionOutputMatcher;
        this.hfsqlTableFileResolver = hfsqlTableFileResolver;
        this.operatingSystemDetector = operatingSystemDetector;
        this.operatingSystemExecutor = operatingSystemExecutor;
    }

    /**
     * The output file is always "<tableName>.xml" in the output directory, whatever case the
     * resolved table file has. A missing table file surfaces as an IOException through
     * UnableToFindHfsqlTableFileException.
     */
    public void convertHfsqlTableToXml(Path outputDirectoryPath, Path databasePath, String tableName,
                                       String tableFilesExtension,
                                       Optional<String> password)
            throws IOException, InterruptedException, UnableToConvertHfsqlTableToXmlException, TimeoutException {
        Path tablePath = hfsqlTableFileResolver.resolveTableFile(databasePath, tableName, tableFilesExtension);
        Path outputFilePath = outputDirectoryPath.resolve(tableName + ".xml");

        convertTableToXml(outputDirectoryPath, tablePath, outputFilePath, password);
        // The log is looked for in the database directory, not in the output directory.
        checkOutput(databasePath, tableName);

        // Even when the log reports success, the call still fails if the XML file is absent.
        if (!Files.exists(outputFilePath)) {
            throw new UnableToConvertHfsqlTableToXmlException(tableName,
                    outputFilePath + " was not created during conversion");
        }
    }

    private void convertTableToXml(Path outputDirectoryPath, Path tableFilePath, Path outputFilePath,
                                   Optional<String> password)
            throws IOException, InterruptedException, TimeoutException {
        // Resolving the tool path also makes sure the tool and its DLLs are present in the output
        // directory. That same directory is then used as the working directory for the process.
        Path toolPath = hfsqlTableToXmlToolDeployer.computeHfsqlTableToXmlToolFilePath(outputDirectoryPath);
        ImmutableList<String> command = buildCommand(toolPath, tableFilePath, outputFilePath, password);
        // The call waits up to 15 minutes. A TimeoutException from the executor propagates to the
        // caller unchanged.
        operatingSystemExecutor.executeAndWait(command, outputDirectoryPath, 15, TimeUnit.MINUTES);
    }

    private ImmutableList<String> buildCommand(Path toolPath, Path tableFilePath, Path outputFilePath,
                                               Optional<String> password) {
        ImmutableList.Builder<String> commandBuilder = ImmutableList.builder();
        // On systems other than Windows, the tool runs through wine. The command is then "wine
        // <tool> <table> <output> [password]". Otherwise the tool path comes first.
        if (!operatingSystemDetector.isWindows()) {
            commandBuilder.add("wine");
        }
        commandBuilder.add(toolPath.toAbsolutePath().toString());
        commandBuilder.add(tableFilePath.toAbsolutePath().toString());
        commandBuilder.add(outputFilePath.toAbsolutePath().toString());
        // The password is passed only when present, always as the last argument.
        password.ifPresent(commandBuilder::add);

        return commandBuilder.build();
    }

    private void checkOutput(Path databasePath, String tableName)
            throws UnableToConvertHfsqlTableToXmlException, IOException {
        Path debugFilePath = databasePath.resolve("debug.txt");
        if (Files.exists(debugFilePath)) {
            try {
                // The log is decoded as ISO-8859-1. This keeps the accented success and error
                // phrases comparable to the matcher's constants.
                String output = com.google.common.io.Files
                        .asCharSource(debugFilePath.toFile(), StandardCharsets.ISO_8859_1)
                        .read();
                HfsqlTableXmlConversionResult result =
                        hfsqlTableToXmlConversionOutputMatcher.matchOutput(output);
                if (!result.isSuccess()) {
                    // An error result without a message turns into an IllegalArgumentException.
                    // That exception is not an IOException, so the catch below does not wrap it,
                    // but the finally block still deletes the log.
                    String errorMessage = result.getErrorMessage()
                            .orElseThrow(() -> new IllegalArgumentException("Unknown error"));
                    throw new UnableToConvertHfsqlTableToXmlException(tableName, errorMessage);
                }
            } catch (IOException e) {
                // Only read failures reach this catch. The conversion error thrown above is not an
                // IOException, so it passes through unchanged.
                throw new UnableToConvertHfsqlTableToXmlException(tableName, "Unable to read debug.txt file", e);
            } finally {
                // The log is deleted on success and on every failure, so a later conversion cannot
                // read a stale result. An IOException thrown by this delete replaces any exception
                // already in flight.
                Files.delete(debugFilePath);
            }
        } else {
            // A missing log is treated as a failed conversion, even if the XML file was produced.
            throw new UnableToConvertHfsqlTableToXmlException(tableName,
                    "Output file not available at " + debugFilePath.toAbsolutePath());
        }
    }
}
