package app.gustave.connector.database.oauth2;

import java.time.Instant;

import org.jspecify.annotations.Nullable;
import org.springframework.data.relational.core.mapping.Table;

/**
 * An access token of an authorized user.
 * @param token the token value.
 * @param issuedAt the instant the token has been issued.
 * @param expiresAt the expiration instant.
 * @param tokenType the token type.
 * @param scopes the scopes.
 */
@Table("oauth2_authorized_user_access_token")
public record JdbcOAuth2AccessToken(String token,
									Instant issuedAt,
									Instant expiresAt,
									String tokenType,
									@Nullable String scopes) {

}
