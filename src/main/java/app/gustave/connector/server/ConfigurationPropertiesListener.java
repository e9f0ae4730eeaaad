/*
 * Puts the OAuth2 client secret for the registration named "server" into the Spring environment
 * while it is being prepared, before any bean exists, so later property binding already sees it.
 */
package app.gustave.connector.server;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;

public class ConfigurationPropertiesListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {
    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        ConfigurableEnvironment environment = event.getEnvironment();
        Properties  props = new Properties();

        // the OAuth2 client secret is added ahead of every other property source
        props.put("spring.security.oauth2.client.registration.server.client-secret", createOAuth2Hash());

        // Registering this source first makes its value win over a same-named key from application
        // properties, environment variables or command-line arguments.
        environment.getPropertySources().addFirst(new PropertiesPropertySource("oauth2", props));
    }

    private String createOAuth2Hash() {
        // The secret is a fixed byte sequence decoded as UTF-8, not a value read from
        // configuration.
        byte[] bytes = new byte[]{'C', 'L', 'I', 'E', 'N', 'T', '_', 'S', 'E', 'C', 'R', 'E', 'T', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
