/*
 * Starts the whole connector through Spring Boot with the system tray enabled and an in-memory H2
 * database. It then drives the tray through its menu callbacks and through published
 * synchronization events. Both tests run in the same application context and read the same record
 * file, which the static block empties first.
 */
package app.gustave.connector.systemtray;

import static app.gustave.connector.Desktop.awaitRecord;
import static app.gustave.connector.Desktop.awaitTrayEntry;
import static app.gustave.connector.Desktop.records;
import static org.assertj.core.api.Assertions.assertThat;

import app.gustave.connector.ConnectorServer;
import app.gustave.connector.Desktop;
import app.gustave.connector.synchronization.history.domain.SynchronizationStatus;
import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStartEvent;
import app.gustave.connector.synchronization.synchronizer.event.SynchronizationStopEvent;

import dorkbox.systemTray.MenuItem;
import dorkbox.systemTray.Status;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationEventPublisher;

/**
 * The tray on the desktop that .ci/run starts, with the browser and the remote-control tool of
 * stubs/, which record their calls.
 */
@SpringBootTest(classes = ConnectorServer.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:tray",
        "system-tray.enabled=true",
        "automatic-update=false",
        "remote-control.remote-control-tool-path=stubs/remote-control-tool"})
class TrayJobsTest {

    static {
        // A static block runs once, when the class is loaded and before Spring starts the context,
        // so records left by earlier runs are not counted.
        try {
            Files.deleteIfExists(Desktop.RECORD_FILE);
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so the error is wrapped; the
            // class then fails to load and every test in it fails.
            throw new ExceptionInInitializerError(e);
        }
        SystemTrayEnvironmentInitializer.initialize();
    }

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Autowired
    private ConnectorConfigurationStarter connectorConfigurationStarter;

    /**
     * On Linux the browser is reached through the tray library's GTK, so the page opens once the
     * tray is up: the start-up opening is run again here, the configuration being still invalid.
     */
    @Test
    void menuAndStartOpenThePageAndTheMenuTheRemoteControlTool() throws Exception {
        assertThat(awaitTrayEntry(Status.class, "Version 1.0.0")).isNotNull();
        connectorConfigurationStarter.run();
        awaitRecord("xdg-open http://localhost:8765/");
        // Takes a baseline count rather than checking for presence, since start-up may already
        // have recorded the same opening more than once.
        long pageOpenings = pageOpenings();

        // The callback is invoked directly with a null ActionEvent instead of a real click.
        awaitTrayEntry(MenuItem.class, "Ouvrir").getCallback().actionPerformed(null);
        awaitTrayEntry(MenuItem.class, "Assistance à distance").getCallback().actionPerformed(null);

        awaitRecord("remote-control-tool ");
        Desktop.await(() -> pageOpenings() > pageOpenings);
        // Exactly one more opening than the baseline, so the menu opened the page once and not
        // twice.
        assertThat(pageOpenings()).isEqualTo(pageOpenings + 1);
    }

    private static long pageOpenings() throws Exception {
        // Counts only exact matches of the page-opening line among all records.
        return records().stream().filter("xdg-open http://localhost:8765/"::equals).count();
    }

    @Test
    void statusFollowsSynchronizations() throws Exception {
        awaitTrayEntry(Status.class, "Version 1.0.0");

        // Each step waits for its label before the next event is published, so the three statuses
        // are checked in this order.
        eventPublisher.publishEvent(new SynchronizationStartEvent());
        assertThat(awaitTrayEntry(Status.class, "Synchronisation en cours…")).isNotNull();
        eventPublisher.publishEvent(new SynchronizationStopEvent(SynchronizationStatus.SUCCESS));
        assertThat(awaitTrayEntry(Status.class, "Dernière synchronisation réussie")).isNotNull();
        eventPublisher.publishEvent(new SynchronizationStopEvent(SynchronizationStatus.FAILURE));
        assertThat(awaitTrayEntry(Status.class, "Échec de la dernière synchronisation")).isNotNull();
    }
}
