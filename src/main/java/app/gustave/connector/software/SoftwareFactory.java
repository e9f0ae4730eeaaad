/*
 * Resolves the configured software by reading the single stored configuration and then looking its
 * name up in the registry of declared software.
 */
package app.gustave.connector.software;

import app.gustave.connector.software.configuraton.domain.SoftwareConfiguration;
import app.gustave.connector.software.configuraton.repository.SoftwareConfigurationRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class SoftwareFactory {

    private final SoftwareConfigurationRepository softwareConfigurationRepository;
    private final SoftwareRegistry softwareRegistry;

    public SoftwareFactory(SoftwareConfigurationRepository softwareConfigurationRepository, SoftwareRegistry softwareRegistry) {
        this.softwareConfigurationRepository = softwareConfigurationRepository;
        this.softwareRegistry = softwareRegistry;
    }

    /**
     * The configuration's name is used as the registry id. If no configuration is stored, this
     * throws SoftwareNotConfiguredException. If a stored name matches no declaration, the registry
     * throws SoftwareNotFoundException.
     */
    public Software getConfiguredSoftware() throws SoftwareNotFoundException, SoftwareNotConfiguredException {
        Optional<SoftwareConfiguration> optionalSoftwareConfiguration = this.softwareConfigurationRepository.get();

        if (optionalSoftwareConfiguration.isPresent()) {
            return this.softwareRegistry.get(optionalSoftwareConfiguration.get().getName());
        } else {
            throw new SoftwareNotConfiguredException();
        }
    }
}
