/*
 * Immutable OAuth2 access token data: token string, issue and expiry instants, token type and
 * optional scopes. A factory builds it with normalized instant precision.
 */
package app.gustave.connector.oauth2.authorizedclient.domain;

import app.gustave.common.time.InstantPrecision;

import java.time.Instant;
import java.util.Optional;

/**
 * The canonical constructor truncates nothing, so only build guarantees microsecond instants.
 * Build also calls with on both instants, so a null instant fails there.
 */
public record AccessToken(
        String value,
        Instant issuedAt,
        Instant expiresAt,
        String tokenType,
        Optional<String> scopes) {

    /**
     * Builds an access token with its instants truncated to microsecond precision.
     */
    public static AccessToken build(String value, Instant issuedAt, Instant expiresAt,
            String tokenType, Optional<String> scopes) {
        return new AccessToken(value, issuedAt.with(InstantPrecision.microSecondPrecision()),
                expiresAt.with(InstantPrecision.microSecondPrecision()), tokenType, scopes);
    }

}
