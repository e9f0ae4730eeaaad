/*
 * Translates OAuth2 authorized users between the domain types and Spring Data JDBC records, each
 * user stored as a row of oauth2_authorized_user with its access token and optional refresh token
 * in child tables keyed by the user id. Creation goes through the full record with the new flag
 * set and turns duplicate keys into a domain exception, while updates use a narrower record on the
 * same table so only the tokens and the latest update instant are written. Reads convert nullable
 * columns back to Optional.
 */
package app.gustave.connector.database.oauth2;

import app.gustave.connector.database.H2ExceptionHelper;
import app.gustave.connector.oauth2.authorizedclient.domain.AccessToken;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUser;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUserCreation;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUserUpdate;
import app.gustave.connector.oauth2.authorizedclient.domain.RefreshToken;
import app.gustave.connector.oauth2.authorizedclient.repository.OAuth2AuthorizedUsersRepository;

import java.util.Optional;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

/**
 * Implementation of the {@linkplain OAuth2AuthorizedUsersRepository} interface using Spring Data JDBC.
 */
@Service
public class OAuth2AuthorizedUsersRepositoryImpl implements OAuth2AuthorizedUsersRepository {
	private final JdbcOAuth2AuthorizedUsersRepository jdbcOAuth2AuthorizedUsersRepository;
	/**
	 * Targets the same table as the full repository, but through a record without the client
	 * registration, principal and creation columns.
	 */
	private final JdbcOAuth2AuthorizedUsersUpdateRepository jdbcOAuth2AuthorizedUsersUpdateRepository;

	public OAuth2AuthorizedUsersRepositoryImpl(final JdbcOAuth2AuthorizedUsersRepository jdbcOAuth2AuthorizedUsersRepository,
											   final JdbcOAuth2AuthorizedUsersUpdateRepository jdbcOAuth2AuthorizedUsersUpdateRepository) {
		this.jdbcOAuth2AuthorizedUsersRepository = jdbcOAuth2AuthorizedUsersRepository;
		this.jdbcOAuth2AuthorizedUsersUpdateRepository = jdbcOAuth2AuthorizedUsersUpdateRepository;
	}

	@Override
	public void create(final OAuth2AuthorizedUserCreation oAuth2AuthorizedUserCreation) {
		try {
			// The new flag forces an INSERT even though the id is already set; latestUpdateInstant
			// stays null until the first update.
			final JdbcOAuth2AuthorizedUser jdbcOAuth2AuthorizedUser = new JdbcOAuth2AuthorizedUser(
					oAuth2AuthorizedUserCreation.id(),
					oAuth2AuthorizedUserCreation.clientRegistrationId(),
					oAuth2AuthorizedUserCreation.principalName(),
					buildAccessToken(oAuth2AuthorizedUserCreation.accessToken()),
					oAuth2AuthorizedUserCreation.refreshToken().map(this::buildRefreshToken).orElse(null),
					oAuth2AuthorizedUserCreation.creationInstant(),
					null,
					true
			);
			jdbcOAuth2AuthorizedUsersRepository.save(jdbcOAuth2AuthorizedUser);
		} catch (final DataIntegrityViolationException dataIntegrityViolationException) {
			// A duplicate key whose message carries the clashing UUID becomes a
			// PrimaryKeyViolationException for that id; any other integrity violation is rethrown
			// unchanged.
			throw H2ExceptionHelper.handleDataIntegrityViolationException("OAuth2AuthorizedUser", dataIntegrityViolationException);
		}
	}

	private JdbcOAuth2AccessToken buildAccessToken(AccessToken accessToken) {
		// Absent scopes are stored as a null column and come back as Optional.empty() on read.
		return new JdbcOAuth2AccessToken(accessToken.value(), accessToken.issuedAt(), accessToken.expiresAt(), accessToken.tokenType(), accessToken.scopes().orElse(null));
	}

	private JdbcOAuth2RefreshToken buildRefreshToken(RefreshToken refreshToken) {
		return new JdbcOAuth2RefreshToken(refreshToken.value(), refreshToken.issuedAt());
	}

	@Override
	public void update(final OAuth2AuthorizedUserUpdate oAuth2AuthorizedUserUpdate) {
		// The flag is false so the save is an UPDATE of the existing row; clientRegistrationId,
		// principalName and creationInstant are not in this record, so their columns keep their
		// values.
		final JdbcOAuth2AuthorizedUserUpdate jdbcOAuth2AuthorizedUserUpdate = new JdbcOAuth2AuthorizedUserUpdate(
				oAuth2AuthorizedUserUpdate.id(),
				buildAccessToken(oAuth2AuthorizedUserUpdate.accessToken()),
				oAuth2AuthorizedUserUpdate.refreshToken().map(this::buildRefreshToken).orElse(null),
				oAuth2AuthorizedUserUpdate.latestUpdateInstant(),
				false
		);
		jdbcOAuth2AuthorizedUsersUpdateRepository.save(jdbcOAuth2AuthorizedUserUpdate);
	}

	@Override
	public Optional<OAuth2AuthorizedUser> findByPrincipal(final String clientRegistrationId,
														  final String principalName) {
		return jdbcOAuth2AuthorizedUsersRepository.findByClientRegistrationIdAndPrincipalName(clientRegistrationId, principalName)
				.map(this::buildOAuth2AuthorizedUser);
	}

	@Override
	public Optional<String> findLatestPrincipal() {
		// Most recently updated user first, ties broken by the newest creation instant; only the
		// principal name is returned.
		return jdbcOAuth2AuthorizedUsersRepository.findTopByOrderByLatestUpdateInstantDescCreationInstantDesc()
				.map(JdbcOAuth2AuthorizedUser::principalName);
	}

	/**
	 * Null refresh token and latest update instant columns become empty Optionals.
	 */
	private OAuth2AuthorizedUser buildOAuth2AuthorizedUser(final JdbcOAuth2AuthorizedUser jdbcOAuth2AuthorizedUser) {
		return new OAuth2AuthorizedUser(
				jdbcOAuth2AuthorizedUser.id(),
				jdbcOAuth2AuthorizedUser.clientRegistrationId(),
				jdbcOAuth2AuthorizedUser.principalName(),
				buildOAuth2AccessToken(jdbcOAuth2AuthorizedUser.accessToken()),
				Optional.ofNullable(jdbcOAuth2AuthorizedUser.refreshToken()).map(this::buildOAuth2RefreshToken),
				jdbcOAuth2AuthorizedUser.creationInstant(),
				Optional.ofNullable(jdbcOAuth2AuthorizedUser.latestUpdateInstant())
		);
	}

	private AccessToken buildOAuth2AccessToken(JdbcOAuth2AccessToken accessToken) {
		return new AccessToken(accessToken.token(), accessToken.issuedAt(), accessToken.expiresAt(), accessToken.tokenType(), Optional.ofNullable(accessToken.scopes()));
	}

	private RefreshToken buildOAuth2RefreshToken(JdbcOAuth2RefreshToken jdbcOAuth2RefreshToken) {
		return new RefreshToken(jdbcOAuth2RefreshToken.token(), jdbcOAuth2RefreshToken.issuedAt());
	}

	@Override
	public void delete(final String clientRegistrationId,
					   final String principalName) {
		// Resolves the id from the client registration and principal name, then deletes by id;
		// when no user matches, nothing is deleted and no error is raised.
		jdbcOAuth2AuthorizedUsersRepository.findByClientRegistrationIdAndPrincipalName(clientRegistrationId, principalName)
				.map(JdbcOAuth2AuthorizedUser::id)
				.ifPresent(jdbcOAuth2AuthorizedUsersRepository::deleteById);
	}
}
