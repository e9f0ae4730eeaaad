/*
 * Defines the property expression that gates the tray beans and exposes the immutable
 * SystemTrayConfiguration bean, which only exists when system-tray.enabled evaluates to true.
 */
package app.gustave.connector.systemtray;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnExpression(SystemTrayModuleConfiguration.SYSTEM_TRAY_ENABLED_EXPRESSION)
public class SystemTrayModuleConfiguration {

    static final String SYSTEM_TRAY_ENABLED_EXPRESSION = "${system-tray.enabled}";

    @Bean
    public SystemTrayConfiguration systemTrayConfiguration(MutableSystemTrayConfiguration mutableSystemTrayConfiguration) {
        return mutableSystemTrayConfiguration.toSystemTrayConfiguration();
    }

}
