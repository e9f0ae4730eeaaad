/*
 * Binds the system-tray.enabled property, true when unset, and converts it into the immutable
 * SystemTrayConfiguration used by the tray beans.
 */
package app.gustave.connector.systemtray;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Component
@ConfigurationProperties("system-tray")
@Validated
@Data
public class MutableSystemTrayConfiguration {

    private boolean enabled = true;

    SystemTrayConfiguration toSystemTrayConfiguration() {
        return new SystemTrayConfiguration(enabled);
    }
}
