/*
 * Stored state of one principal's authorization under a client registration. A creation leaves the
 * latest update instant empty, and each applied update sets it.
 */
package app.gustave.connector.oauth2.authorizedclient.domain;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.With;

@With
public record OAuth2AuthorizedUser(
        UUID id,
        String clientRegistrationId,
        String principalName,
        AccessToken accessToken,
        Optional<RefreshToken> refreshToken,
        Instant creationInstant,
        Optional<Instant> latestUpdateInstant) {

}
