package app.gustave.connector.database.oauth2;

import java.time.Instant;
import java.util.UUID;

import org.jspecify.annotations.Nullable;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.PersistenceCreator;
import org.springframework.data.annotation.Transient;
import org.springframework.data.domain.Persistable;
import org.springframework.data.relational.core.mapping.MappedCollection;
import org.springframework.data.relational.core.mapping.Table;

/**
 * An authorized user.
 * @param id the user ID.
 * @param clientRegistrationId the client registration ID.
 * @param principalName the principal name.
 * @param accessToken the access token.
 * @param refreshToken the refresh token.
 * @param creationInstant the creation instant.
 * @param latestUpdateInstant the latest update instant.
 * @param isNew the new entity flag.
 */
@Table("oauth2_authorized_user")
record JdbcOAuth2AuthorizedUser(@Id
								UUID id,
								String clientRegistrationId,
								String principalName,
								@MappedCollection(idColumn = "id") JdbcOAuth2AccessToken accessToken,
								@MappedCollection(idColumn = "id") JdbcOAuth2RefreshToken refreshToken,
								Instant creationInstant,
								@Nullable Instant latestUpdateInstant,
								@Transient boolean isNew) implements Persistable<UUID> {
	/**
	 * Rows read from the database are marked not new, so saving a loaded user updates instead of
	 * inserting.
	 */
	@PersistenceCreator
	public JdbcOAuth2AuthorizedUser(final UUID id,
									final String clientRegistrationId,
									final String principalName,
									final JdbcOAuth2AccessToken accessToken,
									@Nullable final JdbcOAuth2RefreshToken refreshToken,
									final Instant creationInstant,
									@Nullable final Instant latestUpdateInstant) {
		this(id, clientRegistrationId, principalName, accessToken, refreshToken, creationInstant, latestUpdateInstant, false);
	}

	/**
	 * The ID is supplied by the caller; newness comes from isNew, not from a null ID.
	 */
	@Override
	public UUID getId() {
		return id();
	}
}
