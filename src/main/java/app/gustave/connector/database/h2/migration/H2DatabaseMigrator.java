package app.gustave.connector.database.h2.migration;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.stream.Stream;

import org.springframework.util.FileSystemUtils;

public class H2DatabaseMigrator {

    private final H2DriversRegistry.H2Drivers h2Drivers;

    public H2DatabaseMigrator(H2DriversRegistry.H2Drivers h2Drivers) {
        this.h2Drivers = h2Drivers;
    }

    /**
     * Order matters: the dump must finish before the old files are deleted, and the import
     * recreates the database at the same path.
     */
    public void migrateH2DatabaseToCurrent(Path databasePath, H2Version databaseVersion) throws SQLException, IOException {
        // The dump lives in a private temp directory, deleted unless it holds the only copy of the
        // data: once the old files are removed and until the import succeeds.
        Path workingDirectory = Files.createTempDirectory("h2migration");
        Path dumpFile = workingDirectory.resolve("dump.sql");
        boolean dumpHoldsTheOnlyCopy = false;
        try {
            dumpDatabase(databasePath, databaseVersion, dumpFile);
            dumpHoldsTheOnlyCopy = true;
            removeDatabase(databasePath);
            importDatabase(databasePath, databaseVersion, dumpFile);
            dumpHoldsTheOnlyCopy = false;
        } catch (SQLException | IOException e) {
            if (dumpHoldsTheOnlyCopy) {
                throw new IOException("Unable to migrate the database " + databasePath + ", its data is kept in " + dumpFile, e);
            }
            throw e;
        } finally {
            if (!dumpHoldsTheOnlyCopy) {
                FileSystemUtils.deleteRecursively(workingDirectory);
            }
        }
    }

    private void dumpDatabase(Path databasePath, H2Version databaseVersion, Path dumpFile) throws SQLException {
        // Connect to the database with the driver of its former version
        final var driver = h2Drivers.driverForVersion(databaseVersion);
        try (Connection connection = connect(driver, databasePath)) {
            // Dump the content of the database
            final PreparedStatement preparedStatement = connection.prepareStatement("SCRIPT TO ?");
            preparedStatement.setString(1, dumpFile.toString());
            preparedStatement.execute();
        }
    }

    /**
     * Deletes every sibling whose name starts with the database name and a dot, e.g. "db" matches
     * "db.mv.db" and "db.trace.db", but not "db2.mv.db".
     */
    private void removeDatabase(Path databasePath) throws IOException {
        try (Stream<Path> filesStream = Files.list(databasePath.getParent())) {
            String fileName = databasePath.getFileName().toString();
            ImmutableSet<Path> databaseFiles = filesStream
                    .filter(file -> file.getFileName().toString().startsWith(fileName + "."))
                    .collect(ImmutableSet.toImmutableSet());
            // Collected first so deletion does not run while the directory listing is still open.
            for (Path databaseFile : databaseFiles) {
                Files.delete(databaseFile);
            }
        }
    }

    private void importDatabase(Path path, H2Version databaseVersion, Path dumpFile) throws SQLException {
        // Connect to a new database with the current driver
        try (Connection connection = connect(h2Drivers.currentDriver(), path)) {
            // Import the dumped content into the new database
            String importQuery = databaseVersion == H2Version.V1 ? "RUNSCRIPT FROM ? FROM_1X" : "RUNSCRIPT FROM ?";
            PreparedStatement preparedStatement = connection.prepareStatement(importQuery);
            preparedStatement.setString(1, dumpFile.toString());
            preparedStatement.execute();
        }
    }

    private Connection connect(Driver driver, Path databasePath) throws SQLException {
        Properties properties = new Properties();
        properties.put("user", "sa");
        // The database path is appended as is, so it must be a file path without the ".mv.db"
        // suffix.
        return driver.connect("jdbc:h2:file:" + databasePath, properties);
    }
}
