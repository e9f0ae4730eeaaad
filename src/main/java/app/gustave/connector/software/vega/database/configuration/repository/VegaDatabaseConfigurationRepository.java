/*
 * Reads and saves the stored Vega database configuration. get returns an Optional, so callers must
 * handle the case where none is stored.
 */
package app.gustave.connector.software.vega.database.configuration.repository;

import app.gustave.connector.software.vega.database.configuration.domain.VegaDatabaseConfiguration;

import java.util.Optional;

public interface VegaDatabaseConfigurationRepository {

    Optional<VegaDatabaseConfiguration> get();

    void save(VegaDatabaseConfiguration vegaDatabaseConfiguration);
}
