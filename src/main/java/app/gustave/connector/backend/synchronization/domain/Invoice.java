package app.gustave.connector.backend.synchronization.domain;

import java.time.Instant;
import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * An invoice line of a session; the payment is empty while it is unpaid.
 */
@Value
@NonFinal
public class Invoice {

    String id;
    /**
     * Links the invoice to its session by id, not by object reference.
     */
    String sessionId;
    ActionType type;
    Price price;
    Optional<InvoicePayment> payment;
    Instant creationInstant;
}
