/*
 * Names the stage a SynchronizationReportError is attached to.
 */
package app.gustave.connector.backend.synchronization.domain;

public enum SynchronizationStage {
    INITIALIZATION, EXTRACTION, PUSH
}
