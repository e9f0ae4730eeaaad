/*
 * Binds the working-directory properties to a mutable bean and converts them into the immutable
 * configuration record, so an unset base directory becomes an empty Optional.
 */
package app.gustave.connector.synchronization.workingdirectory;

import java.nio.file.Paths;
import java.util.Optional;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@ConfigurationProperties(prefix = "working-directory")
@Data
@Validated
@Component
class MutableWorkingDirectoryConfiguration {

    private String baseWorkingDirectory;

    WorkingDirectoryConfiguration toWorkingDirectoryConfiguration() {
        // Paths::get runs only when the property is set.
        return new WorkingDirectoryConfiguration(
                Optional.ofNullable(baseWorkingDirectory)
                        .map(Paths::get)
        );
    }
}
