/*
 * Immutable pair of a session type and its coefficient.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
class SessionDefinition {
    String type;
    double coefficient;
}
