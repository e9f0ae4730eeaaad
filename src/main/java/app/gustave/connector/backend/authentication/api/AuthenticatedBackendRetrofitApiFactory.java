/*
 * Creates backend Retrofit APIs whose requests carry a bearer access token: each API gets its own
 * interceptor, which asks AccessTokenResolver for the token on every request, and the caller's own
 * builder configuration is applied after it.
 */
package app.gustave.connector.backend.authentication.api;

import app.gustave.common.retrofit.RetrofitApiFactory;
import app.gustave.connector.backend.api.BackendRetrofitApiFactory;

import java.util.function.UnaryOperator;

import org.springframework.stereotype.Service;

///
/// [BackendRetrofitApiFactory] wrapper that authenticates Retrofit APIs that require the end user to
/// be authenticated.
///
@Service
public class AuthenticatedBackendRetrofitApiFactory {

    private final BackendRetrofitApiFactory backendRetrofitApiFactory;
    private final AccessTokenResolver accessTokenResolver;

    public AuthenticatedBackendRetrofitApiFactory(
            BackendRetrofitApiFactory backendRetrofitApiFactory,
            AccessTokenResolver accessTokenResolver) {
        this.backendRetrofitApiFactory = backendRetrofitApiFactory;
        this.accessTokenResolver = accessTokenResolver;
    }

    /**
     * compose runs configureAuthentication before the caller's configurer, so the caller receives
     * a builder that already holds the interceptor; ::apply adapts the composed Function to the
     * parameter type that create takes.
     */
    public <T> T create(Class<T> apiClass, UnaryOperator<RetrofitApiFactory.RetrofitBuilder> retrofitBuilderConfigurer) {
        return backendRetrofitApiFactory.create(apiClass, retrofitBuilderConfigurer.compose(this::configureAuthentication)::apply);
    }

    /**
     * With the identity configurer, the only change to the builder is the authentication
     * interceptor.
     */
    public <T> T create(Class<T> apiClass) {
        return create(apiClass, UnaryOperator.identity());
    }

    private RetrofitApiFactory.RetrofitBuilder configureAuthentication(RetrofitApiFactory.RetrofitBuilder retrofitBuilder) {
        var authenticationInterceptor = new AuthenticationInterceptor(accessTokenResolver);
        return retrofitBuilder.configureOkHttpClient(okHttp -> okHttp.addInterceptor(authenticationInterceptor));
    }

}
