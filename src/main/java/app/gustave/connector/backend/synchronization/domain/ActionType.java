/*
 * Enumerates the three action kinds: checkup, treatment and travel.
 */
package app.gustave.connector.backend.synchronization.domain;

public enum ActionType {
    CHECKUP,
    TREATMENT,
    TRAVEL
}
