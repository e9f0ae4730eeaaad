/*
 * Read-only holder for the backend base URL; Lombok generates its constructor and accessors.
 */
package app.gustave.connector.backend.configuration.domain;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class BackendConfiguration {

  private final String baseUrl;
}
