/*
 * Request body for the software choice; the name must not be blank.
 */
package app.gustave.connector.server.controller.configuration;

import jakarta.validation.constraints.NotBlank;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class WsSoftwareConfiguration {

  @NotBlank
  String name;

}
