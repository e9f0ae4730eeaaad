/*
 * Shows notifications through one static SimpleManager shared by all instances, which places them
 * in the southeast corner. Each call adds the notification to it for the given duration.
 */
package app.gustave.connector.version.update.notification;

import com.notification.Notification;
import com.notification.NotificationFactory;
import com.notification.NotificationManager;
import com.notification.manager.SimpleManager;
import com.utils.Time;

class PlatformNotificationHandler implements NotificationHandler {

    private static final NotificationManager NOTIFICATION_MANAGER = new SimpleManager(NotificationFactory.Location.SOUTHEAST);

    @Override
    public void displayNotification(final Notification notification, final Time time) {
        NOTIFICATION_MANAGER.addNotification(notification, time);
    }
}
