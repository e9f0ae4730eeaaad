/*
 * Checks RetrofitApiFactory end to end against a local JDK HttpServer, started before and stopped
 * after each test. The API is built with two separate configurer calls, one adding a bearer
 * interceptor and one a gzip interceptor. A successful echo therefore needs both to have been
 * applied, and it needs the JSON mapper to round-trip an Optional Instant. A second test checks
 * that CallExecutor turns a 404 into a CallExecutionException carrying the status and the response
 * body.
 */
package app.gustave.common.retrofit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.gustave.common.json.JsonConfiguration;
import app.gustave.common.retrofit.interceptor.BearerAuthorizationInterceptor;
import app.gustave.common.retrofit.interceptor.GzipRequestInterceptor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

class RetrofitApiFactoryTest {

    record Message(String text, Optional<Instant> instant) {
    }

    interface TestApi {
        @POST("/echo")
        Call<Message> echo(@Body Message message);

        @GET("/missing")
        Call<Void> missing();
    }

    private HttpServer server;
    private TestApi api;
    private final CallExecutor callExecutor = new CallExecutor();

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Echoes a gzip body back in plain text when it carries the expected bearer token.
        server.createContext("/echo", exchange -> {
            // A missing token or a missing gzip header gives 401 with no body, so the echo test
            // fails instead of passing by accident.
            boolean accepted = "Bearer secret".equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] body = accepted ? new GZIPInputStream(exchange.getRequestBody()).readAllBytes() : new byte[0];
            // For HttpServer, -1 means no response body, while 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(accepted ? 200 : 401, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            byte[] body = "no such thing".getBytes(StandardCharsets.UTF_8);
            // The 404 carries a body, so the test can check that the exception message includes
            // it.
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Uses a mapper that accepts unknown JSON fields.
        var retrofitApiFactory = new RetrofitApiFactory(new JsonConfiguration().acceptUnknownFieldsJackson2ObjectMapper());
        api = retrofitApiFactory.create(TestApi.class, "http://localhost:" + server.getAddress().getPort(),
                builder -> builder
                        .configureOkHttpClient(okHttp -> okHttp.addInterceptor(new BearerAuthorizationInterceptor("secret")))
                        .configureOkHttpClient(okHttp -> okHttp.addInterceptor(new GzipRequestInterceptor())));
    }

    @AfterEach
    void stopServer() {
        // Delay 0 stops the server at once, so each test gets a fresh server and port.
        server.stop(0);
    }

    @Test
    void accumulatedConfigurersAuthenticateAndCompressAndTheBodyRoundTrips() throws Exception {
        var message = new Message("bonjour", Optional.of(Instant.parse("2024-03-01T10:15:30Z")));

        // Message is a record, so isEqualTo compares text and instant. Equality shows that the
        // server decompressed the request and the client parsed the echoed JSON back.
        assertThat(callExecutor.execute(api.echo(message))).isEqualTo(message);
    }

    @Test
    void nonSuccessfulStatusThrowsWithTheStatus() {
        // The failure must expose status 404 and include the server's body text in its message.
        assertThatThrownBy(() -> callExecutor.execute(api.missing()))
                .isInstanceOfSatisfying(CallExecutionException.class, e -> assertThat(e.getStatus()).isEqualTo(404))
                .hasMessageContaining("no such thing");
    }
}
