/*
 * Sets up STOMP messaging over WebSocket. Clients connect at the events endpoint and subscribe to
 * the synchronization start and end destinations, which an in-memory simple broker relays.
 * WebSocketEventSender publishes to the same EventPaths constants, so a new event destination must
 * also be registered here as a broker prefix, or its messages reach no subscriber.
 */
package app.gustave.connector.server.controller.event;

import static app.gustave.connector.server.controller.event.EventPaths.EVENTS_API_PATH;
import static app.gustave.connector.server.controller.event.EventPaths.SYNCHRONIZATION_END_EVENT_PATH;
import static app.gustave.connector.server.controller.event.EventPaths.SYNCHRONIZATION_START_EVENT_PATH;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfiguration implements WebSocketMessageBrokerConfigurer {

  @Override
  public void registerStompEndpoints(StompEndpointRegistry registry) {
    registry.addEndpoint(EVENTS_API_PATH);
  }

  @Override
  public void configureMessageBroker(MessageBrokerRegistry registry) {
    // The arguments are destination prefixes, so the simple broker handles any destination that
    // starts with one of them.
    registry.enableSimpleBroker(SYNCHRONIZATION_START_EVENT_PATH, SYNCHRONIZATION_END_EVENT_PATH);
  }

}
