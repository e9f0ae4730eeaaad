/*
 * Immutable invoice payment value holding a single Instant and nothing else.
 */
package app.gustave.connector.backend.synchronization.domain;

import java.time.Instant;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class InvoicePayment {

    Instant instant;
}
