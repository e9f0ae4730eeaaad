/*
 * Reports whether a backend authentication token is stored and still unexpired, reading it from
 * the injected repository on every call.
 */
package app.gustave.connector.backend.authentication.checker;

import app.gustave.connector.backend.authentication.domain.BackendAuthenticationToken;
import app.gustave.connector.backend.authentication.repository.BackendAuthenticationTokenRepository;

import java.time.Instant;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class BackendAuthenticationConfigurationChecker {

  private final BackendAuthenticationTokenRepository backendAuthenticationTokenRepository;

  public BackendAuthenticationConfigurationChecker(
      BackendAuthenticationTokenRepository backendAuthenticationTokenRepository) {
    this.backendAuthenticationTokenRepository = backendAuthenticationTokenRepository;
  }

  public boolean isBackendAuthenticationConfigurationValid() {
    Optional<BackendAuthenticationToken> optionalBackendAuthenticationToken = backendAuthenticationTokenRepository.get();
    // An empty repository and an expired token both give false; a token whose expiration equals
    // the current instant also counts as expired, because isAfter is strict.
    return optionalBackendAuthenticationToken.filter(this::isValid).isPresent();
  }

  private boolean isValid(BackendAuthenticationToken backendAuthenticationToken) {
    return backendAuthenticationToken.expirationInstant().isAfter(Instant.now());
  }
}
