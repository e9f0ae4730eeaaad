/*
 * Holds the URL constant for the office endpoint; the class cannot be instantiated.
 */
package app.gustave.connector.server.controller.office;

public class OfficePaths {

  public static final String OFFICE_PATH = "/api/office";

  private OfficePaths() {}
}
