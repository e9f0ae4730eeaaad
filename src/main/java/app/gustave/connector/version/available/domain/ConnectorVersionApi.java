/*
 * Retrofit interface whose single GET call returns the per-platform connector release listings.
 */
package app.gustave.connector.version.available.domain;

import retrofit2.Call;
import retrofit2.http.GET;

interface ConnectorVersionApi {

    @GET("/api/connector/version")
    Call<ConnectorVersionsRepository> getLatestConnectorVersion();
}
