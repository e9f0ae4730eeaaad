/*
 * OkHttp interceptor that resolves an access token for each request and passes the request on
 * through a BearerAuthorizationInterceptor built for that token.
 */
package app.gustave.connector.backend.authentication.api;

import app.gustave.common.retrofit.interceptor.BearerAuthorizationInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

///
/// [Interceptor] that injects authentication header before executing the API call.
///
public class AuthenticationInterceptor implements Interceptor {

    private final AccessTokenResolver accessTokenResolver;

    public AuthenticationInterceptor(AccessTokenResolver accessTokenResolver) {
        this.accessTokenResolver = accessTokenResolver;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        // The token is resolved on every call rather than cached, so a refreshed or newly
        // converted token is picked up; if none can be resolved, the exception is thrown before
        // the request is sent.
        String accessToken = accessTokenResolver.resolveAccessToken();
        var authenticationInterceptor = new BearerAuthorizationInterceptor(accessToken);
        return authenticationInterceptor.intercept(chain);
    }
}
