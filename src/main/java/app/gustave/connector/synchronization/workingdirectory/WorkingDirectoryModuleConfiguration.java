/*
 * Exposes the bound properties as the immutable WorkingDirectoryConfiguration bean that
 * TemporaryDirectoryWorker receives through its constructor.
 */
package app.gustave.connector.synchronization.workingdirectory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WorkingDirectoryModuleConfiguration {

    @Bean
    public WorkingDirectoryConfiguration workingDirectoryConfiguration(MutableWorkingDirectoryConfiguration mutableWorkingDirectoryConfiguration) {
        return mutableWorkingDirectoryConfiguration.toWorkingDirectoryConfiguration();
    }
}
