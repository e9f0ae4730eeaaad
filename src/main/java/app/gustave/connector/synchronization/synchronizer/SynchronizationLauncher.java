/*
 * Runs one synchronization pass in three nested stages. Any Exception becomes a FAILURE report
 * tagged with the stage that failed, instead of propagating. launchSynchronization resolves the
 * configured software and the office (INITIALIZATION). extractAndPushOfficeDataSet reads and
 * cleans the office data set through that software (EXTRACTION), and pushOfficeDataSet sends it on
 * (PUSH). Each stage catches its own failures, so an outer catch only sees errors from the steps
 * it runs directly. Besides building the report, the launcher keeps a JSON dump of the cleaned
 * data set in a configured file whenever the push does not succeed.
 */
package app.gustave.connector.synchronization.synchronizer;

import app.gustave.common.json.RejectUnknownFields;
import app.gustave.connector.backend.synchronization.api.OfficeDataSetSynchronizer;
import app.gustave.connector.backend.synchronization.api.OfficeRetriever;
import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Physiotherapist;
import app.gustave.connector.backend.synchronization.domain.PhysiotherapistIdentifier;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SynchronizationReport;
import app.gustave.connector.backend.synchronization.domain.SynchronizationReportError;
import app.gustave.connector.backend.synchronization.domain.SynchronizationStage;
import app.gustave.connector.backend.synchronization.domain.SynchronizationStatus;
import app.gustave.connector.software.Software;
import app.gustave.connector.software.SoftwareFactory;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;
import app.gustave.connector.synchronization.synchronizer.dataset.OfficeDataSetCleaner;
import app.gustave.connector.version.current.CurrentConnectorVersionConfiguration;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import tools.jackson.databind.json.JsonMapper;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

@Service
class SynchronizationLauncher {

    private static final Logger LOGGER = LoggerFactory.getLogger(SynchronizationLauncher.class);
    /**
     * Upper bound, in characters, for each of the two error strings in a report; shortenIfTooLong
     * enforces it.
     */
    private static final int MAX_ERROR_STRING_LENGTH = 1_000_000;

    private final OfficeRetriever officeRetriever;
    private final SoftwareFactory softwareFactory;
    private final OfficeDataSetCleaner officeDataSetCleaner;
    private final OfficeDataSetSynchronizer officeDataSetSynchronizer;
    private final CurrentConnectorVersionConfiguration currentConnectorVersionConfiguration;
    private final JsonMapper jsonMapper;
    /**
     * Where the cleaned data set is dumped as JSON after an unsuccessful push; read from the
     * synchronization.debug-output-file-path property.
     */
    private final Path debugOutputFilePath;

    SynchronizationLauncher(
        OfficeRetriever officeRetriever,
        SoftwareFactory softwareFactory,
        OfficeDataSetCleaner officeDataSetCleaner,
        OfficeDataSetSynchronizer officeDataSetSynchronizer,
        CurrentConnectorVersionConfiguration currentConnectorVersionConfiguration,
        @RejectUnknownFields JsonMapper jsonMapper,
        @Value("${synchronization.debug-output-file-path}") Path debugOutputFilePath
    ) {
        this.officeRetriever = officeRetriever;
        this.softwareFactory = softwareFactory;
        this.officeDataSetCleaner = officeDataSetCleaner;
        this.officeDataSetSynchronizer = officeDataSetSynchronizer;
        this.currentConnectorVersionConfiguration = currentConnectorVersionConfiguration;
        this.jsonMapper = jsonMapper;
        this.debugOutputFilePath = debugOutputFilePath;
    }

    /**
     * The start instant and version are captured before anything can fail, so even an
     * INITIALIZATION failure report carries them. If resolving the software or retrieving the
     * office throws, the report has zero durations, no physiotherapists and an empty software id,
     * because nothing was extracted yet.
     */
    SynchronizationReport launchSynchronization() {

        Instant startInstant = Instant.now();
        String versionNumber = currentConnectorVersionConfiguration.getVersionNumber();

        try {

            Software configuredSoftware = softwareFactory.getConfiguredSoftware();

            LOGGER.info("Starting synchronization");
            Office office = officeRetriever.retrieveOffice();

            return extractAndPushOfficeDataSet(
                startInstant,
                versionNumber,
                configuredSoftware,
                office
            );

        } catch (Exception e) {

            LOGGER.error("Unable to start synchronization", e);

            return new SynchronizationReport(
                startInstant,
                Duration.ZERO,
                Duration.ZERO,
                ImmutableSet.of(),
                ImmutableSet.of(),
                versionNumber,
                "",
                SynchronizationStatus.FAILURE,
                Optional.of(computeSynchronizationError(e, SynchronizationStage.INITIALIZATION))
            );

        }

    }

    /**
     * Reads the office data set with the configured software's reader, cleans it for the office,
     * then hands it to pushOfficeDataSet. That method catches its own exceptions and always
     * returns a report. Exceptions thrown here before a report exists, from reading or cleaning,
     * become an EXTRACTION failure. That report has no push time, lists the office's declared
     * physiotherapists and lists no found ones.
     */
    private SynchronizationReport extractAndPushOfficeDataSet(
        Instant startInstant,
        String versionNumber,
        Software configuredSoftware,
        Office office
    ) {

        try {

            LOGGER.info("Reading office data set");
            OfficeDataSetReader officeDataSetReader = configuredSoftware.getOfficeDataSetReader();
            OfficeDataSet officeDataSet = officeDataSetReader.readOfficeDataSet(office);

            // Cleaning receives the office as well as the data set; the cleaned result, not the
            // raw one, is what gets pushed, reported on and dumped.
            OfficeDataSet cleanedOfficeDataSet = officeDataSetCleaner.cleanOfficeDataSet(officeDataSet, office);

            SynchronizationReport synchronizationReport = pushOfficeDataSet(
                startInstant,
                versionNumber,
                configuredSoftware,
                office,
                cleanedOfficeDataSet
            );

            // Success removes any debug dump left by an earlier run, so a file at this path always
            // belongs to the latest failed push. A failed push writes the cleaned data set here,
            // overwriting what was there. An I/O error while writing or deleting is only logged,
            // so the already-built report is kept.
            try {
                if (synchronizationReport.getStatus() == SynchronizationStatus.SUCCESS) {
                    Files.deleteIfExists(debugOutputFilePath);
                } else {
                    Files.write(debugOutputFilePath, jsonMapper.writeValueAsBytes(cleanedOfficeDataSet));
                }
            } catch (IOException e) {
                LOGGER.warn("Unable to update the debug output file {}", debugOutputFilePath, e);
            }

            return synchronizationReport;

        } catch (Exception e) {

            LOGGER.error("Unable to extract office data set", e);

            SynchronizationReportError synchronizationError = computeSynchronizationError(e, SynchronizationStage.EXTRACTION);
            // Measured from the overall start, so it covers initialization as well as the failed
            // reading or cleaning.
            Duration extractionDuration = Duration.between(startInstant, Instant.now());

            return new SynchronizationReport(
                startInstant,
                extractionDuration,
                Duration.ZERO,
                computeDeclaredPhysiotherapistIdentifiers(office),
                ImmutableSet.of(),
                versionNumber,
                configuredSoftware.getId(),
                SynchronizationStatus.FAILURE,
                Optional.of(synchronizationError)
            );

        }

    }

    /**
     * Extraction time runs from the overall start to the moment the push begins, so it includes
     * initialization. Push time runs from there to the end of the push or to the failure. Both the
     * success and the PUSH-failure report list declared and found physiotherapists, since the data
     * set was fully extracted either way.
     */
    private SynchronizationReport pushOfficeDataSet(
        Instant startInstant,
        String versionNumber,
        Software configuredSoftware,
        Office office,
        OfficeDataSet officeDataSet
    ) {

        Instant pushStartInstant = Instant.now();
        Duration extractionDuration = Duration.between(startInstant, pushStartInstant);

        try {

            LOGGER.info("Pushing office data set");
            officeDataSetSynchronizer.synchronize(officeDataSet);
            LOGGER.info("Synchronization finished");

            Instant endInstant = Instant.now();

            return new SynchronizationReport(
                startInstant,
                extractionDuration,
                Duration.between(pushStartInstant, endInstant),
                computeDeclaredPhysiotherapistIdentifiers(office),
                computeFoundPhysiotherapistIdentifiers(office, officeDataSet),
                versionNumber,
                configuredSoftware.getId(),
                SynchronizationStatus.SUCCESS,
                Optional.empty()
            );

        } catch (Exception e) {

            LOGGER.error("Unable to push office data set", e);

            return new SynchronizationReport(
                startInstant,
                extractionDuration,
                Duration.between(pushStartInstant, Instant.now()),
                computeDeclaredPhysiotherapistIdentifiers(office),
                computeFoundPhysiotherapistIdentifiers(office, officeDataSet),
                versionNumber,
                configuredSoftware.getId(),
                SynchronizationStatus.FAILURE,
                Optional.of(computeSynchronizationError(e, SynchronizationStage.PUSH))
            );

        }

    }

    /**
     * Combines the exception's message, or an empty string when it has none, with its full printed
     * stack trace, which also lists any causes. Each is truncated separately by shortenIfTooLong.
     */
    private SynchronizationReportError computeSynchronizationError(Exception e, SynchronizationStage stage) {
        StringWriter stringWriter = extractStackTrace(e);
        String fullErrorMessage = stringWriter.toString();
        String errorMessage = Optional
            .ofNullable(e.getMessage())
            .orElse("");

        return new SynchronizationReportError(
            stage,
            shortenIfTooLong(errorMessage),
            shortenIfTooLong(fullErrorMessage)
        );
    }

    /**
     * Prints the trace into an in-memory buffer; closing the PrintWriter flushes it, so the
     * StringWriter then holds the whole trace.
     */
    private StringWriter extractStackTrace(Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter;
    }

    /**
     * Values up to MAX_ERROR_STRING_LENGTH characters are returned unchanged. Longer ones are cut
     * to that length and given a 14-character marker, so a 1,200,000-character trace becomes
     * 1,000,014 characters.
     */
    private String shortenIfTooLong(String value) {
        if (value.length() > MAX_ERROR_STRING_LENGTH) {
            return value.substring(0, MAX_ERROR_STRING_LENGTH) + "[...] too long";
        }
        return value;
    }

    /**
     * Every physiotherapist the office declares, whether or not the data set mentions them; equal
     * identifiers collapse into one set entry.
     */
    private ImmutableSet<PhysiotherapistIdentifier> computeDeclaredPhysiotherapistIdentifiers(Office office) {
        return office
            .getPhysiotherapists()
            .stream()
            .map(Physiotherapist::toPhysiotherapistIdentifier)
            .collect(toImmutableSet());
    }

    /**
     * Links sessions to office physiotherapists by comparing each session's physiotherapist id
     * with a physiotherapist's license identifier. A physiotherapist without a license identifier
     * is never counted as found. Example: session ids A, A and B, checked against physiotherapists
     * licensed A and C plus one without a license, yield only the identifier of the one licensed
     * A.
     */
    private ImmutableSet<PhysiotherapistIdentifier> computeFoundPhysiotherapistIdentifiers(Office office, OfficeDataSet officeDataSet) {

        // Collected into a set so each check in the filter below is a lookup rather than a scan
        // over all sessions.
        ImmutableSet<String> physiotherapistsIds = officeDataSet
            .getSessions()
            .stream()
            .map(Session::getPhysiotherapistId)
            .collect(toImmutableSet());

        return office
            .getPhysiotherapists()
            .stream()
            .filter(physiotherapist ->
                physiotherapist.getPhysiotherapistLicenseIdentifier().isPresent() &&
                physiotherapistsIds.contains(physiotherapist.getPhysiotherapistLicenseIdentifier().get())
            )
            .map(Physiotherapist::toPhysiotherapistIdentifier)
            .collect(toImmutableSet());

    }

}
