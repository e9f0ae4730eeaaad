/*
 * Retrofit declaration of the token endpoint: a POST of WsAuthenticationTokenProperties answered
 * by a WsAuthenticationToken.
 */
package app.gustave.connector.backend.authentication.authenticator;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface BackendAuthenticationApi {

    @POST("api/authenticationToken")
    Call<WsAuthenticationToken> createAuthenticationToken(@Body WsAuthenticationTokenProperties properties);

}
