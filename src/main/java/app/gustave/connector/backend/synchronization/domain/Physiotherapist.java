/*
 * Immutable physiotherapist record whose license identifier and activity start date may be absent.
 * It can be reduced to a PhysiotherapistIdentifier that keeps only the id and the license.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Physiotherapist {

  UUID id;
  String firstName;
  String lastName;
  Optional<String> physiotherapistLicenseIdentifier;
  Optional<LocalDate> activityStartDate;

  // region service

  public PhysiotherapistIdentifier toPhysiotherapistIdentifier() {
    // The Optional is passed through as is, so a missing license stays empty in the identifier.
    return new PhysiotherapistIdentifier(id, physiotherapistLicenseIdentifier);
  }

  // endregion service

}
