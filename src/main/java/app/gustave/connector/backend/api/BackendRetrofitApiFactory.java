/*
 * Builds Retrofit API clients for the backend by passing the shared RetrofitApiFactory the base
 * URL from the injected BackendConfiguration, so callers supply only the interface and any builder
 * changes.
 */
package app.gustave.connector.backend.api;

import app.gustave.common.retrofit.RetrofitApiFactory;
import app.gustave.connector.backend.configuration.domain.BackendConfiguration;

import java.util.function.UnaryOperator;

import org.springframework.stereotype.Service;

@Service
public class BackendRetrofitApiFactory {

    private final RetrofitApiFactory retrofitApiFactory;
    private final BackendConfiguration backendConfiguration;

    public BackendRetrofitApiFactory(RetrofitApiFactory retrofitApiFactory, BackendConfiguration backendConfiguration) {
        this.retrofitApiFactory = retrofitApiFactory;
        this.backendConfiguration = backendConfiguration;
    }

    public <T> T create(Class<T> apiClass, UnaryOperator<RetrofitApiFactory.RetrofitBuilder> retrofitBuilderConfigurer) {
        // The base URL is read on every call rather than stored, so each client gets whatever
        // value the configuration returns when it is created.
        return retrofitApiFactory.create(apiClass, backendConfiguration.getBaseUrl(), retrofitBuilderConfigurer);
    }
}
