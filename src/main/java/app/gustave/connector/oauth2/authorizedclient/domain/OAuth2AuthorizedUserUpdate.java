/*
 * Carries new tokens for an existing authorized user, found by id, plus the instant of that
 * change. Update applies them to a copy of the user.
 */
package app.gustave.connector.oauth2.authorizedclient.domain;

import app.gustave.common.time.InstantPrecision;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public record OAuth2AuthorizedUserUpdate(
        UUID id,
        AccessToken accessToken,
        Optional<RefreshToken> refreshToken,
        Instant latestUpdateInstant) {

    public OAuth2AuthorizedUser update(OAuth2AuthorizedUser authorizedUser) {
        // A mismatched id throws instead of copying another user's record.
        if (!authorizedUser.id().equals(id)) {
            throw new IllegalArgumentException("Wrong OAuth2 authorized user id");
        }
        // The refresh token is replaced even when this one is empty, so an empty value clears a
        // previously stored token.
        return authorizedUser.withAccessToken(accessToken)
                .withRefreshToken(refreshToken)
                .withLatestUpdateInstant(Optional.of(latestUpdateInstant));
    }

    public static OAuth2AuthorizedUserUpdate build(UUID id, AccessToken accessToken,
            Optional<RefreshToken> refreshToken) {
        return new OAuth2AuthorizedUserUpdate(
                id,
                accessToken,
                refreshToken,
                Instant.now().with(InstantPrecision.microSecondPrecision()) // in microseconds
        );
    }

}
