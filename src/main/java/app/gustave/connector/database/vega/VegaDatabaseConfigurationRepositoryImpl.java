/*
 * Adapts the domain Vega database configuration to a Spring Data JDBC entity, kept as one record
 * under a fixed id. Reading converts the stored entity back, handing it the encryption service.
 * Saving first checks whether that record exists, builds a fresh entity with the domain data and
 * that flag, then persists it.
 */
package app.gustave.connector.database.vega;

import app.gustave.connector.encryption.service.EncryptionService;
import app.gustave.connector.software.vega.database.configuration.domain.VegaDatabaseConfiguration;
import app.gustave.connector.software.vega.database.configuration.repository.VegaDatabaseConfigurationRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class VegaDatabaseConfigurationRepositoryImpl implements VegaDatabaseConfigurationRepository {

    // The single configuration record is always stored under this fixed id
    private static final String ID = "id";

    private final JdbcVegaDatabaseConfigurationRepository jdbcVegaDatabaseConfigurationRepository;
    /**
     * Handed to both conversion directions, entity to domain and domain to entity; this class
     * never calls it directly.
     */
    private final EncryptionService encryptionService;

    public VegaDatabaseConfigurationRepositoryImpl(
        final JdbcVegaDatabaseConfigurationRepository jdbcVegaDatabaseConfigurationRepository,
        final EncryptionService encryptionService
    ) {
        this.jdbcVegaDatabaseConfigurationRepository = jdbcVegaDatabaseConfigurationRepository;
        this.encryptionService = encryptionService;
    }

    /**
     * Empty until a first save has created the record under the fixed id; otherwise the entity
     * converts itself using the encryption service.
     */
    public Optional<VegaDatabaseConfiguration> get() {
        return jdbcVegaDatabaseConfigurationRepository.findById(ID)
                                                      .map(jdbcVegaDatabaseConfiguration -> jdbcVegaDatabaseConfiguration.toVegaDatabaseConfiguration(encryptionService));
    }

    public void save(final VegaDatabaseConfiguration vegaDatabaseConfiguration) {
        // Read before building because the entity takes this flag: the very first save passes
        // true, and every later save passes false.
        boolean isNew = !jdbcVegaDatabaseConfigurationRepository.existsById(ID);
        JdbcVegaDatabaseConfiguration jdbcVegaDatabaseConfiguration = JdbcVegaDatabaseConfiguration.build(
            ID,
            vegaDatabaseConfiguration,
            isNew,
            encryptionService
        );
        // Every save uses the same fixed id, so repeated saves all address one configuration
        // record.
        jdbcVegaDatabaseConfigurationRepository.save(jdbcVegaDatabaseConfiguration);
    }
}
