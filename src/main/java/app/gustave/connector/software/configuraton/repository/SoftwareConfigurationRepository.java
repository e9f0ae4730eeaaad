/*
 * Storage contract for one software configuration: get takes no key and returns it if present,
 * while save stores one.
 */
package app.gustave.connector.software.configuraton.repository;

import app.gustave.connector.software.configuraton.domain.SoftwareConfiguration;

import java.util.Optional;

public interface SoftwareConfigurationRepository {

    Optional<SoftwareConfiguration> get();

    void save(SoftwareConfiguration softwareConfiguration);
}
