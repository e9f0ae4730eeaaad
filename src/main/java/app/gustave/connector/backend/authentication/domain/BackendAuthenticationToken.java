/*
 * Pairs a backend token string with the instant it expires.
 */
package app.gustave.connector.backend.authentication.domain;

import java.time.Instant;

public record BackendAuthenticationToken(
    String token,
    Instant expirationInstant
) {
}
