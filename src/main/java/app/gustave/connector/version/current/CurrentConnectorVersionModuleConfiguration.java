/*
 * Registers the current-version bean when Spring starts: it takes the version from build
 * properties if they are present, otherwise uses a fixed default, and checks that value with the
 * injected parser before wrapping it.
 */
package app.gustave.connector.version.current;

import app.gustave.common.version.number.parser.VersionNumberParser;

import java.util.Optional;

import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CurrentConnectorVersionModuleConfiguration {

  private final VersionNumberParser versionNumberParser;

  public CurrentConnectorVersionModuleConfiguration(final VersionNumberParser versionNumberParser) {
    this.versionNumberParser = versionNumberParser;
  }

  @Bean
  public CurrentConnectorVersionConfiguration currentConnectorVersionConfiguration(
      final Optional<BuildProperties> buildProperties) {
    // Optional lets the bean be built when no build-info metadata exists, in which case the
    // version becomes "1.0.0".
    final var version = buildProperties.map(BuildProperties::getVersion).orElse("1.0.0");
    // Validates the version format; the parsed result itself is not needed
    this.versionNumberParser.parse(version);
    return new CurrentConnectorVersionConfiguration(version);
  }
}
