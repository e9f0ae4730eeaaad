/*
 * Starts the connector: it prepares the system tray environment, boots the Spring application with
 * component scanning over every app.gustave package and scheduling enabled, then requests a
 * garbage collection.
 */
package app.gustave.connector;

import app.gustave.connector.systemtray.SystemTrayEnvironmentInitializer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = "app.gustave")
@EnableScheduling
public class ConnectorServer {
    public static void main(String[] args) {
        SystemTrayEnvironmentInitializer.initialize();
        SpringApplication.run(ConnectorServer.class, args);
        System.gc();
    }
}
