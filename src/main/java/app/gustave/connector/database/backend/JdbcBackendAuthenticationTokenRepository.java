package app.gustave.connector.database.backend;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * A repository to manage the persistence of the backend authentication token.
 *
 * @see CrudRepository
 */
@Repository
public interface JdbcBackendAuthenticationTokenRepository extends CrudRepository<JdbcBackendAuthenticationToken, String> {
}
