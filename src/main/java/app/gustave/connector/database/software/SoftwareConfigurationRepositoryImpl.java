/*
 * Adapts the domain software configuration repository to a Spring Data JDBC store that holds a
 * single row. Reads load that row and map it to the domain type. Saves first check whether the row
 * exists and pass the result into the entity build.
 */
package app.gustave.connector.database.software;

import app.gustave.connector.software.configuraton.domain.SoftwareConfiguration;
import app.gustave.connector.software.configuraton.repository.SoftwareConfigurationRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class SoftwareConfigurationRepositoryImpl implements SoftwareConfigurationRepository {

    /**
     * A fixed key, so every get and save targets the same single row.
     */
    private static final String ID = "id";

    private final JdbcSoftwareConfigurationRepository jdbcSoftwareConfigurationRepository;

    public SoftwareConfigurationRepositoryImpl(final JdbcSoftwareConfigurationRepository jdbcSoftwareConfigurationRepository) {
        this.jdbcSoftwareConfigurationRepository = jdbcSoftwareConfigurationRepository;
    }

    public Optional<SoftwareConfiguration> get() {
        return jdbcSoftwareConfigurationRepository.findById(ID)
                .map(JdbcSoftwareConfiguration::toSoftwareConfiguration);
    }

    public void save(SoftwareConfiguration softwareConfiguration) {
        // Computed before building, so the entity knows whether the row is absent.
        boolean isNew = !jdbcSoftwareConfigurationRepository.existsById(ID);
        final var jdbcSoftwareConfiguration = JdbcSoftwareConfiguration.build(ID, softwareConfiguration, isNew);
        jdbcSoftwareConfigurationRepository.save(jdbcSoftwareConfiguration);
    }
}
