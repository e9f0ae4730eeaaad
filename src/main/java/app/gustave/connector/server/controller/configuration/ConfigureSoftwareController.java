/*
 * Accepts a PUT that selects a piece of software. The validated body's name is checked against
 * SoftwareRegistry, and a SoftwareConfiguration with that name is saved only if the registry knows
 * it. Success answers 204 with no body, while an unknown name throws BadRequestException and saves
 * nothing. The check and the save run inside one REPEATABLE_READ transaction.
 */
package app.gustave.connector.server.controller.configuration;

import static app.gustave.connector.server.controller.configuration.ConfigurationApiPaths.SOFTWARE_CONFIGURATION_PATH;

import app.gustave.connector.server.controller.BadRequestException;
import app.gustave.connector.software.SoftwareRegistry;
import app.gustave.connector.software.configuraton.domain.SoftwareConfiguration;
import app.gustave.connector.software.configuraton.repository.SoftwareConfigurationRepository;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ConfigureSoftwareController {

  private final SoftwareRegistry softwareRegistry;
  private final SoftwareConfigurationRepository softwareConfigurationRepository;

  public ConfigureSoftwareController(SoftwareRegistry softwareRegistry,
                                     SoftwareConfigurationRepository softwareConfigurationRepository) {
    this.softwareRegistry = softwareRegistry;
    this.softwareConfigurationRepository = softwareConfigurationRepository;
  }

  @PutMapping(SOFTWARE_CONFIGURATION_PATH)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @Transactional(isolation = Isolation.REPEATABLE_READ)
  public void configureSoftware(@Valid @RequestBody WsSoftwareConfiguration wsSoftwareConfiguration)
      throws BadRequestException {
    String name = wsSoftwareConfiguration.getName();
    // Only names the registry knows reach the repository. For example, a name absent from the
    // registry takes the else branch, and no SoftwareConfiguration is created.
    if (softwareRegistry.exists(name)) {
      SoftwareConfiguration softwareConfiguration = new SoftwareConfiguration(name);
      softwareConfigurationRepository.save(softwareConfiguration);
    } else {
      throw new BadRequestException();
    }
  }

}
