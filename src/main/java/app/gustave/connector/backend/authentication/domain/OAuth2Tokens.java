/*
 * Bundles an OAuth2 access token with its issue and expiry instants, scopes, refresh token and
 * principal name.
 */
package app.gustave.connector.backend.authentication.domain;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;

public record OAuth2Tokens(
    String accessToken,
    Instant issueInstant,
    Instant expirationInstant,
    ImmutableSet<String> scopes,
    String refreshToken,
    String principalName
) {
}
