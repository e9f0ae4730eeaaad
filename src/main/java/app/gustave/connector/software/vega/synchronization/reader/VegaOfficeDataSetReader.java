/*
 * Reads an office's data from a Vega installation for synchronization, working inside a temporary
 * directory. It first exports the configured Vega database to XML there, then parses that XML into
 * a Vega data set. It then converts that data set into an office data set using the license
 * identifiers of the office's physiotherapists and the office location. The steps must run in this
 * order because each consumes the previous one's output, and a configuration flag decides whether
 * the directory is cleared afterwards.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Physiotherapist;
import app.gustave.connector.software.vega.synchronization.configuration.VegaConfiguration;
import app.gustave.connector.software.vega.xml.domain.VegaDataSet;
import app.gustave.connector.software.vega.xml.reader.VegaDataSetReader;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;
import app.gustave.connector.synchronization.workingdirectory.TemporaryDirectoryWorker;

import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

@Service
public class VegaOfficeDataSetReader implements OfficeDataSetReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(VegaOfficeDataSetReader.class);

    private final VegaConfiguration vegaConfiguration;
    private final VegaDataSetReader vegaDataSetReader;
    private final VegaDatabaseExtractor vegaDatabaseExtractor;
    private final VegaOfficeDataSetExtractor vegaOfficeDataSetExtractor;
    private final TemporaryDirectoryWorker temporaryDirectoryWorker;

    public VegaOfficeDataSetReader(VegaConfiguration vegaConfiguration,
                                   VegaDataSetReader vegaDataSetReader,
                                   VegaDatabaseExtractor vegaDatabaseExtractor,
                                   VegaOfficeDataSetExtractor vegaOfficeDataSetExtractor,
                                   TemporaryDirectoryWorker temporaryDirectoryWorker) {
        this.vegaConfiguration = vegaConfiguration;
        this.vegaDataSetReader = vegaDataSetReader;
        this.vegaDatabaseExtractor = vegaDatabaseExtractor;
        this.vegaOfficeDataSetExtractor = vegaOfficeDataSetExtractor;
        this.temporaryDirectoryWorker = temporaryDirectoryWorker;
    }

    @Override
    public OfficeDataSet readOfficeDataSet(Office office) throws Exception {
        // The lambda's result, the office data set, is what this method returns. The first
        // argument is the directory label, and the last tells the worker whether to clear the
        // directory after the run.
        return temporaryDirectoryWorker.runInTemporaryDirectory("vega-synchronization",
                                                                workingDirectory -> {
                                                                    // Both the database directory and the database
                                                                    // server directory come from configuration; they are
                                                                    // passed to the extractor together with the working
                                                                    // directory that receives the XML.
                                                                    Path vegaDatabasePath = vegaConfiguration.getDatabaseDirectory();
                                                                    Path databaseServerDirectory = vegaConfiguration.getDatabaseServerDirectory();
                                                                    LOGGER.info("Converting Vega database from directory {} to XML",
                                                                                vegaDatabasePath);
                                                                    vegaDatabaseExtractor.extractVegaDatabaseToXml(vegaDatabasePath,
                                                                                                                   databaseServerDirectory,
                                                                                                                   workingDirectory);

                                                                    LOGGER.info("Reading Vega data set");
                                                                    // Reads from the same working directory the
                                                                    // extractor has just filled.
                                                                    VegaDataSet vegaDataSet = vegaDataSetReader.readVegaDataSet(workingDirectory);

                                                                    LOGGER.info("Converting Vega data set to office data set");
                                                                    return vegaOfficeDataSetExtractor.extractOfficeDataSet(vegaDataSet,
                                                                                                                           computePhysiotherapistsLicenseIdentifiers(office),
                                                                                                                           office.getLocation());
                                                                },
                                                                vegaConfiguration.isClearWorkingDirectoryAfterSynchronization());
    }

    /**
     * Collects the license identifiers of the office's physiotherapists, skipping those without
     * one. Duplicates collapse, and an office with no identified physiotherapists gives an empty
     * set, which is still passed on.
     */
    private ImmutableSet<String> computePhysiotherapistsLicenseIdentifiers(Office office) {
        return office.getPhysiotherapists().stream()
                .map(Physiotherapist::getPhysiotherapistLicenseIdentifier)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(toImmutableSet());
    }
}
