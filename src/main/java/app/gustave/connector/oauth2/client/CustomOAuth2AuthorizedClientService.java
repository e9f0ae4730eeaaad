/*
 * Persists Spring Security OAuth2 authorized clients through a repository, encrypting token values
 * on save and decrypting them on load. Loading finds the stored user by registration id and
 * principal name, resolves its client registration, and rebuilds the access and refresh tokens.
 * Saving converts Spring's tokens into domain records, then updates the existing row or creates a
 * new one. Scopes are stored as one space-joined string and split back into a set. Loads depend on
 * the encryption service decrypting exactly what it encrypted on save.
 */
package app.gustave.connector.oauth2.client;

import app.gustave.connector.encryption.service.EncryptionService;
import app.gustave.connector.oauth2.authorizedclient.domain.AccessToken;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUser;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUserCreation;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUserUpdate;
import app.gustave.connector.oauth2.authorizedclient.domain.RefreshToken;
import app.gustave.connector.oauth2.authorizedclient.repository.OAuth2AuthorizedUsersRepository;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;
import org.springframework.stereotype.Service;

@Service
public class CustomOAuth2AuthorizedClientService implements OAuth2AuthorizedClientService {
    private final OAuth2AuthorizedUsersRepository oAuth2AuthorizedUsersRepository;
    private final ClientRegistrationRepository clientRegistrationRepository;
    private final EncryptionService encryptionService;

    public CustomOAuth2AuthorizedClientService(
        final OAuth2AuthorizedUsersRepository oAuth2AuthorizedUsersRepository,
        final ClientRegistrationRepository clientRegistrationRepository,
        final EncryptionService encryptionService
    ) {
        this.oAuth2AuthorizedUsersRepository = oAuth2AuthorizedUsersRepository;
        this.clientRegistrationRepository = clientRegistrationRepository;
        this.encryptionService = encryptionService;
    }

    @Override
    public OAuth2AuthorizedClient loadAuthorizedClient(
        final String clientRegistrationId,
        final String principalName
    ) {
        // Null rather than an empty Optional signals "not found" to the Spring interface's
        // callers. A stored user whose registration cannot be resolved also ends up null through
        // flatMap.
        return oAuth2AuthorizedUsersRepository.findByPrincipal(clientRegistrationId, principalName)
            .flatMap(this::buildOAuth2AuthorizedClient)
            .orElse(null);
    }

    private Optional<OAuth2AuthorizedClient> buildOAuth2AuthorizedClient(final OAuth2AuthorizedUser oAuth2AuthorizedUser) {
        final var clientRegistration = clientRegistrationRepository.findByRegistrationId(oAuth2AuthorizedUser.clientRegistrationId());

        // An OAuth2AuthorizedClient cannot be built without its registration, so a row whose
        // registration id is no longer known is treated as absent instead of failing.
        if (clientRegistration == null) {
            return Optional.empty();
        }
        return Optional.of(
            new OAuth2AuthorizedClient(
                clientRegistration,
                oAuth2AuthorizedUser.principalName(),
                buildOAuth2AccessToken(oAuth2AuthorizedUser.accessToken()),
                oAuth2AuthorizedUser.refreshToken().map(this::buildOAuth2RefreshToken).orElse(null)
            )
        );
    }

    private OAuth2AccessToken buildOAuth2AccessToken(final AccessToken accessToken) {
        // A row with no stored scopes yields null scopes. A stored "read write" becomes the set
        // {read, write}.
        final Set<String> scopes = accessToken.scopes().map(this::splitScopes).orElse(null);
        // The stored value is ciphertext; decrypting here hands Spring the plain token.
        final var decryptedToken = encryptionService.decrypt(accessToken.value());

        // The token type is always rebuilt as BEARER, whatever type string was stored on save.
        return new OAuth2AccessToken(
            OAuth2AccessToken.TokenType.BEARER,
            decryptedToken,
            accessToken.issuedAt(),
            accessToken.expiresAt(),
            scopes
        );
    }

    private Set<String> splitScopes(final String scopes) {
        // Splitting is on single spaces, so "a  b" with two spaces also yields an empty-string
        // scope. Collecting into a set drops duplicates and the original order.
        return Arrays.stream(scopes.split(" "))
            .collect(Collectors.toSet());
    }

    private OAuth2RefreshToken buildOAuth2RefreshToken(final RefreshToken refreshToken) {
        final var decryptedToken = encryptionService.decrypt(refreshToken.value());

        return new OAuth2RefreshToken(
            decryptedToken,
            refreshToken.issuedAt()
        );
    }

    @Override
    public void saveAuthorizedClient(
        final OAuth2AuthorizedClient authorizedClient,
        final Authentication principal
    ) {
        final var clientRegistrationId = authorizedClient.getClientRegistration().getRegistrationId();
        final var principalName = authorizedClient.getPrincipalName();
        // This lookup decides between update and create below, so the same registration and
        // principal pair maps to at most one row written by this method.
        final var optionalOAuth2AuthorizedUser = oAuth2AuthorizedUsersRepository.findByPrincipal(clientRegistrationId, principalName);
        final var accessToken = buildAccessToken(authorizedClient.getAccessToken());
        // Not every authorized client carries a refresh token, so a null one becomes an empty
        // Optional rather than being encrypted.
        final var refreshToken = Optional.ofNullable(authorizedClient.getRefreshToken()).map(this::buildRefreshToken);

        if (optionalOAuth2AuthorizedUser.isPresent()) {
            final var oAuth2AuthorizedUserUpdate =
                OAuth2AuthorizedUserUpdate.build(optionalOAuth2AuthorizedUser.orElseThrow().id(), accessToken, refreshToken);

            oAuth2AuthorizedUsersRepository.update(oAuth2AuthorizedUserUpdate);
        } else {
            final var oAuth2AuthorizedUserCreation =
                OAuth2AuthorizedUserCreation.build(clientRegistrationId, principalName, accessToken, refreshToken);

            oAuth2AuthorizedUsersRepository.create(oAuth2AuthorizedUserCreation);
        }
    }

    private AccessToken buildAccessToken(final OAuth2AccessToken accessToken) {
        final var encryptedValue = encryptionService.encrypt(accessToken.getTokenValue());
        // Null scopes stay empty. Otherwise they are joined in the set's iteration order, which
        // load does not depend on because it rebuilds a set.
        final var scopes = Optional.ofNullable(accessToken.getScopes()).map(this::serializeScopes);

        return new AccessToken(
            encryptedValue,
            accessToken.getIssuedAt(),
            accessToken.getExpiresAt(),
            accessToken.getTokenType().getValue(),
            scopes
        );
    }

    private String serializeScopes(final Set<String> scopes) {
        return String.join(" ", scopes);
    }

    private RefreshToken buildRefreshToken(final OAuth2RefreshToken oAuth2RefreshToken) {
        // Only the token value is encrypted. The issue time is stored as it is.
        final var encryptedValue = encryptionService.encrypt(oAuth2RefreshToken.getTokenValue());

        return new RefreshToken(
            encryptedValue,
            oAuth2RefreshToken.getIssuedAt()
        );
    }

    @Override
    public void removeAuthorizedClient(final String clientRegistrationId, final String principalName) {
        // Deletion uses the same two-part key as lookup, so it removes what loadAuthorizedClient
        // would have returned.
        oAuth2AuthorizedUsersRepository.delete(clientRegistrationId, principalName);
    }
}
