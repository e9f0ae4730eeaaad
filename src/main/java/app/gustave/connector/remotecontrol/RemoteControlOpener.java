/*
 * Launches an external remote control program in the background, choosing the command from
 * configuration and the detected operating system. isAvailable and computeCommand apply the same
 * precedence: a configured tool path wins on any system, and otherwise an application name is
 * usable only on macOS. open checks availability before building the command and hands the command
 * to the executor.
 */
package app.gustave.connector.remotecontrol;

import app.gustave.connector.system.OperatingSystemDetector;
import app.gustave.connector.system.OperatingSystemExecutor;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RemoteControlOpener {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteControlOpener.class);

    private final RemoteControlConfiguration remoteControlConfiguration;
    private final OperatingSystemExecutor operatingSystemExecutor;
    private final OperatingSystemDetector operatingSystemDetector;

    public RemoteControlOpener(RemoteControlConfiguration remoteControlConfiguration,
                               OperatingSystemExecutor operatingSystemExecutor,
                               OperatingSystemDetector operatingSystemDetector) {
        this.remoteControlConfiguration = remoteControlConfiguration;
        this.operatingSystemExecutor = operatingSystemExecutor;
        this.operatingSystemDetector = operatingSystemDetector;
    }

    /**
     * Because && binds tighter than ||, the macOS check guards only the application name; a tool
     * path alone is enough on any system.
     */
    public boolean isAvailable() {
        return remoteControlConfiguration.getRemoteControlToolPath().isPresent()
               ||
               operatingSystemDetector.isMacOs() && remoteControlConfiguration.getRemoteControlApplicationName().isPresent();
    }

    public void open() {
        try {
            // The IllegalStateException is not caught here, so it reaches the caller; only an
            // IOException from the launch is logged and swallowed.
            if (!isAvailable()) {
                throw new IllegalStateException("Remote control not available");
            }
            operatingSystemExecutor.executeInBackground(computeCommand());
        } catch (IOException e) {
            LOGGER.error("Unable to open remote control", e);
        }
    }

    private ImmutableList<String> computeCommand() {

        Optional<Path> optionalRemoteControlToolPath = remoteControlConfiguration.getRemoteControlToolPath();
        if (optionalRemoteControlToolPath.isPresent()) {
            Path remoteControlToolPath = optionalRemoteControlToolPath.orElseThrow();
            String remoteControlToolAbsolutePath = remoteControlToolPath.toAbsolutePath().toString();
            // A relative path is first made absolute against the working directory. On Windows, a
            // tool at C:\tools\rc.exe becomes the command [explorer, C:\tools\rc.exe]; elsewhere,
            // the path alone is executed.
            if (operatingSystemDetector.isWindows()) {
                return ImmutableList.of(
                        "explorer",
                        remoteControlToolAbsolutePath
                );
            }
            return ImmutableList.of(remoteControlToolAbsolutePath);
        }

        Optional<String> optionalRemoteControlApplicationName = remoteControlConfiguration.getRemoteControlApplicationName();
        // The macOS fallback: an application name of MyRemote yields [open, -a, MyRemote], so the
        // system locates the application by name.
        if (operatingSystemDetector.isMacOs() && optionalRemoteControlApplicationName.isPresent()) {
            String applicationName = optionalRemoteControlApplicationName.orElseThrow();
            return ImmutableList.of(
                    "open",
                    "-a",
                    applicationName
            );
        }

        throw new IllegalStateException("Unable to compute command");
    }

}
