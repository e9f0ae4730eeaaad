/*
 * Holds a short and a full error message; Lombok generates constructor, getters and equality.
 */
package app.gustave.connector.synchronization.history.domain;

import lombok.Data;

@Data
public class SynchronizationError {
    private final String errorMessage;
    private final String fullErrorMessage;
}
