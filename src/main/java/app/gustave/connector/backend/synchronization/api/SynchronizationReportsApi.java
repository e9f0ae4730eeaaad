/*
 * Retrofit interface that sends one synchronization report as the request body to the backend's
 * reports endpoint, expecting no response body.
 */
package app.gustave.connector.backend.synchronization.api;

import app.gustave.connector.backend.synchronization.domain.SynchronizationReport;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SynchronizationReportsApi {

    @POST("/api/synchronization/reports")
    Call<Void> sendSynchronizationReport(@Body SynchronizationReport synchronizationReport);
}
