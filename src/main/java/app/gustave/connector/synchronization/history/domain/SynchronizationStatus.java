/*
 * The two outcomes a synchronization can end with: success or failure.
 */
package app.gustave.connector.synchronization.history.domain;

public enum SynchronizationStatus {
    SUCCESS,
    FAILURE
}
