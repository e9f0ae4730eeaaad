/*
 * Keeps at most one backend authentication token, stored as a single row whose key is always the
 * constant ID. get reads that row and converts it to the domain token, save decides between insert
 * and update by checking whether the row exists, and clear deletes it.
 */
package app.gustave.connector.database.backend;

import app.gustave.connector.backend.authentication.domain.BackendAuthenticationToken;
import app.gustave.connector.backend.authentication.repository.BackendAuthenticationTokenRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Implementation of the {@linkplain BackendAuthenticationTokenRepository} interface using Spring Data JDBC.
 */
@Service
public class BackendAuthenticationTokenRepositoryImpl implements BackendAuthenticationTokenRepository {
	/**
	 * Fixed primary key shared by every call, so each save overwrites the one stored token.
	 */
	private static final String ID = "id";
	private final JdbcBackendAuthenticationTokenRepository jdbcBackendAuthenticationTokenRepository;

	public BackendAuthenticationTokenRepositoryImpl(final JdbcBackendAuthenticationTokenRepository jdbcBackendAuthenticationTokenRepository) {
		this.jdbcBackendAuthenticationTokenRepository = jdbcBackendAuthenticationTokenRepository;
	}

	@Override
	public Optional<BackendAuthenticationToken> get() {
		return jdbcBackendAuthenticationTokenRepository.findById(ID).map(JdbcBackendAuthenticationToken::toBackendAuthenticationToken);
	}

	@Override
	public void save(final BackendAuthenticationToken backendAuthenticationToken) {
		// The entity's id is set before saving, so this existence check supplies the new flag that
		// makes Spring Data JDBC insert the first time and update afterwards.
		final boolean isNew = !jdbcBackendAuthenticationTokenRepository.existsById(ID);
		final JdbcBackendAuthenticationToken jdbcBackendAuthenticationToken = JdbcBackendAuthenticationToken.build(ID, backendAuthenticationToken, isNew);
		jdbcBackendAuthenticationTokenRepository.save(jdbcBackendAuthenticationToken);
	}

	@Override
	public void clear() {
		jdbcBackendAuthenticationTokenRepository.deleteById(ID);
	}
}
