/*
 * Retrofit interface that posts a whole office data set as the request body to the backend's
 * synchronize endpoint.
 */
package app.gustave.connector.backend.synchronization.api;

import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface OfficeDataSetApi {

    @POST("/api/synchronize")
    Call<Void> synchronizeDataSet(@Body OfficeDataSet officeDataSet);
}
