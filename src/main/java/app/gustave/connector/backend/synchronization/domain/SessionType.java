/*
 * Lists the two kinds of session: patient and note.
 */
package app.gustave.connector.backend.synchronization.domain;

public enum SessionType {
    PATIENT, NOTE
}
