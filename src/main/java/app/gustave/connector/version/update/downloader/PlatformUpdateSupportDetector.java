/*
 * Reports whether connector updates can run here: true only on Windows or macOS, the two systems
 * for which an install file extension and a launch command are defined.
 */
package app.gustave.connector.version.update.downloader;

import app.gustave.connector.system.OperatingSystemDetector;

import org.springframework.stereotype.Service;

@Service
public class PlatformUpdateSupportDetector {

    private final OperatingSystemDetector operatingSystemDetector;

    public PlatformUpdateSupportDetector(final OperatingSystemDetector operatingSystemDetector) {
        this.operatingSystemDetector = operatingSystemDetector;
    }

    public boolean isConnectorUpdateSupported() {
        return this.operatingSystemDetector.isWindows() || this.operatingSystemDetector.isMacOs();
    }
}
