/*
 * Registers the Retrofit client for the connector version endpoint as a Spring bean, so
 * LatestConnectorVersionRetriever receives it by constructor injection.
 */
package app.gustave.connector.version.available.domain;

import app.gustave.common.retrofit.RetrofitApiFactory;
import app.gustave.connector.backend.configuration.domain.BackendConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConnectorVersionConfiguration {

    @Bean
    ConnectorVersionApi connectorVersionApi(RetrofitApiFactory retrofitApiFactory, BackendConfiguration backendConfiguration) {
        // The client is built against the backend base URL supplied by BackendConfiguration.
        return retrofitApiFactory.create(ConnectorVersionApi.class, backendConfiguration.getBaseUrl());
    }
}
