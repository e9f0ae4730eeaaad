/*
 * Pairs the authentication and software outcomes; isValid is true only when both are VALID, so one
 * INVALID part makes the whole invalid.
 */
package app.gustave.connector.configuration.domain;

import lombok.Data;

@Data
public class ConfigurationStatus {
    private final ConfigurationItemStatus backendAuthentication;
    private final ConfigurationItemStatus software;

    public boolean isValid() {
        return backendAuthentication == ConfigurationItemStatus.VALID && software == ConfigurationItemStatus.VALID;
    }
}
