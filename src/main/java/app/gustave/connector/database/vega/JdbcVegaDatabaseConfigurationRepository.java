/*
 * Spring Data CRUD access to the stored Vega database configuration entities, keyed by String ids.
 */
package app.gustave.connector.database.vega;

import org.springframework.data.repository.CrudRepository;

public interface JdbcVegaDatabaseConfigurationRepository extends CrudRepository<JdbcVegaDatabaseConfiguration, String> {
}
