/*
 * Sends an office data set to the backend in one authenticated POST. Each call to synchronize
 * builds a fresh client from the factory and passes configureRetrofit, so only this client gets
 * long timeouts and gzip request compression. The call then goes to the shared CallExecutor, and
 * any IOException or CallExecutionException reaches the caller.
 */
package app.gustave.connector.backend.synchronization.api;

import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.common.retrofit.CallExecutor;
import app.gustave.common.retrofit.RetrofitApiFactory;
import app.gustave.common.retrofit.interceptor.GzipRequestInterceptor;
import app.gustave.connector.backend.authentication.api.AuthenticatedBackendRetrofitApiFactory;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

import retrofit2.Call;

@Service
public class OfficeDataSetSynchronizer {

    private final AuthenticatedBackendRetrofitApiFactory authenticatedBackendRetrofitApiFactory;
    private final CallExecutor callExecutor;

    public OfficeDataSetSynchronizer(AuthenticatedBackendRetrofitApiFactory authenticatedBackendRetrofitApiFactory, CallExecutor callExecutor) {
        this.authenticatedBackendRetrofitApiFactory = authenticatedBackendRetrofitApiFactory;
        this.callExecutor = callExecutor;
    }

    public void synchronize(OfficeDataSet officeDataSet) throws IOException, CallExecutionException {
        // The client is created on every call rather than kept in a field, so each upload gets a
        // client built with the customised OkHttp settings.
        OfficeDataSetApi officeDataSetApi = authenticatedBackendRetrofitApiFactory.create(OfficeDataSetApi.class, this::configureRetrofit);
        Call<Void> call = officeDataSetApi.synchronizeDataSet(officeDataSet);
        callExecutor.execute(call);
    }

    private RetrofitApiFactory.RetrofitBuilder configureRetrofit(RetrofitApiFactory.RetrofitBuilder retrofitBuilder) {
        // A 15-minute read timeout and a 5-minute write timeout leave room for a large body and a
        // long wait for the response. The gzip interceptor compresses the request before it is
        // sent.
        return retrofitBuilder.configureOkHttpClient(okHttpBuilder -> okHttpBuilder
                        .readTimeout(15, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .addInterceptor(new GzipRequestInterceptor()));
    }
}
