/*
 * Runs the whole connector on a fixed port against the stub backend, whose tokens expire after 30
 * seconds. The five tests share one context, one database and one stub, so @Order fixes their
 * sequence and each depends on the state the earlier ones leave behind. Test 2 signs in and stores
 * tokens, test 3 uses them, and test 4 synchronizes with a software registered only here. Test 5
 * replaces the OAuth2 client with a legacy token.
 */
package app.gustave.connector.backend;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.gustave.connector.BackendStandIn;
import app.gustave.connector.ConnectorServer;
import app.gustave.connector.backend.authentication.authenticator.BackendAuthenticator;
import app.gustave.connector.backend.authentication.authenticator.InvalidCredentialsException;
import app.gustave.connector.backend.authentication.domain.BackendAuthenticationToken;
import app.gustave.connector.backend.authentication.repository.BackendAuthenticationTokenRepository;
import app.gustave.connector.backend.synchronization.domain.NoteSession;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.WholeDaySessionSchedule;
import app.gustave.connector.oauth2.client.CustomOAuth2AuthorizedClientService;
import app.gustave.connector.software.Software;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;

import com.google.common.collect.ImmutableSet;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The started connector against the backend stand-in, whose tokens live 30 seconds: less than the
 * minute before expiry at which the connector refreshes them.
 */
@SpringBootTest(classes = {ConnectorServer.class, BackendJobsTest.TestSoftwareConfiguration.class},
        webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "spring.datasource.url=jdbc:h2:file:./target/backend-jobs-test/connector",
        "synchronization.debug-output-file-path=./target/backend-jobs-test/debug.json",
        "system-tray.enabled=false",
        "automatic-update=false"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackendJobsTest {

    private static final String PRINCIPAL = "cabinet.dupont@example.org";
    // Chosen when the class loads, so that server.port and the browser started by signIn() use the
    // same number.
    private static final int PORT = BackendStandIn.unusedPort();
    private static final BackendStandIn BACKEND;

    static {
        try {
            // Started in the static initializer, before Spring builds the context, because
            // properties() reads its base URL. The checked exception is wrapped because a static
            // initializer cannot throw it.
            BACKEND = new BackendStandIn(Path.of("target/backend-jobs-test/received"), 30);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A software whose reader finds one note session of the office's first physiotherapist. */
    @TestConfiguration
    static class TestSoftwareConfiguration {
        @Bean
        Software testSoftware() {
            // The lambda ignores the office it is given, and LocalDate.now() and Instant.now() run
            // on each read. The one note session falls on the current day and carries the license
            // number that test 4 expects to find in the pushed data set.
            OfficeDataSetReader reader = office -> new OfficeDataSet(ImmutableSet.of(), ImmutableSet.of(), ImmutableSet.of(
                    Session.noteSession("note-1", "10001234567", SessionSchedule.wholeDay(new WholeDaySessionSchedule(LocalDate.now())),
                            new NoteSession("Réunion d'équipe"), Optional.empty(), Instant.now())), ImmutableSet.of());
            return new Software() {
                // Test 4 selects this software by this id.
                public String getId() {
                    return "TEST";
                }

                public String getName() {
                    return "Logiciel de test";
                }

                public int getPopularity() {
                    return 0;
                }

                public OfficeDataSetReader getOfficeDataSetReader() {
                    return reader;
                }
            };
        }
    }

    @Autowired
    private CustomOAuth2AuthorizedClientService authorizedClientService;

    @Autowired
    private BackendAuthenticationTokenRepository backendAuthenticationTokenRepository;

    @Autowired
    private BackendAuthenticator backendAuthenticator;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final HttpClient httpClient = HttpClient.newHttpClient();

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // With WebEnvironment.DEFINED_PORT, the server listens on this port.
        registry.add("server.port", () -> PORT);
        registry.add("backend.base-url", BACKEND::baseUrl);
    }

    @AfterAll
    static void stopBackend() {
        BACKEND.close();
    }

    private HttpResponse<String> send(String method, String path, String body) throws Exception {
        // Every request, even a GET, carries the JSON content type and the X-Requested-With
        // header.
        return httpClient.send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    private String accessToken() {
        return authorizedClientService.loadAuthorizedClient("server", PRINCIPAL).getAccessToken().getTokenValue();
    }

    @Test
    @Order(1)
    void officeIsUnavailableBeforeSignIn() throws Exception {
        // No client is stored yet, so reading the office fails with a 500.
        assertThat(send("GET", "/api/office", null).statusCode()).isEqualTo(500);
    }

    @Test
    @Order(2)
    void signInGoesThroughTheBackendAndStoresTheTokensEncrypted() throws Exception {
        HttpResponse<String> landing = BackendStandIn.signIn(PORT);

        assertThat(landing.uri().getPath()).isEqualTo("/identification-reussie");
        assertThat(landing.body()).contains("<h1>Connecteur</h1>");
        assertThat(send("GET", "/api/configuration/check", null).body()).contains("\"backendAuthentication\":\"VALID\"");
        // queryForObject fails unless exactly one token row is stored.
        String storedToken = jdbcTemplate.queryForObject("SELECT TOKEN FROM OAUTH2_AUTHORIZED_USER_ACCESS_TOKEN", String.class);
        // Besides the "{v1}" prefix, the stored value differs from the plain token, so the token
        // is not stored as is.
        assertThat(storedToken).startsWith("{v1}").isNotEqualTo("{v1}" + accessToken());
    }

    @Test
    @Order(3)
    void officeIsReadWithARefreshedAccessToken() throws Exception {
        // The 30-second token is already within the one-minute refresh margin, so reading the
        // office must first obtain a new one.
        String tokenBefore = accessToken();

        HttpResponse<String> office = send("GET", "/api/office", null);

        assertThat(office.statusCode()).isEqualTo(200);
        assertThat(office.body()).contains("\"location\":\"FRANCE\"", "\"physiotherapistLicenseIdentifier\":\"10001234567\"");
        assertThat(accessToken()).isNotEqualTo(tokenBefore);
    }

    @Test
    @Order(4)
    void synchronizationPushesTheDataSetAndTheReport() throws Exception {
        assertThat(send("PUT", "/api/configuration/software", "{\"name\":\"TEST\"}").statusCode()).isEqualTo(204);

        HttpResponse<String> synchronization = send("POST", "/api/synchronize", null);

        assertThat(synchronization.body()).contains("\"status\":\"SUCCESS\"");
        // The stub's storage was emptied at start, so exactly one data set is expected over the
        // whole run.
        assertThat(BACKEND.received("office-data-set")).singleElement().asString().contains("Réunion d'équipe", "\"physiotherapistId\":\"10001234567\"");
        // Reports are sorted by file number, so last() is the newest one.
        assertThat(BACKEND.received("synchronization-report")).last().asString()
                .contains("\"status\":\"SUCCESS\"", "\"software\":\"TEST\"", "\"foundPhysiotherapists\":[{");
    }

    @Test
    @Order(5)
    void legacyTokenIsExchangedForOAuth2TokensThenCleared() throws Exception {
        // Removing the stored client leaves the legacy token as the only credential.
        authorizedClientService.removeAuthorizedClient("server", PRINCIPAL);
        backendAuthenticationTokenRepository.save(new BackendAuthenticationToken("legacy-token-0001", Instant.now().plusSeconds(3600)));

        // A 200 here shows that the office was read with OAuth2 tokens obtained from the legacy
        // token.
        assertThat(send("GET", "/api/office", null).statusCode()).isEqualTo(200);

        // After the exchange, the legacy token is deleted and a new authorized client is stored
        // under the same principal.
        assertThat(backendAuthenticationTokenRepository.get()).isEmpty();
        assertThat(authorizedClientService.loadAuthorizedClient("server", PRINCIPAL)).isNotNull();
        // The stub does not recognise this token, so the exchange fails with
        // InvalidCredentialsException.
        assertThatThrownBy(() -> backendAuthenticator.createOAuth2Tokens("unknown-legacy-token"))
                .isInstanceOf(InvalidCredentialsException.class);
    }
}
