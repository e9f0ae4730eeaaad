/*
 * Enumerates the three gender values: male, female and other.
 */
package app.gustave.connector.backend.synchronization.domain;

public enum Gender {
    MALE,
    FEMALE,
    OTHER
}
