package app.gustave.connector.database.oauth2;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

/**
 * A repository to partially manage the persistence of the updates of the authorized users.
 * @see CrudRepository
 */
public interface JdbcOAuth2AuthorizedUsersUpdateRepository extends CrudRepository<JdbcOAuth2AuthorizedUserUpdate, UUID> {

}
