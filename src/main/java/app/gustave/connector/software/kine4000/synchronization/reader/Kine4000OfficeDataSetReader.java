/*
 * Reads a Kine4000 practice database into the office data set the backend expects. Inside a
 * temporary working directory, it picks an HFSQL handler from the configuration and has it place
 * the tables there as XML. It reads those tables into a Kine4000DataSet, then passes that set to
 * the extractor along with the office's license identifiers and location. Clearing the working
 * directory is left to TemporaryDirectoryWorker, driven by the configuration flag.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Physiotherapist;
import app.gustave.connector.software.common.hfsql.xml.converter.HfsqlDatabaseToXmlConverter;
import app.gustave.connector.software.common.hfsql.xml.converter.HfsqlXmlDatabaseHandler;
import app.gustave.connector.software.common.hfsql.xml.converter.HfsqlXmlFilesCopier;
import app.gustave.connector.software.kine4000.database.domain.Kine4000DataSet;
import app.gustave.connector.software.kine4000.database.reader.Kine4000DataSetReader;
import app.gustave.connector.software.kine4000.database.reader.Kine4000DatabaseStructure;
import app.gustave.connector.software.kine4000.synchronization.configuration.Kine4000Configuration;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;
import app.gustave.connector.synchronization.workingdirectory.TemporaryDirectoryWorker;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class Kine4000OfficeDataSetReader implements OfficeDataSetReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000OfficeDataSetReader.class);

    /**
     * Read both for the choice of handler and for the clearing flag.
     */
    private final Kine4000Configuration kine4000Configuration;
    private final Kine4000DatabasePathComputer kine4000DatabasePathComputer;
    private final HfsqlDatabaseToXmlConverter hfsqlDatabaseToXmlConverter;
    private final HfsqlXmlFilesCopier hfsqlXmlFilesCopier;
    private final Kine4000DataSetReader kine4000DataSetReader;
    private final Kine4000OfficeDataSetExtractor kine4000OfficeDataSetExtractor;
    private final TemporaryDirectoryWorker temporaryDirectoryWorker;

    public Kine4000OfficeDataSetReader(Kine4000Configuration kine4000Configuration,
                                       Kine4000DatabasePathComputer kine4000DatabasePathComputer,
                                       HfsqlDatabaseToXmlConverter hfsqlDatabaseToXmlConverter,
                                       HfsqlXmlFilesCopier hfsqlXmlFilesCopier,
                                       Kine4000DataSetReader kine4000DataSetReader,
                                       Kine4000OfficeDataSetExtractor kine4000OfficeDataSetExtractor,
                                       TemporaryDirectoryWorker temporaryDirectoryWorker) {
        this.kine4000Configuration = kine4000Configuration;
        this.kine4000DatabasePathComputer = kine4000DatabasePathComputer;
        this.hfsqlDatabaseToXmlConverter = hfsqlDatabaseToXmlConverter;
        this.hfsqlXmlFilesCopier = hfsqlXmlFilesCopier;
        this.kine4000DataSetReader = kine4000DataSetReader;
        this.kine4000OfficeDataSetExtractor = kine4000OfficeDataSetExtractor;
        this.temporaryDirectoryWorker = temporaryDirectoryWorker;
    }

    /**
     * The database is copied and turned into XML in a temporary working directory, read from
     * there, then cleared afterwards unless the configuration keeps it.
     */
    @Override
    public OfficeDataSet readOfficeDataSet(Office office) throws Exception {
        // The lambda receives the working directory and its result becomes this method's result;
        // the last argument decides whether the directory is cleared afterwards.
        return temporaryDirectoryWorker.runInTemporaryDirectory("kine4000-synchronization", workingDirectory -> {
            // Computed inside the lambda, so the source path is resolved on each synchronization
            // rather than once.
            Path databaseDirectoryPath = kine4000DatabasePathComputer.computeDatabaseDirectoryPath();
            HfsqlXmlDatabaseHandler hfsqlXmlDatabaseHandler = computeHfsqlXmlDatabaseHandler();
            LOGGER.info("Converting Kine4000 database from directory {} to XML", databaseDirectoryPath);
            // Both handler methods are called in this order whichever handler was chosen; the
            // mandatory and optional table names and the extension come from
            // Kine4000DatabaseStructure.
            hfsqlXmlDatabaseHandler.copyHfsqlDatabase(databaseDirectoryPath, workingDirectory,
                    Kine4000DatabaseStructure.MANDATORY_TABLES_NAMES, Kine4000DatabaseStructure.OPTIONAL_TABLES_NAMES,
                    Kine4000DatabaseStructure.TABLES_EXTENSION);
            // The same table names and extension are passed again so both steps work on one set of
            // tables; the trailing argument is an empty list.
            hfsqlXmlDatabaseHandler.convertHfsqlDatabaseToXml(databaseDirectoryPath, workingDirectory,
                    Kine4000DatabaseStructure.MANDATORY_TABLES_NAMES, Kine4000DatabaseStructure.OPTIONAL_TABLES_NAMES,
                    Kine4000DatabaseStructure.TABLES_EXTENSION, ImmutableList.of());

            LOGGER.info("Reading Kine4000 data set");
            // Reads from the working directory, not the source path, so it only sees what the two
            // steps above left there.
            Kine4000DataSet kine4000DataSet = kine4000DataSetReader.readKine4000DataSet(workingDirectory);

            LOGGER.info("Converting Kine4000 data set to office data set");
            // Only physiotherapists with a license identifier are passed, together with the
            // office's location.
            return kine4000OfficeDataSetExtractor.extractOfficeDataSet(kine4000DataSet,
                    computePhysiotherapistsLicenseIdentifiers(office), office.getLocation());
        }, kine4000Configuration.isClearWorkingDirectoryAfterSynchronization());
    }

    /**
     * Tables already exported as XML are only copied; otherwise the HFSQL files are converted.
     */
    private HfsqlXmlDatabaseHandler computeHfsqlXmlDatabaseHandler() {
        // Only whether the export path is set matters here; its value is not used in this class.
        if (kine4000Configuration.getXmlExportDirectoryPath().isPresent()) {
            return hfsqlXmlFilesCopier;
        }
        return hfsqlDatabaseToXmlConverter;
    }

    /**
     * Physiotherapists without an identifier drop out through flatMap over the Optional, and
     * duplicates collapse: identifiers A, empty and A give the set {A}.
     */
    private ImmutableSet<String> computePhysiotherapistsLicenseIdentifiers(Office office) {
        return office.getPhysiotherapists().stream()
                .map(Physiotherapist::getPhysiotherapistLicenseIdentifier)
                .flatMap(Optional::stream)
                .collect(toImmutableSet());
    }
}
