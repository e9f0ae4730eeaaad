package app.gustave.connector.database.oauth2;

import java.time.Instant;

import org.springframework.data.relational.core.mapping.Table;

/**
 * A refresh token of an authorized user.
 * @param token the token value.
 * @param issuedAt the instant the token has been issued.
 */
@Table("oauth2_authorized_user_refresh_token")
record JdbcOAuth2RefreshToken(String token, Instant issuedAt) {

}
