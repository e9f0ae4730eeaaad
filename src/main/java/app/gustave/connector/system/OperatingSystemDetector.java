/*
 * Answers whether the JVM runs on Windows or macOS by a case-insensitive substring match on the
 * os.name property.
 */
package app.gustave.connector.system;

import org.springframework.stereotype.Service;

@Service
public class OperatingSystemDetector {

  public boolean isWindows() {
    return osNameContains("windows");
  }

  public boolean isMacOs() {
    return osNameContains("mac");
  }

  private boolean osNameContains(String value) {
    return System.getProperty("os.name").toLowerCase().contains(value);
  }

}
