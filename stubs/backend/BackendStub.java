/*
 * STAND-IN for the connector's remote backend, which can't be had here. A small single-file
 * program on the JDK's HTTP server that serves only what the connector calls:
 * - an OAuth2 provider for the client registration "server" that approves every sign-in at once
 *   (authorization, token and user-info endpoints), issuing random codes and tokens it then checks;
 * - GET /api/office, the office held in data/office.json;
 * - POST /api/synchronize (gzip body) and POST /api/synchronization/reports, stored as files;
 * - POST /api/authenticationToken, exchanging a legacy token listed in data/account.properties;
 * - GET /api/connector/version from data/connector-versions.json, whose installers it serves too.
 *
 * Run from the project root: java stubs/backend/BackendStub.java [port] [storage-directory]
 * (defaults: 8080, the connector's own backend.base-url default, and stubs/backend/received).
 * The token lifetime in seconds is -DtokenLifetimeSeconds=N (default 3600).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class BackendStub {

    private static final Path DATA_DIRECTORY = Path.of("stubs/backend/data");
    private static final SecureRandom RANDOM = new SecureRandom();

    private record AccessToken(String principal, Instant expiresAt) {
    }

    private final Properties account = new Properties();
    private final Path storageDirectory;
    private final String baseUrl;
    private final long tokenLifetimeSeconds = Long.getLong("tokenLifetimeSeconds", 3600);
    private final Map<String, String> principalsByCode = new ConcurrentHashMap<>();
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> principalsByRefreshToken = new ConcurrentHashMap<>();
    private final AtomicInteger receivedCount = new AtomicInteger();

    private BackendStub(int port, Path storageDirectory) throws IOException {
        try (var reader = new InputStreamReader(new FileInputStream(DATA_DIRECTORY.resolve("account.properties").toFile()), StandardCharsets.UTF_8)) {
            account.load(reader);
        }
        this.storageDirectory = Files.createDirectories(storageDirectory);
        this.baseUrl = "http://localhost:" + port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path storageDirectory = Path.of(args.length > 1 ? args[1] : "stubs/backend/received");
        BackendStub stub = new BackendStub(port, storageDirectory);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Backend stand-in listening on " + stub.baseUrl + ", storing into " + storageDirectory);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            switch (route) {
                case "GET /oauth2/authorize" -> authorize(exchange);
                case "POST /oauth2/token" -> token(exchange);
                case "GET /oauth2/userinfo" -> withPrincipal(exchange, principal -> json(exchange, 200, "{\"" + account.getProperty("user-name-attribute") + "\":\"" + principal + "\"}"));
                case "GET /api/office" -> withPrincipal(exchange, principal -> json(exchange, 200, Files.readString(DATA_DIRECTORY.resolve("office.json"))));
                case "POST /api/synchronize" -> withPrincipal(exchange, principal -> store(exchange, "office-data-set", new GZIPInputStream(exchange.getRequestBody())));
                case "POST /api/synchronization/reports" -> withPrincipal(exchange, principal -> store(exchange, "synchronization-report", exchange.getRequestBody()));
                case "POST /api/authenticationToken" -> exchangeLegacyToken(exchange);
                case "GET /api/connector/version" -> json(exchange, 200, Files.readString(DATA_DIRECTORY.resolve("connector-versions.json")).replace("${baseUrl}", baseUrl));
                default -> download(exchange);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
    }

    /** Approves at once: back to the client's redirect URI with a fresh single-use code. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        // Any redirect_uri is accepted. RFC 6749 has a provider match it against the client's
        // registered URIs.
        if (!account.getProperty("client-id").equals(query.get("client_id")) || query.get("redirect_uri") == null) {
            json(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String code = randomToken();
        principalsByCode.put(code, account.getProperty("principal"));
        String location = query.get("redirect_uri") + (query.get("redirect_uri").contains("?") ? "&" : "?")
                + "code=" + code + Optional.ofNullable(query.get("state")).map(state -> "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)).orElse("");
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String principal = switch (Optional.ofNullable(form.get("grant_type")).orElse("")) {
            // Only the code is checked. Client authentication and the redirect_uri match that RFC
            // 6749 requires of a provider are not done here.
            case "authorization_code" -> principalsByCode.remove(Optional.ofNullable(form.get("code")).orElse(""));
            case "refresh_token" -> principalsByRefreshToken.remove(Optional.ofNullable(form.get("refresh_token")).orElse(""));
            default -> null;
        };
        if (principal == null) {
            json(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        Map<String, String> tokens = issueTokens(principal);
        json(exchange, 200, "{\"access_token\":\"" + tokens.get("access") + "\",\"token_type\":\"Bearer\",\"expires_in\":" + tokenLifetimeSeconds
                + ",\"refresh_token\":\"" + tokens.get("refresh") + "\",\"scope\":\"" + account.getProperty("scope") + "\"}");
    }

    /** A legacy authentication token listed in the account data buys a fresh pair of OAuth2 tokens. */
    private void exchangeLegacyToken(HttpExchange exchange) throws IOException {
        String legacyToken = bearerToken(exchange).orElse("");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!List.of(account.getProperty("legacy-tokens").split(",")).contains(legacyToken)) {
            json(exchange, 401, "{\"error\":\"unknown token\"}");
            return;
        }
        Instant now = Instant.now();
        String oauth2Tokens = "";
        if (body.replace(" ", "").contains("\"createOAuth2Tokens\":true")) {
            Map<String, String> tokens = issueTokens(account.getProperty("principal"));
            oauth2Tokens = ",\"oauth2Tokens\":{\"accessToken\":\"" + tokens.get("access") + "\",\"issueInstant\":\"" + now
                    + "\",\"expirationInstant\":\"" + now.plusSeconds(tokenLifetimeSeconds) + "\",\"scopes\":[\"" + account.getProperty("scope")
                    + "\"],\"refreshToken\":\"" + tokens.get("refresh") + "\",\"principalName\":\"" + account.getProperty("principal") + "\"}";
        }
        json(exchange, 200, "{\"token\":\"" + randomToken() + "\",\"expirationInstant\":\"" + now.plusSeconds(86400) + "\"" + oauth2Tokens + "}");
    }

    private Map<String, String> issueTokens(String principal) {
        String accessToken = randomToken();
        String refreshToken = randomToken();
        accessTokens.put(accessToken, new AccessToken(principal, Instant.now().plusSeconds(tokenLifetimeSeconds)));
        principalsByRefreshToken.put(refreshToken, principal);
        return Map.of("access", accessToken, "refresh", refreshToken);
    }

    private void store(HttpExchange exchange, String kind, InputStream body) throws IOException {
        try (body) {
            Path file = storageDirectory.resolve(kind + "-" + receivedCount.incrementAndGet() + ".json");
            Files.write(file, body.readAllBytes());
            System.out.println("Stored " + file);
        }
        exchange.sendResponseHeaders(204, -1);
    }

    private void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = DATA_DIRECTORY.resolve(path.substring(1)).normalize();
        if (!exchange.getRequestMethod().equals("GET") || !path.startsWith("/downloads/") || !file.startsWith(DATA_DIRECTORY.resolve("downloads")) || !Files.isRegularFile(file)) {
            json(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private interface PrincipalHandler {
        void handle(String principal) throws IOException;
    }

    /** Runs the handler for the principal of a valid, unexpired access token, else answers 401. */
    private void withPrincipal(HttpExchange exchange, PrincipalHandler handler) throws IOException {
        Optional<AccessToken> accessToken = bearerToken(exchange).map(accessTokens::get)
                .filter(token -> token.expiresAt().isAfter(Instant.now()));
        if (accessToken.isEmpty()) {
            json(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        handler.handle(accessToken.get().principal());
    }

    private static Optional<String> bearerToken(HttpExchange exchange) {
        return Optional.ofNullable(exchange.getRequestHeaders().getFirst("Authorization"))
                .filter(header -> header.startsWith("Bearer "))
                .map(header -> header.substring("Bearer ".length()));
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyAndValue = pair.split("=", 2);
                values.put(URLDecoder.decode(keyAndValue[0], StandardCharsets.UTF_8),
                        keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
