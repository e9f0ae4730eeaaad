/*
 * Starts the connector on a random port, over an H2 file in the older 2.1 format that the static
 * initializer writes before the context exists. The backend URL points at a free port where
 * nothing listens. The tests with @Order run first: JUnit places methods without the annotation
 * after them. So test 1 sees no sign-in and no software, and test 2 synchronizes before any
 * software is chosen. The unordered tests then choose a software, read the schedule, check the
 * migrated history and run the migrator directly with a failing driver.
 */
package app.gustave.connector.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import app.gustave.connector.BackendStandIn;
import app.gustave.connector.ConnectorServer;
import app.gustave.connector.database.h2.migration.H2DatabaseMigrator;
import app.gustave.connector.database.h2.migration.H2DriversRegistry;
import app.gustave.connector.database.h2.migration.H2Version;
import app.gustave.connector.oauth2.client.CustomOAuth2AuthorizedClientService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.messaging.converter.JacksonJsonMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The started connector, on an H2 file that an older connector wrote with H2 2.1, and with no
 * backend listening.
 */
@SpringBootTest(classes = ConnectorServer.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:file:./target/connector-api-test/connector",
        "synchronization.debug-output-file-path=./target/connector-api-test/debug.json",
        "system-tray.enabled=false",
        "automatic-update=false"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectorApiTest {

    // A fixed id lets the tests find the migrated row, both by id and second in the history.
    private static final String LEGACY_SYNCHRONIZATION_ID = "6f1c1f64-2d7e-4c3c-9a51-3f0f2b8e0c11";

    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final JsonMapper jsonMapper = JsonMapper.builder().build();

    @LocalServerPort
    private int port;

    @Autowired
    private CustomOAuth2AuthorizedClientService authorizedClientService;

    @Autowired
    private ClientRegistrationRepository clientRegistrationRepository;

    /**
     * The database must exist before the application starts, since the migration runs while its
     * environment is prepared.
     */
    static {
        // The context's migration reads this file while it starts, so it has to be written here
        // rather than in a test method.
        try {
            Path directory = Path.of("target/connector-api-test");
            // Removing earlier runs' files ensures the migration starts from the 2.1 file again.
            FileSystemUtils.deleteRecursively(directory);
            Files.createDirectories(directory);
            writeLegacyDatabase(directory.resolve("connector").toAbsolutePath());
            // This file shares the database name's prefix; a test checks that the migration leaves
            // its content untouched.
            Files.writeString(directory.resolve("connector2.mv.db"), "another database");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // A port just found free, so every call to the backend fails to connect.
        registry.add("backend.base-url", () -> "http://localhost:" + BackendStandIn.unusedPort());
    }

    private static void writeLegacyDatabase(Path databasePath) throws Exception {
        try (var h2Drivers = H2DriversRegistry.getH2Drivers()) {
            Properties properties = new Properties();
            properties.put("user", "sa");
            // The 2.1 driver writes the file in the old format, as user "sa" with no password.
            try (Connection connection = h2Drivers.v21Driver().connect("jdbc:h2:file:" + databasePath, properties)) {
                connection.createStatement().execute("CREATE TABLE SYNCHRONIZATIONS (ID UUID PRIMARY KEY, "
                        + "START_INSTANT TIMESTAMP WITH TIME ZONE NOT NULL, END_INSTANT TIMESTAMP WITH TIME ZONE NOT NULL, "
                        + "STATUS INT NOT NULL, ERROR_MESSAGE CHARACTER LARGE OBJECT, FULL_ERROR_MESSAGE CHARACTER LARGE OBJECT)");
                // Status 0 with empty error columns; the migration test expects this row to be
                // served as SUCCESS.
                var insert = connection.prepareStatement("INSERT INTO SYNCHRONIZATIONS VALUES (?, ?, ?, 0, NULL, NULL)");
                insert.setObject(1, java.util.UUID.fromString(LEGACY_SYNCHRONIZATION_ID));
                // It started a day ago, which is earlier than any synchronization of this run.
                insert.setObject(2, java.time.OffsetDateTime.now().minusDays(1));
                insert.setObject(3, java.time.OffsetDateTime.now().minusDays(1).plusMinutes(1));
                insert.execute();
            }
        }
    }

    private HttpResponse<String> send(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .build();
        return httpClient.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private JsonNode get(String path) throws Exception {
        HttpResponse<String> response = send("GET", path, null);
        // The status is checked before parsing, so an error page fails here and shows its status.
        assertThat(response.statusCode()).isEqualTo(200);
        return jsonMapper.readTree(response.body());
    }

    @Test
    @Order(1)
    void freshConfigurationIsInvalid() throws Exception {
        // A whole-string comparison, so the fields must appear in exactly this order.
        assertThat(get("/api/configuration/check").toString()).isEqualTo("{\"backendAuthentication\":\"INVALID\",\"software\":\"INVALID\"}");
    }

    @Test
    void onlyListedSoftwareCanBeChosen() throws Exception {
        // findValuesAsString collects every "id" value of the list.
        assertThat(get("/api/availableSoftware").findValuesAsString("id")).contains("KINE4000");
        assertThat(send("PUT", "/api/configuration/software", "{\"name\":\"UNKNOWN\"}").statusCode()).isEqualTo(400);
        // A blank name is refused like an unknown one.
        assertThat(send("PUT", "/api/configuration/software", "{\"name\":\" \"}").statusCode()).isEqualTo(400);
        assertThat(send("PUT", "/api/configuration/software", "{\"name\":\"KINE4000\"}").statusCode()).isEqualTo(204);
        assertThat(get("/api/configuration/check").get("software").asString()).isEqualTo("VALID");
    }

    @Test
    void nextSynchronizationFollowsTheSchedule() throws Exception {
        // Example: at 10:20 local time, the next run must be 11:00. It must fall within the coming
        // hour, with one second of margin, and on minute zero.
        Instant next = Instant.parse(get("/api/nextSynchronization").get("nextSynchronizationInstant").asString());

        assertThat(next).isAfter(Instant.now()).isBefore(Instant.now().plus(1, ChronoUnit.HOURS).plusSeconds(1));
        assertThat(next.atZone(java.time.ZoneId.systemDefault()).getMinute()).isZero();
    }

    @Test
    void legacyDatabaseIsMigratedAtStartAndItsHistoryServed() throws Exception {
        assertThat(get("/api/synchronizations/" + LEGACY_SYNCHRONIZATION_ID).get("status").asString()).isEqualTo("SUCCESS");
        // A random id matches no stored synchronization, which gives a 404.
        assertThat(send("GET", "/api/synchronizations/" + java.util.UUID.randomUUID(), null).statusCode()).isEqualTo(404);
        assertThat(Path.of("target/connector-api-test/connector2.mv.db")).hasContent("another database");
    }

    @Test
    void aFailedImportKeepsTheDumpAndNamesIt(@TempDir Path directory) throws Exception {
        Path databasePath = directory.resolve("history");
        try (var h2Drivers = H2DriversRegistry.getH2Drivers()) {
            writeLegacyDatabase(databasePath);
            // The mocked driver throws SQLException on every connect.
            Driver refusingDriver = mock(Driver.class);
            when(refusingDriver.connect(any(), any())).thenThrow(new SQLException("No space left on device"));
            // The spy keeps the real drivers except the current one, which is replaced by the
            // refusing driver.
            H2DriversRegistry.H2Drivers failingImportDrivers = spy(h2Drivers);
            doReturn(refusingDriver).when(failingImportDrivers).currentDriver();

            // The message is expected to end with the path of the kept dump after its last space,
            // and that file must still hold the legacy row's id.
            assertThatThrownBy(() -> new H2DatabaseMigrator(failingImportDrivers).migrateH2DatabaseToCurrent(databasePath, H2Version.V21))
                    .isInstanceOfSatisfying(IOException.class, e -> assertThat(Path.of(e.getMessage().substring(e.getMessage().lastIndexOf(' ') + 1)))
                            .content().contains(LEGACY_SYNCHRONIZATION_ID));
        }
    }

    @Test
    @Order(2)
    void synchronizationWithoutSoftwareFailsAtInitializationAndIsAnnounced() throws Exception {
        // The stored token lets synchronization pass authentication, so it fails only because no
        // software is configured.
        signIn();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        WebSocketStompClient stompClient = new WebSocketStompClient(new StandardWebSocketClient());
        stompClient.setMessageConverter(new JacksonJsonMessageConverter());
        // The STOMP session over the /api/events WebSocket must open within 10 seconds.
        StompSession session = stompClient.connectAsync("ws://localhost:" + port + "/api/events", new StompSessionHandlerAdapter() {
        }).get(10, TimeUnit.SECONDS);
        for (String destination : List.of("/synchronization/start", "/synchronization/end")) {
            session.subscribe(destination, new StompFrameHandler() {
                @Override
                public Type getPayloadType(StompHeaders headers) {
                    return Map.class;
                }

                @Override
                public void handleFrame(StompHeaders headers, Object payload) {
                    // Only the destination is recorded, which keeps the order in which the events
                    // arrived.
                    events.add(headers.getDestination());
                }
            });
        }
        // Subscribing does not wait for the server, so this pause lets both subscriptions register
        // before synchronization starts.
        Thread.sleep(500);

        HttpResponse<String> response = send("POST", "/api/synchronize", null);

        // The request itself succeeds; the failure is reported in the returned synchronization.
        assertThat(response.statusCode()).isEqualTo(200);
        JsonNode synchronization = jsonMapper.readTree(response.body());
        assertThat(synchronization.get("status").asString()).isEqualTo("FAILURE");
        assertThat(synchronization.get("error").get("fullErrorMessage").asString()).contains("SoftwareNotConfiguredException");
        // poll waits up to 10 seconds and returns null on timeout, which fails the comparison; the
        // start event must arrive before the end event.
        assertThat(events.poll(10, TimeUnit.SECONDS)).isEqualTo("/synchronization/start");
        assertThat(events.poll(10, TimeUnit.SECONDS)).isEqualTo("/synchronization/end");
        JsonNode history = get("/api/synchronizations?page=0&size=10");
        assertThat(history.get(0).get("id").asString()).isEqualTo(synchronization.get("id").asString());
        // The history list leaves out the error, which only the single synchronization returns.
        assertThat(history.get(0).has("error")).isFalse();
        assertThat(get("/api/synchronizations/" + synchronization.get("id").asString()).get("error"))
                .isEqualTo(synchronization.get("error"));
        // The migrated row comes second, after the synchronization run just before.
        assertThat(history.get(1).get("id").asString()).isEqualTo(LEGACY_SYNCHRONIZATION_ID);
        assertThat(get("/api/synchronizationEngine/state").get("running").asBoolean()).isFalse();
        session.disconnect();
    }

    /**
     * A stored, unexpired access token: the report is then sent and, with no backend listening,
     * its failure is logged.
     */
    private void signIn() {
        // The token is issued now and expires in an hour, so it is not refreshed during the test.
        var accessToken = new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER, "access", Instant.now(),
                Instant.now().plus(1, ChronoUnit.HOURS), Set.of("synchronization"));
        var client = new OAuth2AuthorizedClient(clientRegistrationRepository.findByRegistrationId("server"), "user", accessToken);
        // It is stored under the authenticated principal "user", with no credentials and no
        // authorities.
        authorizedClientService.saveAuthorizedClient(client, UsernamePasswordAuthenticationToken.authenticated("user", null, null));
    }
}
