/*
 * Retrofit interface that fetches the office record from the backend with an HTTP GET.
 */
package app.gustave.connector.backend.synchronization.api;

import app.gustave.connector.backend.synchronization.domain.Office;

import retrofit2.Call;
import retrofit2.http.GET;

public interface OfficeApi {

    @GET("/api/office")
    Call<Office> getOffice();
}
