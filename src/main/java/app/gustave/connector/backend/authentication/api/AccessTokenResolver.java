package app.gustave.connector.backend.authentication.api;

import app.gustave.connector.backend.authentication.authenticator.BackendAuthenticator;
import app.gustave.connector.backend.authentication.authenticator.UnableToCreateAuthenticationTokenException;
import app.gustave.connector.backend.authentication.domain.OAuth2Tokens;
import app.gustave.connector.backend.authentication.repository.BackendAuthenticationTokenRepository;
import app.gustave.connector.oauth2.authorizedclient.repository.OAuth2AuthorizedUsersRepository;

import java.time.Instant;
import java.util.Optional;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.OAuth2AuthorizeRequest;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.core.AbstractOAuth2Token;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;
import org.springframework.stereotype.Service;

///
/// Resolve the latest access token that can be used to authenticate the connector.
///
/// Strategy:
/// 1. If there's already an OAuth 2 token in database, try to refresh it
/// 2. If not, use the existing authentication token to ask the server for OAuth 2 tokens.
///
/// In both cases, the latest OAuth 2 token provided by the server is stored in database, enabling next calls to directly
/// return or refresh this OAuth 2 token.
///
@Service
class AccessTokenResolver {

    /**
     * Client registration id shared by the refresh request and the saved authorized client; both
     * must name the same registration or a saved token is never found again.
     */
    private final static String REGISTRATION_ID = "server";

    private final BackendAuthenticationTokenRepository backendAuthenticationTokenRepository;
    private final OAuth2AuthorizedUsersRepository oAuth2AuthorizedUsersRepository;
    private final OAuth2AuthorizedClientManager oAuth2AuthorizedClientManager;
    private final ClientRegistrationRepository clientRegistrationRepository;
    private final OAuth2AuthorizedClientService oAuth2AuthorizedClientService;
    private final BackendAuthenticator backendAuthenticator;

    AccessTokenResolver(
            BackendAuthenticationTokenRepository backendAuthenticationTokenRepository,
            OAuth2AuthorizedUsersRepository oAuth2AuthorizedUsersRepository,
            OAuth2AuthorizedClientManager oAuth2AuthorizedClientManager,
            ClientRegistrationRepository clientRegistrationRepository,
            OAuth2AuthorizedClientService oAuth2AuthorizedClientService,
            BackendAuthenticator backendAuthenticator) {
        this.backendAuthenticationTokenRepository = backendAuthenticationTokenRepository;
        this.oAuth2AuthorizedUsersRepository = oAuth2AuthorizedUsersRepository;
        this.oAuth2AuthorizedClientManager = oAuth2AuthorizedClientManager;
        this.clientRegistrationRepository = clientRegistrationRepository;
        this.oAuth2AuthorizedClientService = oAuth2AuthorizedClientService;
        this.backendAuthenticator = backendAuthenticator;
    }

    /**
     * Tries the stored OAuth 2 token first and only falls back to the authentication token when
     * none is usable. Throws IllegalStateException when neither source yields a token.
     */
    public String resolveAccessToken() {
        return retrieveOAuth2AccessToken()
                .or(this::convertAuthenticationTokenToOAuth2AccessToken)
                .orElseThrow(() -> new IllegalStateException("Unable to find an access token"));
    }

    /**
     * Empty when no principal has been stored yet, or when the refresh path yields no valid access
     * token.
     */
    private Optional<String> retrieveOAuth2AccessToken() {
        return oAuth2AuthorizedUsersRepository.findLatestPrincipal()
                .flatMap(this::refreshExistingTokenIfExpired);
    }

    /**
     * The manager refreshes through the refresh token provider when the access token is expired; a
     * null client or a still-expired token gives an empty result so the caller falls back.
     */
    private Optional<String> refreshExistingTokenIfExpired(String latestOAuth2Principal) {
        var oAuth2AuthorizeRequest = OAuth2AuthorizeRequest.withClientRegistrationId(REGISTRATION_ID)
                .principal(latestOAuth2Principal)
                .build();
        OAuth2AuthorizedClient client = oAuth2AuthorizedClientManager.authorize(oAuth2AuthorizeRequest);
        return Optional.ofNullable(client)
                .map(OAuth2AuthorizedClient::getAccessToken)
                // Only tokens that are known to be expired are dropped; a missing expiration is accepted
                .filter(accessToken -> {
                    Instant expiresAt = accessToken.getExpiresAt();
                    return expiresAt == null || expiresAt.isAfter(Instant.now());
                })
                .map(AbstractOAuth2Token::getTokenValue);
    }

    /// Uses the stored authentication token, if any, to request OAuth 2 tokens from the server.
    private Optional<String> convertAuthenticationTokenToOAuth2AccessToken() {
        // Empty when no authentication token is stored. The authentication token is cleared only
        // after the OAuth 2 tokens are saved, so a failed save leaves it in place for a retry.
        return backendAuthenticationTokenRepository.get()
                .map(token -> {
                    try {
                        // Use authentication token to create OAuth2 tokens via the backend
                        OAuth2Tokens oAuth2Tokens = backendAuthenticator.createOAuth2Tokens(token.token());
                        // Save these so any future request will use this new OAuth 2 token
                        saveOAuth2Tokens(oAuth2Tokens);
                        // Authentication token is no longer usable, so we clear it
                        backendAuthenticationTokenRepository.clear();
                        // Return access token
                        return oAuth2Tokens.accessToken();
                    }
                    catch (UnableToCreateAuthenticationTokenException e) {
                        // Happens for example when the stored authentication token is not usable anymore
                        throw new RuntimeException(e);
                    }
                });
    }

    /**
     * Stores the tokens under the principal name so later calls find them through the latest
     * principal. The refresh token takes the access token's issue instant as its own.
     */
    private void saveOAuth2Tokens(OAuth2Tokens oAuth2Tokens) {
        ClientRegistration clientRegistration = clientRegistrationRepository.findByRegistrationId(REGISTRATION_ID);
        OAuth2AccessToken oAuth2AccessToken = new OAuth2AccessToken(
                OAuth2AccessToken.TokenType.BEARER,
                oAuth2Tokens.accessToken(),
                oAuth2Tokens.issueInstant(),
                oAuth2Tokens.expirationInstant(),
                oAuth2Tokens.scopes()
        );
        OAuth2RefreshToken oAuth2RefreshToken = new OAuth2RefreshToken(
                oAuth2Tokens.refreshToken(),
                oAuth2Tokens.issueInstant()
        );
        OAuth2AuthorizedClient oAuth2AuthorizedClient = new OAuth2AuthorizedClient(
                clientRegistration,
                oAuth2Tokens.principalName(),
                oAuth2AccessToken,
                oAuth2RefreshToken
        );
        // Authenticated token with no credentials and no authorities; the service only needs its
        // name to key the saved client.
        Authentication authentication = UsernamePasswordAuthenticationToken.authenticated(
                oAuth2Tokens.principalName(),
                null,
                null
        );
        oAuth2AuthorizedClientService.saveAuthorizedClient(oAuth2AuthorizedClient, authentication);
    }

}
