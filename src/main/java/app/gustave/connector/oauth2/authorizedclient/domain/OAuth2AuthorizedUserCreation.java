/*
 * Describes a new authorized user before it is stored. Build assigns a random id and the current
 * instant truncated to microseconds, and toOAuth2AuthorizedUser converts it to the stored shape.
 */
package app.gustave.connector.oauth2.authorizedclient.domain;

import app.gustave.common.time.InstantPrecision;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.With;

@With
public record OAuth2AuthorizedUserCreation(
        UUID id,
        String clientRegistrationId,
        String principalName,
        AccessToken accessToken,
        Optional<RefreshToken> refreshToken,
        Instant creationInstant) {

    /**
     * No update has happened yet, so the latest update instant starts empty.
     */
    public OAuth2AuthorizedUser toOAuth2AuthorizedUser() {
        return new OAuth2AuthorizedUser(id, clientRegistrationId, principalName, accessToken, refreshToken,
                creationInstant, Optional.empty());
    }

    /**
     * Only the creation instant is truncated here; the tokens keep whatever precision they were
     * built with.
     */
    public static OAuth2AuthorizedUserCreation build(String clientRegistrationId, String principalName,
            AccessToken accessToken, Optional<RefreshToken> refreshToken) {
        return new OAuth2AuthorizedUserCreation(
                UUID.randomUUID(),
                clientRegistrationId,
                principalName,
                accessToken,
                refreshToken,
                Instant.now().with(InstantPrecision.microSecondPrecision()) // in microseconds
        );
    }

}
