/*
 * Two-state outcome for one configuration part, with no unknown state.
 */
package app.gustave.connector.configuration.domain;

public enum ConfigurationItemStatus {
    VALID, INVALID
}
