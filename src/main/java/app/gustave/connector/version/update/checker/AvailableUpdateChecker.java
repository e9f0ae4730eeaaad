/*
 * Decides whether a newer connector release exists. It fetches the latest published version
 * through the retriever, compares its version number with the one configured for the running
 * connector, and hands back that latest version only when the comparator ranks it above the
 * current number.
 */
package app.gustave.connector.version.update.checker;

import app.gustave.common.version.number.comparator.VersionNumberComparator;
import app.gustave.connector.version.available.domain.ConnectorVersion;
import app.gustave.connector.version.available.domain.LatestConnectorVersionRetriever;
import app.gustave.connector.version.current.CurrentConnectorVersionConfiguration;

import java.io.IOException;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Spring manages this as a bean and supplies the three collaborators through the constructor.
 */
@Service
public class AvailableUpdateChecker {

    private final LatestConnectorVersionRetriever latestConnectorVersionRetriever;
    private final CurrentConnectorVersionConfiguration currentConnectorVersionConfiguration;
    private final VersionNumberComparator versionNumberComparator;

    public AvailableUpdateChecker(LatestConnectorVersionRetriever latestConnectorVersionRetriever,
                                  CurrentConnectorVersionConfiguration currentConnectorVersionConfiguration,
                                  VersionNumberComparator versionNumberComparator) {
        this.latestConnectorVersionRetriever = latestConnectorVersionRetriever;
        this.currentConnectorVersionConfiguration = currentConnectorVersionConfiguration;
        this.versionNumberComparator = versionNumberComparator;
    }

    /**
     * An IOException from the retriever is passed on to the caller. Otherwise the result is the
     * fetched version when it is newer, and empty when it is not.
     */
    public Optional<ConnectorVersion> checkAvailableUpdate() throws IOException {
        ConnectorVersion latestConnectorVersion = latestConnectorVersionRetriever.getLatestConnectorVersion();
        if (isNewVersionAvailable(latestConnectorVersion)) {
            return Optional.of(latestConnectorVersion);
        } else {
            return Optional.empty();
        }
    }

    private boolean isNewVersionAvailable(ConnectorVersion latestConnectorVersion) {
        String latestVersionNumber = latestConnectorVersion.getVersionNumber();
        String currentVersionNumber = currentConnectorVersionConfiguration.getVersionNumber();

        // Only a strictly positive comparison counts as an update, so a zero or negative result
        // means no update.
        return versionNumberComparator.compare(latestVersionNumber, currentVersionNumber) > 0;
    }

}
