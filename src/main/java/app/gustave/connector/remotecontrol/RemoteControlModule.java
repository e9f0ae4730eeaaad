/*
 * Exposes the immutable remote control configuration as a Spring bean, built from the bound
 * mutable properties, so consumers depend only on the immutable form.
 */
package app.gustave.connector.remotecontrol;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RemoteControlModule {

    @Bean
    public RemoteControlConfiguration remoteControlConfiguration(MutableRemoteControlConfiguration mutableRemoteControlConfiguration) {
        return mutableRemoteControlConfiguration.toRemoteControlConfiguration();
    }

}
