/*
 * Migrates an H2 database to the current H2 format when the bundled driver cannot open it. A quick
 * check with the bundled driver comes first, and the former-version drivers are loaded only if
 * that check fails. The version is then detected by trying each driver, and H2DatabaseMigrator
 * does the migration. A missing database is skipped, and SQL or I/O failures are rethrown
 * unchecked.
 */
package app.gustave.connector.database.h2.migration;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutomaticH2DatabaseMigrator {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutomaticH2DatabaseMigrator.class);

    public void migrateDatabaseIfNeeded(Path databasePath) {
        try {
            H2VersionDetector h2VersionDetector = new H2VersionDetector();
            // Any failure to open with the bundled driver returns false here, not only a format
            // mismatch.
            if (!h2VersionDetector.isCurrentH2Version(databasePath)) {
                migrateDatabase(databasePath, h2VersionDetector);
            }
        } catch (H2VersionDetector.DatabaseNotFoundException e) {
            LOGGER.debug("Database {} not found, skipping migration", databasePath);
        }
    }

    private void migrateDatabase(Path databasePath, H2VersionDetector h2VersionDetector) {
        try (H2DriversRegistry.H2Drivers h2Drivers = H2DriversRegistry.getH2Drivers()) {
            H2Version databaseVersion = h2VersionDetector.detectH2Version(h2Drivers, databasePath);
            // Detection tries CURRENT first, so a database the quick check rejected can still turn
            // out to need no migration.
            if (databaseVersion != H2Version.CURRENT) {
                LOGGER.info("Migrating database {} from H2 {} to the current one", databasePath, databaseVersion);
                H2DatabaseMigrator h2DatabaseMigrator = new H2DatabaseMigrator(h2Drivers);
                h2DatabaseMigrator.migrateH2DatabaseToCurrent(databasePath, databaseVersion);
                LOGGER.info("Database {} migrated to the current H2 version successfully", databasePath);
            } else {
                LOGGER.debug("No need to migrate the database {}", databasePath);
            }
        } catch (SQLException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
