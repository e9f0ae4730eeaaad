/*
 * Spring binds properties under the remote-control prefix into these mutable fields. The class
 * then converts them into an immutable RemoteControlConfiguration, with unset values wrapped as
 * empty Optionals.
 */
package app.gustave.connector.remotecontrol;

import java.nio.file.Path;
import java.util.Optional;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@ConfigurationProperties(prefix = "remote-control")
@Component
public class MutableRemoteControlConfiguration {

    private Path remoteControlToolPath;
    private String remoteControlApplicationName;

    /**
     * Properties that were never set stay null, so ofNullable turns them into Optional.empty().
     */
    public RemoteControlConfiguration toRemoteControlConfiguration() {
        return new RemoteControlConfiguration(
                Optional.ofNullable(remoteControlToolPath),
                Optional.ofNullable(remoteControlApplicationName)
        );
    }

}
