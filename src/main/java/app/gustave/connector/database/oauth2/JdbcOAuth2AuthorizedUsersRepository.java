package app.gustave.connector.database.oauth2;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

/**
 * A repository to manage the persistence of the authorized users.
 * @see CrudRepository
 */
public interface JdbcOAuth2AuthorizedUsersRepository extends CrudRepository<JdbcOAuth2AuthorizedUser, UUID> {
	/**
	 * Find an entity by its client registration ID and principal name.
	 *
	 * @param clientRegistrationId the client registration ID.
	 * @param principalName        the principal name.
	 * @return the corresponding entity.
	 */
	Optional<JdbcOAuth2AuthorizedUser> findByClientRegistrationIdAndPrincipalName(String clientRegistrationId, String principalName);

	/**
	 * Find the first entry ordered by latest update instant then creation instant, both descending.
	 *
	 * @return the latest entry.
	 */
	Optional<JdbcOAuth2AuthorizedUser> findTopByOrderByLatestUpdateInstantDescCreationInstantDesc();
}
