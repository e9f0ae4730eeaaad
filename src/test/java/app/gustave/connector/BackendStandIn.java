/*
 * Starts the stub backend as a separate Java process on a free port, with a freshly emptied
 * storage directory. The constructor returns only once that port accepts a connection, and throws
 * after about 30 seconds of refusals. received() then reads back what the stub wrote there,
 * ordered by the number in each file name. signIn() drives the authorization flow through the
 * connector as a browser would, and close() ends the process.
 */
package app.gustave.connector;

import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.util.FileSystemUtils;

/**
 * Runs stubs/backend/BackendStub.java as its own process, the way a user starts it, and reads
 * what it stored.
 */
public class BackendStandIn implements AutoCloseable {

    private final Process process;
    private final int port;
    private final Path storageDirectory;

    public BackendStandIn(Path storageDirectory, long tokenLifetimeSeconds) throws Exception {
        // Emptying the directory first means received() returns only what this run stored.
        FileSystemUtils.deleteRecursively(storageDirectory);
        this.storageDirectory = storageDirectory;
        this.port = unusedPort();
        // The java executable of the running runtime is given the .java file directly, which runs
        // it from source; the port and the storage directory go as plain arguments.
        this.process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-DtokenLifetimeSeconds=" + tokenLifetimeSeconds, "stubs/backend/BackendStub.java",
                String.valueOf(port), storageDirectory.toString())
                .inheritIO()
                .start();
        // 300 attempts 100 ms apart give the stub about 30 seconds to start listening; the probe
        // socket is closed at once.
        for (int attempt = 0; attempt < 300; attempt++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return;
            } catch (IOException notYetListening) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The backend stand-in did not start");
    }

    public static int unusedPort() {
        // Binding port 0 lets the system choose a free port, which is released again before it is
        // returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + port;
    }

    /** The files it stored whose names start with the given kind, oldest first. */
    public List<String> received(String kind) throws IOException {
        try (Stream<Path> files = Files.list(storageDirectory)) {
            return files.filter(file -> file.getFileName().toString().startsWith(kind))
                    .sorted((first, second) -> Integer.compare(number(first), number(second)))
                    .map(file -> {
                        try {
                            return Files.readString(file);
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    })
                    .toList();
        }
    }

    private static int number(Path file) {
        String name = file.getFileName().toString();
        // For "synchronization-report-12.json", the text between the last '-' and ".json" is "12",
        // so files sort as 12 after 9, not as text.
        return Integer.parseInt(name.substring(name.lastIndexOf('-') + 1, name.indexOf(".json")));
    }

    /** Signs in as a browser does: follows every redirect, keeping cookies, and returns the last response. */
    public static HttpResponse<String> signIn(int connectorPort) throws Exception {
        // The cookie manager carries session cookies across redirects between the connector and
        // the stub, which the flow needs to complete.
        HttpClient browser = HttpClient.newBuilder()
                .cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .build();
        // "server" is the registration id that the tests also use to load the stored client.
        return browser.send(HttpRequest.newBuilder(URI.create("http://localhost:" + connectorPort + "/oauth2/authorization/server")).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() {
        // destroy() asks the process to end and does not wait for it.
        process.destroy();
    }
}
