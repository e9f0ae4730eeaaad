/*
 * Fetches the connector release listing from the backend and returns the stable release for the
 * operating system the code runs on. getLatestConnectorVersion executes the Retrofit call through
 * CallExecutor, then readConnectorVersion uses OperatingSystemDetector to choose the Windows or
 * macOS entry from the response.
 */
package app.gustave.connector.version.available.domain;

import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.common.retrofit.CallExecutor;
import app.gustave.connector.system.OperatingSystemDetector;

import java.io.IOException;

import org.springframework.stereotype.Service;

import retrofit2.Call;

@Service
public class LatestConnectorVersionRetriever {

    private final ConnectorVersionApi connectorVersionApi;
    private final CallExecutor callExecutor;
    private final OperatingSystemDetector operatingSystemDetector;

    public LatestConnectorVersionRetriever(ConnectorVersionApi connectorVersionApi, CallExecutor callExecutor, OperatingSystemDetector operatingSystemDetector) {
        this.connectorVersionApi = connectorVersionApi;
        this.callExecutor = callExecutor;
        this.operatingSystemDetector = operatingSystemDetector;
    }

    public ConnectorVersion getLatestConnectorVersion() throws IOException {
        try {
            Call<ConnectorVersionsRepository> call = connectorVersionApi.getLatestConnectorVersion();
            ConnectorVersionsRepository connectorVersionsRepository = callExecutor.execute(call);

            return readConnectorVersion(connectorVersionsRepository);
        } catch (CallExecutionException e) {
            // A CallExecutionException is wrapped in an unchecked RuntimeException, with the
            // original kept as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Windows is checked before macOS, and only the chosen platform's stable entry is read.
     */
    private ConnectorVersion readConnectorVersion(ConnectorVersionsRepository connectorVersionsRepository) {
        if (operatingSystemDetector.isWindows()) {
            return connectorVersionsRepository.getWindows().getStable();
        } else if (operatingSystemDetector.isMacOs()) {
            return connectorVersionsRepository.getMacOs().getStable();
        }

        // Reached when the detector reports neither Windows nor macOS, so callers get an exception
        // instead of a null version.
        throw new UnsupportedOperationException("Unsupported operating system");
    }
}
