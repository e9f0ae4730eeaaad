package app.gustave.connector.database.oauth2;

import java.time.Instant;
import java.util.UUID;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.domain.Persistable;
import org.springframework.data.relational.core.mapping.MappedCollection;
import org.springframework.data.relational.core.mapping.Table;

/**
 * An update of an authorized user.
 * @param id the user ID.
 * @param accessToken the access token.
 * @param refreshToken the refresh token.
 * @param latestUpdateInstant the latest update instant.
 * @param isNew the new entity flag.
 */
@Table("oauth2_authorized_user")
record JdbcOAuth2AuthorizedUserUpdate(@Id
									  UUID id,
									  @MappedCollection(idColumn = "id") JdbcOAuth2AccessToken accessToken,
									  @MappedCollection(idColumn = "id") JdbcOAuth2RefreshToken refreshToken,
									  Instant latestUpdateInstant,
									  @Transient boolean isNew) implements Persistable<UUID> {
	/**
	 * Maps the same table as the full user but carries only the columns that change, so saving it
	 * with isNew false updates tokens and the update instant without touching registration,
	 * principal or creation instant.
	 */
	@Override
	public UUID getId() {
		return id();
	}
}
