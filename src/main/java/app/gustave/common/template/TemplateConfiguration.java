/*
 * Registers one TemplateRenderer as a Spring bean for the application context.
 */
package app.gustave.common.template;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TemplateConfiguration {

    @Bean
    public TemplateRenderer templateRenderer() {
        return new TemplateRenderer();
    }
}
