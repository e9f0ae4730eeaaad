/*
 * Posts a synchronization report to the backend. sendSynchronizationReport creates an
 * authenticated SynchronizationReportsApi client from the factory on each call and lets the shared
 * CallExecutor run the POST. Any I/O or call failure reaches the caller as IOException or
 * CallExecutionException.
 */
package app.gustave.connector.backend.synchronization.api;

import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.common.retrofit.CallExecutor;
import app.gustave.connector.backend.authentication.api.AuthenticatedBackendRetrofitApiFactory;
import app.gustave.connector.backend.synchronization.domain.SynchronizationReport;

import java.io.IOException;

import org.springframework.stereotype.Service;

@Service
public class SynchronizationReportSender {

    private final AuthenticatedBackendRetrofitApiFactory authenticatedBackendRetrofitApiFactory;
    private final CallExecutor callExecutor;

    public SynchronizationReportSender(AuthenticatedBackendRetrofitApiFactory authenticatedBackendRetrofitApiFactory,
                                       CallExecutor callExecutor) {
        this.authenticatedBackendRetrofitApiFactory = authenticatedBackendRetrofitApiFactory;
        this.callExecutor = callExecutor;
    }

    public void sendSynchronizationReport(SynchronizationReport synchronizationReport) throws IOException, CallExecutionException {
        SynchronizationReportsApi synchronizationReportsApi = authenticatedBackendRetrofitApiFactory.create(SynchronizationReportsApi.class);
        // The endpoint returns Call<Void>, so the executor's result is discarded. All the caller
        // learns is whether an exception was thrown.
        callExecutor.execute(synchronizationReportsApi.sendSynchronizationReport(synchronizationReport));
    }
}
