/*
 * Declares the OAuth2AuthorizedClientManager that AccessTokenResolver calls to renew the stored
 * access token, backed by the same client registrations and authorized client service that are
 * used to save tokens.
 */
package app.gustave.connector.backend.authentication.api;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.AuthorizedClientServiceOAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProvider;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProviderBuilder;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

@Configuration
class OAuthBackendAuthenticationConfiguration {

    @Bean
    OAuth2AuthorizedClientManager oAuth2AuthorizedClientManager(
            ClientRegistrationRepository clientRegistrationRepository,
            OAuth2AuthorizedClientService oAuth2AuthorizedClientService
    ) {
        AuthorizedClientServiceOAuth2AuthorizedClientManager authorizedClientServiceOAuth2AuthorizedClientManager =
                new AuthorizedClientServiceOAuth2AuthorizedClientManager(
                        clientRegistrationRepository,
                        oAuth2AuthorizedClientService
                );
        // Only the refresh-token grant is enabled: authorize renews a stored client whose access
        // token has expired and returns null when nothing is stored for the principal, which makes
        // AccessTokenResolver fall back to the authentication token.
        OAuth2AuthorizedClientProvider authorizedClientProvider = OAuth2AuthorizedClientProviderBuilder
                .builder()
                .refreshToken()
                .build();
        authorizedClientServiceOAuth2AuthorizedClientManager.setAuthorizedClientProvider(authorizedClientProvider);
        return authorizedClientServiceOAuth2AuthorizedClientManager;
    }

}
