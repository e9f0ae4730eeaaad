/*
 * Immutable pair of a physiotherapist UUID and an optional license identifier, as built by
 * Physiotherapist.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.util.Optional;
import java.util.UUID;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class PhysiotherapistIdentifier {

  UUID id;
  Optional<String> licenseIdentifier;
}
