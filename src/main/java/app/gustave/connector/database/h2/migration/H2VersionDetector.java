/*
 * Tells whether, and with which H2 driver, a database can be opened. Both public checks first
 * require the main file, the database path plus ".mv.db", and throw DatabaseNotFoundException
 * without it. A driver matches when it opens a connection as "sa" without an SQLException.
 * isCurrentH2Version tries only the bundled driver; detectH2Version tries every version and throws
 * InvalidDatabaseException if none opens.
 */
package app.gustave.connector.database.h2.migration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.h2.Driver;

public class H2VersionDetector {

    public boolean isCurrentH2Version(Path path) {
        Path mainDatabaseFilePath = computeMainDatabaseFilePath(path);
        if (Files.exists(mainDatabaseFilePath)) {
            Driver driver = new Driver();
            return tryOpenDatabaseWithDriver(path, driver);
        } else {
            throw new DatabaseNotFoundException(mainDatabaseFilePath);
        }
    }

    public H2Version detectH2Version(H2DriversRegistry.H2Drivers h2Drivers, Path path) {
        Path mainDatabaseFilePath = computeMainDatabaseFilePath(path);
        if (Files.exists(mainDatabaseFilePath)) {
            // Returns the first version whose driver opens the file, trying CURRENT, then V21,
            // then V1.
            for (H2Version version : H2Version.values()) {
                java.sql.Driver driver = h2Drivers.driverForVersion(version);
                if (tryOpenDatabaseWithDriver(path, driver)) {
                    return version;
                }
            }
            throw new InvalidDatabaseException(mainDatabaseFilePath);
        } else {
            throw new DatabaseNotFoundException(mainDatabaseFilePath);
        }
    }

    /**
     * Example: /data/db gives /data/db.mv.db. The path needs a parent, since getParent() is null
     * for a bare file name.
     */
    private Path computeMainDatabaseFilePath(Path path) {
        String realDatabaseFileName = path.getFileName().toString() + ".mv.db";
        return path.getParent().resolve(realDatabaseFileName);
    }

    /**
     * Any SQLException yields false, whatever its cause; a connection that does open is closed at
     * once.
     */
    private boolean tryOpenDatabaseWithDriver(Path path, java.sql.Driver driver) {
        try {
            Properties properties = new Properties();
            properties.put("user", "sa");
            try (Connection connection = driver.connect("jdbc:h2:file:" + path, properties)) {
                return true;
            }
        } catch (SQLException e) {
            return false;
        }
    }

    public static class DatabaseNotFoundException extends RuntimeException {
        public DatabaseNotFoundException(Path databasePath) {
            super("No database found at path " + databasePath);
        }
    }

    public static class InvalidDatabaseException extends RuntimeException {
        public InvalidDatabaseException(Path databasePath) {
            super("Invalid database at path " + databasePath);
        }
    }

}
