/*
 * Maps the backend authentication token to a row of the BACKEND_CONFIGURATION table and back. It
 * implements Persistable, with Lombok generating getId() and isNew(), so the new flag given by the
 * caller decides whether a save inserts or updates. Rows read from the database go through the
 * three-argument constructor and are marked as existing.
 */
package app.gustave.connector.database.backend;

import app.gustave.connector.backend.authentication.domain.BackendAuthenticationToken;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.PersistenceCreator;
import org.springframework.data.annotation.Transient;
import org.springframework.data.domain.Persistable;
import org.springframework.data.relational.core.mapping.Table;

/**
 * The persisted data of the backend authentication token.
 * @param id the ID.
 * @param authenticationToken the value token.
 * @param expirationInstant the expiration instant.
 * @param isNew the new entity flag.
 */
@Table("BACKEND_CONFIGURATION")
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
class JdbcBackendAuthenticationToken implements Persistable<String> {
	@Id
	private final String id;
	private final String authenticationToken;
	private final Instant expirationInstant;
	/**
	 * Not a column; it only steers Spring Data JDBC's choice between insert and update.
	 */
	@Transient
	private final boolean isNew;

	/**
	 * Used when loading a row, which already exists, hence the flag is false.
	 */
	@PersistenceCreator
	public JdbcBackendAuthenticationToken(final String id, final String authenticationToken, final Instant expirationInstant) {
		this.id = id;
		this.authenticationToken = authenticationToken;
		this.expirationInstant = expirationInstant;
		this.isNew = false;
	}

	BackendAuthenticationToken toBackendAuthenticationToken() {
		return new BackendAuthenticationToken(authenticationToken, expirationInstant);
	}

	/**
	 * Copies the token value and expiration instant from the domain object under the given key;
	 * the caller computes isNew.
	 */
	static JdbcBackendAuthenticationToken build(final String id,
												final BackendAuthenticationToken backendAuthenticationToken,
												final boolean isNew) {
		return new JdbcBackendAuthenticationToken(id, backendAuthenticationToken.token(),
				backendAuthenticationToken.expirationInstant(), isNew);
	}
}
