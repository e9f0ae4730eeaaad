/*
 * Runs the H2 database migration at startup, as soon as the environment is prepared and before any
 * data source is built. It reads spring.datasource.url, extracts the file path from an H2 file URL
 * and hands that path to a new migrator; if there is no such path, it only logs a warning.
 */
package app.gustave.connector.server;

import app.gustave.connector.database.h2.migration.AutomaticH2DatabaseMigrator;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;

public class DatabaseMigratorTrigger implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMigratorTrigger.class);

    /**
     * Group 1 is the path up to the first ';' or '$'. For example,
     * jdbc:h2:file:./data/db;MODE=LEGACY gives ./data/db, while jdbc:h2:mem:test does not match at
     * all.
     */
    private static final Pattern DATABASE_PATH_PATTERN = Pattern.compile("^jdbc:h2:file:([^;$]+)(;.*)?$");

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        String jdbcDataSourceUrl = event.getEnvironment().getProperty("spring.datasource.url");
        // A missing property gives an empty Optional, which falls through to the warning branch.
        Optional<Path> optionalDatabasePath = Optional.ofNullable(jdbcDataSourceUrl)
                .flatMap(this::extractDatabasePath);

        if (optionalDatabasePath.isPresent()) {
            var automaticH2DatabaseMigrator = new AutomaticH2DatabaseMigrator();
            automaticH2DatabaseMigrator.migrateDatabaseIfNeeded(optionalDatabasePath.orElseThrow());
        } else {
            LOGGER.warn("Cannot launch database migration because the database path was not found");
        }
    }

    private Optional<Path> extractDatabasePath(String jdbcUrl) {
        Matcher matcher = DATABASE_PATH_PATTERN.matcher(jdbcUrl);
        if (matcher.matches()) {
            return Optional.of(Paths.get(matcher.group(1)));
        }

        return Optional.empty();
    }
}
