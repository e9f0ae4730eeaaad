/*
 * Builds translated update notifications and hands them to an injected NotificationHandler for
 * display. Each public method obtains a translator for "update-notification", fills a notification
 * from the shared themed factory, and passes it on with a display duration. The update prompt
 * stays up with no time limit and blocks the caller until answered. The up-to-date message lasts
 * five seconds and returns at once.
 */
package app.gustave.connector.version.update.notification;

import app.gustave.common.translation.Translator;
import app.gustave.common.translation.TranslatorBuilder;

import com.notification.NotificationFactory;
import com.notification.types.AcceptNotification;
import com.notification.types.TextNotification;
import com.theme.ThemePackagePresets;
import com.utils.Time;

import org.springframework.stereotype.Service;

@Service
public class AvailableUpdateNotifier {

    /**
     * Static, so every instance builds notifications from the same factory and theme preset.
     */
    private static final NotificationFactory NOTIFICATION_FACTORY = new NotificationFactory(ThemePackagePresets.cleanLight());

    private final TranslatorBuilder translatorBuilder;
    private final NotificationHandler notificationHandler;

    public AvailableUpdateNotifier(final TranslatorBuilder translatorBuilder, final NotificationHandler notificationHandler) {
        this.translatorBuilder = translatorBuilder;
        this.notificationHandler = notificationHandler;
    }

    public boolean displayAvailableUpdateNotification() {
        final Translator translator = buildTranslator();
        final AcceptNotification notification = NOTIFICATION_FACTORY.buildAcceptNotification(
                translator.translate("updateNotification.title"),
                translator.translate("updateNotification.description")
        );

        notification.setAcceptText(translator.translate("updateNotification.now"));
        notification.setDeclineText(translator.translate("updateNotification.later"));
        notificationHandler.displayNotification(notification, Time.infinite());

        // Blocks the calling thread until the user picks accept or decline, then returns the
        // boolean that reply yields.
        return notification.blockUntilReply();
    }

    public void displayNoAvailableUpdateNotification() {
        final Translator translator = buildTranslator();

        final TextNotification notification = NOTIFICATION_FACTORY.buildTextNotification(
                translator.translate("updateNotification.noUpdateAvailableTitle"),
                translator.translate("updateNotification.upToDate")
        );

        // Shown for five seconds with no reply wanted, so this returns without waiting.
        this.notificationHandler.displayNotification(notification, Time.seconds(5.0));
    }

    private Translator buildTranslator() {
        return translatorBuilder.buildTranslator("update-notification");
    }
}
