/*
 * Holds the URL constants for the synchronization endpoints; the class cannot be instantiated.
 */
package app.gustave.connector.server.controller.synchronization;

public class SynchronizationPaths {

  public static final String SYNCHRONIZE_PATH = "/api/synchronize";
  public static final String NEXT_SYNCHRONIZATION_PATH = "/api/nextSynchronization";
  public static final String SYNCHRONIZATIONS_HISTORY_PATH = "/api/synchronizations";
  /**
   * Expands to /api/synchronizations/{id}, and the {id} segment binds to the UUID path variable of
   * the single-synchronization handler.
   */
  public static final String SYNCHRONIZATION_PATH = SYNCHRONIZATIONS_HISTORY_PATH + "/{id}";
  public static final String SYNCHRONIZATION_ENGINE_STATE_PATH = "/api/synchronizationEngine/state";

  private SynchronizationPaths() {}
}
