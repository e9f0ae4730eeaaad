/*
 * Bridges Spring application events to WebSocket subscribers. Each synchronization start or stop
 * event published in the context triggers a message to the matching broker destination. The
 * message body is an empty map, so subscribers learn only that the event happened.
 */
package app.gustave.connector.server.controller.event;

import static app.gustave.connector.server.controller.event.EventPaths.SYNCHRONIZATION_END_EVENT_PATH;
import static app.gustave.connector.server.controller.event.EventPaths.SYNCHRONIZATION_START_EVENT_PATH;

import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStartEvent;
import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStopEvent;

import com.google.common.collect.ImmutableMap;

import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

@Component
public class WebSocketEventSender {

  private final SimpMessagingTemplate simpMessagingTemplate;

  public WebSocketEventSender(SimpMessagingTemplate simpMessagingTemplate) {
    this.simpMessagingTemplate = simpMessagingTemplate;
  }

  /**
   * The parameter type alone decides which events arrive here; the event's content is not read.
   */
  @EventListener
  public void sendSynchronizationStartEvent(SynchronizationStartEvent synchronizationStartEvent) {
    // The cast to Object passes the map as the message payload, so an empty map becomes the body
    // of the notification.
    this.simpMessagingTemplate.convertAndSend(SYNCHRONIZATION_START_EVENT_PATH, (Object) ImmutableMap.of());
  }

  @EventListener
  public void sendSynchronizationEndEvent(SynchronizationStopEvent synchronizationStopEvent) {
    // A stop event goes to the end destination, pairing with the start message sent above.
    this.simpMessagingTemplate.convertAndSend(SYNCHRONIZATION_END_EVENT_PATH, (Object) ImmutableMap.of());
  }

}
