/*
 * Exchanges an existing bearer token for OAuth 2 tokens by posting to the backend token endpoint.
 * Each exchange builds its own Retrofit API, which carries that bearer token through an
 * interceptor, and runs the call through CallExecutor. HTTP and I/O failures are mapped to checked
 * exceptions, and only the OAuth 2 part of the reply is converted to the domain type.
 */
package app.gustave.connector.backend.authentication.authenticator;

import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.common.retrofit.CallExecutor;
import app.gustave.common.retrofit.RetrofitApiFactory;
import app.gustave.common.retrofit.interceptor.BearerAuthorizationInterceptor;
import app.gustave.connector.backend.api.BackendRetrofitApiFactory;
import app.gustave.connector.backend.authentication.domain.OAuth2Tokens;

import java.io.IOException;
import java.util.function.UnaryOperator;

import okhttp3.Interceptor;

import org.springframework.stereotype.Service;

import retrofit2.Call;

@Service
public class BackendAuthenticator {

    private final BackendRetrofitApiFactory backendRetrofitApiFactory;
    private final CallExecutor callExecutor;

    public BackendAuthenticator(
            BackendRetrofitApiFactory backendRetrofitApiFactory, CallExecutor callExecutor) {
        this.backendRetrofitApiFactory = backendRetrofitApiFactory;
        this.callExecutor = callExecutor;
    }

    public OAuth2Tokens createOAuth2Tokens(String bearerToken) throws UnableToCreateAuthenticationTokenException {
        BackendAuthenticationApi backendAuthenticationApi = buildBackendAuthenticationApi(bearerToken);
        // Sends shortLived false and createOAuth2Tokens true; a reply without OAuth 2 tokens
        // raises an IllegalStateException, which is unchecked and so not covered by the declared
        // exception.
        WsAuthenticationTokenProperties wsAuthenticationTokenProperties = new WsAuthenticationTokenProperties(false, true);
        WsOAuth2Tokens wsOAuth2Tokens = createAuthenticationToken(backendAuthenticationApi, wsAuthenticationTokenProperties)
                .oauth2Tokens()
                .orElseThrow(() -> new IllegalStateException("OAuth 2 tokens not available"));
        return wsOAuth2Tokens.toOAuth2Tokens();
    }

    private WsAuthenticationToken createAuthenticationToken(
            BackendAuthenticationApi backendAuthenticationApi,
            WsAuthenticationTokenProperties wsAuthenticationTokenProperties
    ) throws UnableToCreateAuthenticationTokenException {
        try {
            Call<WsAuthenticationToken> authenticationTokenCall = backendAuthenticationApi.createAuthenticationToken(wsAuthenticationTokenProperties);
            return callExecutor.execute(authenticationTokenCall);
        }
        catch (CallExecutionException e) {
            // A 401 becomes InvalidCredentialsException, a subclass, so callers catching
            // UnableToCreateAuthenticationTokenException still receive it; any other failed status
            // and any IOException are wrapped with their cause.
            if (e.getStatus() == 401) {
                throw new InvalidCredentialsException();
            }
            throw new UnableToCreateAuthenticationTokenException(e);
        }
        catch (IOException e) {
            throw new UnableToCreateAuthenticationTokenException(e);
        }
    }

    /**
     * A new interceptor and API are built for each exchange because the interceptor is fixed to a
     * single token value.
     */
    private BackendAuthenticationApi buildBackendAuthenticationApi(String bearerToken) {
        return buildBackendAuthenticationApi(new BearerAuthorizationInterceptor(bearerToken));
    }

    private BackendAuthenticationApi buildBackendAuthenticationApi(Interceptor interceptor) {
        UnaryOperator<RetrofitApiFactory.RetrofitBuilder> retrofitConfigurer = retrofitBuilder -> retrofitBuilder.configureOkHttpClient(
                okHttpClientBuilder -> okHttpClientBuilder.addInterceptor(interceptor)
        );
        return backendRetrofitApiFactory.create(BackendAuthenticationApi.class, retrofitConfigurer);
    }

}
