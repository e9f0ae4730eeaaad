/*
 * Names the STOMP endpoint and the broker destinations used for synchronization events.
 */
package app.gustave.connector.server.controller.event;

public class EventPaths {

  public static final String EVENTS_API_PATH = "/api/events";

  /**
   * These are broker destinations, not HTTP routes. Clients subscribe to them after connecting to
   * the events endpoint.
   */
  public static final String SYNCHRONIZATION_START_EVENT_PATH = "/synchronization/start";
  public static final String SYNCHRONIZATION_END_EVENT_PATH = "/synchronization/end";

}
