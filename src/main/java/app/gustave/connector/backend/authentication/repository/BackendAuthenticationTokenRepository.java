/*
 * Abstracts storage of the backend authentication token: get returns an Optional, save stores a
 * token, and clear removes it.
 */
package app.gustave.connector.backend.authentication.repository;

import app.gustave.connector.backend.authentication.domain.BackendAuthenticationToken;

import java.util.Optional;

public interface BackendAuthenticationTokenRepository {

  Optional<BackendAuthenticationToken> get();

  void save(BackendAuthenticationToken backendAuthenticationToken);

  void clear();
}
