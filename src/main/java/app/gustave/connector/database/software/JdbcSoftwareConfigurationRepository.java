/*
 * Spring Data CRUD access to stored software configuration rows, keyed by string.
 */
package app.gustave.connector.database.software;

import org.springframework.data.repository.CrudRepository;

public interface JdbcSoftwareConfigurationRepository extends CrudRepository<JdbcSoftwareConfiguration, String> {
}
