/*
 * Registers one of two NotificationHandler beans depending on the automatic-update property. The
 * platform handler is created when the property evaluates true and the no-op handler when it is
 * false, since the two conditions are complementary.
 */
package app.gustave.connector.version.update.notification;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class NotificationHandlerConfiguration {

    @Bean
    @ConditionalOnExpression("${automatic-update}")
    public NotificationHandler notificationHandler() {
        return new PlatformNotificationHandler();
    }

    @Bean
    @ConditionalOnExpression("!${automatic-update}")
    public NotificationHandler inactiveNotificationHandler() {
        return new DoNothingNotificationHandler();
    }
}
