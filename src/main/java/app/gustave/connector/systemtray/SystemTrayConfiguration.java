/*
 * Immutable holder of whether the system tray is enabled.
 */
package app.gustave.connector.systemtray;

import lombok.Data;

@Data
public class SystemTrayConfiguration {

    private final boolean enabled;

}
