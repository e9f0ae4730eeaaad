/*
 * Embedded error columns of a synchronization row, copied field by field to and from the domain
 * SynchronizationError.
 */
package app.gustave.connector.database.synchronization;

import app.gustave.connector.synchronization.history.domain.SynchronizationError;

import lombok.Data;

@Data
class JdbcSynchronizationError {

    private final String errorMessage;
    private final String fullErrorMessage;

    SynchronizationError toSynchronizationError() {
        return new SynchronizationError(this.errorMessage, this.fullErrorMessage);
    }

    static JdbcSynchronizationError build(final SynchronizationError synchronizationError) {
        return new JdbcSynchronizationError(
                synchronizationError.getErrorMessage(), synchronizationError.getFullErrorMessage());
    }
}
