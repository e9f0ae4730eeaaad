/*
 * Immutable value holding a treatment identifier, the session's number within that treatment, and
 * whether it takes place at home.
 */
package app.gustave.connector.backend.synchronization.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor
@Builder(toBuilder = true)
public class PatientSession {

  String treatmentId;
  int treatmentSessionNumber;
  boolean atHome;
}
