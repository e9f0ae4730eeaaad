/*
 * Spring service that reports whether any software configuration is stored, delegating the lookup
 * to the injected repository.
 */
package app.gustave.connector.software.configuraton.checker;

import app.gustave.connector.software.configuraton.repository.SoftwareConfigurationRepository;

import org.springframework.stereotype.Service;

@Service
public class SoftwareConfigurationChecker {

    private final SoftwareConfigurationRepository softwareConfigurationRepository;

    public SoftwareConfigurationChecker(SoftwareConfigurationRepository softwareConfigurationRepository) {
        this.softwareConfigurationRepository = softwareConfigurationRepository;
    }

    /**
     * Valid means only present: the configuration's contents are not checked, and each call
     * queries the repository again.
     */
    public boolean isSoftwareConfigurationValid() {
        return softwareConfigurationRepository.get().isPresent();
    }
}
