/*
 * Resolves the directory to read the database from, using the injected configuration.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.kine4000.synchronization.configuration.Kine4000Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class Kine4000DatabasePathComputer {

	private final Kine4000Configuration kine4000Configuration;

	Kine4000DatabasePathComputer(Kine4000Configuration kine4000Configuration) {
		this.kine4000Configuration = kine4000Configuration;
	}

	Path computeDatabaseDirectoryPath() throws IOException {
		// A configured XML export directory takes precedence and must exist: when it is missing,
		// an IOException is thrown without falling back to the other paths.
		Optional<Path> optionalXmlExportDirectoryPath = kine4000Configuration.getXmlExportDirectoryPath();

		if (optionalXmlExportDirectoryPath.isPresent()) {
			Path xmlExportDirectoryPath = optionalXmlExportDirectoryPath.orElseThrow();
			if (!Files.exists(xmlExportDirectoryPath)) throw new IOException("Could not find xml export database in " + xmlExportDirectoryPath);
			return xmlExportDirectoryPath;
		}

		// Otherwise the multi-station path is tried before the single database path, and an
		// IOException naming both is thrown when neither exists.
		Path multiStationDatabasePath = kine4000Configuration.getMultiStationDatabasePath();
		if (Files.exists(multiStationDatabasePath)) return multiStationDatabasePath;

		Path databasePath = kine4000Configuration.getDatabasePath();
		if (Files.exists(databasePath)) return databasePath;

		throw new IOException("Could not find database, neither in " + multiStationDatabasePath + " nor in " + databasePath);
	}
}
