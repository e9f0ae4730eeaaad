/*
 * Abstraction over showing a notification for a given duration.
 */
package app.gustave.connector.version.update.notification;

import com.notification.Notification;
import com.utils.Time;

interface NotificationHandler {

    void displayNotification(Notification notification, Time duration);
}
