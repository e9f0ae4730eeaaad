/*
 * Final outcome of a run, held in SynchronizationReport.status.
 */
package app.gustave.connector.backend.synchronization.domain;

public enum SynchronizationStatus {
    SUCCESS, FAILURE
}
