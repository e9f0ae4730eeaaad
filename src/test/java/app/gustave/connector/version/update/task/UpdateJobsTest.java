/*
 * Runs the connector through Spring Boot with automatic update on, backend.base-url pointed at a
 * BackendStandIn, and the operating-system detector forced to report macOS. The three tests run in
 * @Order and build on one another. The first accepts the update proposed at start-up, the second
 * starts a check from the tray and declines it, and the third shows the up-to-date notification
 * directly. The second test finds exactly one open record only because the first test left it.
 */
package app.gustave.connector.version.update.task;

import static app.gustave.connector.Desktop.await;
import static app.gustave.connector.Desktop.awaitButton;
import static app.gustave.connector.Desktop.awaitRecord;
import static app.gustave.connector.Desktop.awaitTrayEntry;
import static app.gustave.connector.Desktop.click;
import static app.gustave.connector.Desktop.components;
import static app.gustave.connector.Desktop.records;
import static org.assertj.core.api.Assertions.assertThat;

import app.gustave.connector.BackendStandIn;
import app.gustave.connector.ConnectorServer;
import app.gustave.connector.Desktop;
import app.gustave.connector.system.OperatingSystemDetector;
import app.gustave.connector.systemtray.SystemTrayEnvironmentInitializer;
import app.gustave.connector.version.available.domain.ConnectorVersion;
import app.gustave.connector.version.update.downloader.UpdateInstallFilePathComputer;
import app.gustave.connector.version.update.notification.AvailableUpdateNotifier;

import dorkbox.systemTray.MenuItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The update check against the backend stand-in, on the desktop that .ci/run starts, as if on
 * macOS (the code updates only Windows and macOS): macOS's `open` is the stand-in of stubs/, which
 * records what it was asked to open.
 */
@SpringBootTest(classes = {ConnectorServer.class, UpdateJobsTest.MacOsConfiguration.class}, properties = {
        "spring.datasource.url=jdbc:h2:mem:update",
        "system-tray.enabled=true",
        "automatic-update=true"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateJobsTest {

    // Static, so that it exists before Spring resolves the dynamic properties, which read its base
    // URL.
    private static final BackendStandIn BACKEND;

    static {
        try {
            Files.deleteIfExists(Desktop.RECORD_FILE);
            BACKEND = new BackendStandIn(Path.of("target/update-jobs-test/received"), 3600);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        SystemTrayEnvironmentInitializer.initialize();
    }

    @TestConfiguration
    static class MacOsConfiguration {
        @Bean
        @Primary
        OperatingSystemDetector macOsDetector() {
            return new OperatingSystemDetector() {
                @Override
                public boolean isMacOs() {
                    return true;
                }
            };
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // The method reference is a supplier, so the URL is read when the property is resolved.
        registry.add("backend.base-url", BACKEND::baseUrl);
    }

    @AfterAll
    static void stopBackend() {
        // Runs once after the last test of the class; @AfterAll needs a static method under the
        // default per-method test lifecycle.
        BACKEND.close();
    }

    @Autowired
    private UpdateInstallFilePathComputer installFilePathComputer;

    @Autowired
    private AvailableUpdateNotifier availableUpdateNotifier;

    @Test
    @Order(1)
    void updateFoundAtStartIsDownloadedProposedAndLaunchedWhenAccepted() throws Exception {
        // Asks the context's own path computer for version 1.1.0, so the test expects the
        // installer at the path the connector itself computes.
        Path installFile = installFilePathComputer.computeInstallFilePath(new ConnectorVersion("1.1.0", ""));

        click(awaitButton("Installer maintenant"));

        awaitRecord("open " + installFile.toAbsolutePath());
        // Checks the downloaded content, not only that an open command named the file.
        assertThat(installFile).content().startsWith("STAND-IN installer");
    }

    @Test
    @Order(2)
    void trayCheckShowsCheckingThenOffersTheUpdateWhenDeclined() throws Exception {
        MenuItem checkButton = awaitTrayEntry(MenuItem.class, "Rechercher une mise à jour");

        // Runs the callback on another thread, so this thread can inspect the tray item and answer
        // the dialog while the check is under way. get() then waits for the callback and rethrows
        // any failure.
        CompletableFuture<Void> check = CompletableFuture.runAsync(() -> checkButton.getCallback().actionPerformed(null));
        AbstractButton later = awaitButton("Plus tard");
        // While the dialog is open, the item shows the checking label and is disabled.
        assertThat(checkButton.getText()).isEqualTo("Recherche d'une mise à jour…");
        assertThat(checkButton.getEnabled()).isFalse();
        click(later);
        check.get();

        assertThat(awaitTrayEntry(MenuItem.class, "Installer la version 1.1.0")).isNotNull();
        assertThat(checkButton.getEnabled()).isTrue();
        // There is one open record in all, the one from the first test, since declining launches
        // nothing.
        assertThat(records()).filteredOn(record -> record.startsWith("open ")).hasSize(1);
    }

    @Test
    @Order(3)
    void upToDateNotificationIsShown() throws Exception {
        // Called directly on the bean rather than through an update check.
        availableUpdateNotifier.displayNoAvailableUpdateNotification();

        await(() -> components(JTextComponent.class).anyMatch(text -> text.getText().equals("Le connecteur est à jour.")));
        assertThat(components(JTextComponent.class)).anyMatch(text -> text.getText().equals("Le connecteur est à jour."));
    }
}
