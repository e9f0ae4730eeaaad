/*
 * Registers one parser bean and a comparator bean built on it, so Spring can inject either
 * wherever version strings are parsed or ordered.
 */
package app.gustave.common.version.number;

import app.gustave.common.version.number.comparator.VersionNumberComparator;
import app.gustave.common.version.number.parser.VersionNumberParser;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class VersionNumberConfiguration {

    /**
     * Spring supplies the parameter from the parser bean declared below.
     */
    @Bean
    public VersionNumberComparator versionNumberComparator(VersionNumberParser versionNumberParser) {
        return new VersionNumberComparator(versionNumberParser);
    }

    @Bean
    public VersionNumberParser versionNumberParser() {
        return new VersionNumberParser();
    }

}
