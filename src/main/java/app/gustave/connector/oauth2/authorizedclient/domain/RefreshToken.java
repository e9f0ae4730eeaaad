package app.gustave.connector.oauth2.authorizedclient.domain;

import app.gustave.common.time.InstantPrecision;

import java.time.Instant;

/**
 * Only the issue instant is truncated, and only when created through build.
 */
public record RefreshToken(
        String value,
        Instant issuedAt) {

    /**
     * Builds a refresh token with its issue instant truncated to microsecond precision.
     */
    public static RefreshToken build(String value, Instant issuedAt) {
        return new RefreshToken(value, issuedAt.with(InstantPrecision.microSecondPrecision()));
    }

}
