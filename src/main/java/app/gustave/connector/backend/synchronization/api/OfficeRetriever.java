/*
 * Fetches the office record from the backend through an authenticated Retrofit client.
 * retrieveOffice builds an OfficeApi client on every call, runs the GET through the shared
 * CallExecutor and returns the decoded Office. Transport and call failures surface as IOException
 * or CallExecutionException.
 */
package app.gustave.connector.backend.synchronization.api;

import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.common.retrofit.CallExecutor;
import app.gustave.connector.backend.authentication.api.AuthenticatedBackendRetrofitApiFactory;
import app.gustave.connector.backend.synchronization.domain.Office;

import java.io.IOException;

import org.springframework.stereotype.Service;

import retrofit2.Call;

@Service
public class OfficeRetriever {

    private final AuthenticatedBackendRetrofitApiFactory authenticatedBackendRetrofitApiFactory;
    private final CallExecutor callExecutor;

    public OfficeRetriever(AuthenticatedBackendRetrofitApiFactory authenticatedBackendRetrofitApiFactory,
                           CallExecutor callExecutor) {
        this.authenticatedBackendRetrofitApiFactory = authenticatedBackendRetrofitApiFactory;
        this.callExecutor = callExecutor;
    }

    public Office retrieveOffice() throws IOException, CallExecutionException {
        // No builder customisation is passed here, unlike the data set upload, so the client uses
        // whatever settings the factory applies by default.
        OfficeApi officeApi = authenticatedBackendRetrofitApiFactory.create(OfficeApi.class);
        Call<Office> call = officeApi.getOffice();
        return callExecutor.execute(call);
    }
}
