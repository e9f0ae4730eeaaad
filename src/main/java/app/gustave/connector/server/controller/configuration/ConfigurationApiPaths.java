/*
 * Holds the URL constants for the configuration endpoints. The check and software paths are built
 * by appending to one shared prefix, and the private constructor blocks instantiation.
 */
package app.gustave.connector.server.controller.configuration;

public class ConfigurationApiPaths {

  private static final String CONFIGURATION_PATH = "/api/configuration";

  public static final String CONFIGURATION_CHECK_PATH = CONFIGURATION_PATH + "/check";
  public static final String SOFTWARE_CONFIGURATION_PATH = CONFIGURATION_PATH + "/software";

  /**
   * Lies outside the /api/configuration prefix, unlike the two constants above.
   */
  public static final String SOFTWARE_PATH = "/api/availableSoftware";

  private ConfigurationApiPaths() {}
}
