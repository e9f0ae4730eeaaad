/*
 * Handler that discards every notification; its empty method body means nothing is ever shown.
 */
package app.gustave.connector.version.update.notification;

import com.notification.Notification;
import com.utils.Time;

class DoNothingNotificationHandler implements NotificationHandler {

    @Override
    public void displayNotification(final Notification notification, final Time time) {
    }
}
