/*
 * Publishes the immutable Vega configuration as a bean and uses its dump flag to decide which
 * HFSQL-to-XML handler the Vega module gets under its qualifier.
 */
package app.gustave.connector.software.vega.synchronization.configuration;

import app.gustave.connector.software.common.hfsql.xml.converter.HfsqlDatabaseToXmlConverter;
import app.gustave.connector.software.common.hfsql.xml.converter.HfsqlXmlDatabaseHandler;
import app.gustave.connector.software.common.hfsql.xml.converter.HfsqlXmlFilesCopier;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class VegaModuleConfiguration {

  @Bean
  public VegaConfiguration vegaConfiguration(MutableVegaConfiguration mutableVegaConfiguration) {
    return mutableVegaConfiguration.toVegaConfiguration();
  }

  @Bean
  @Vega
  public HfsqlXmlDatabaseHandler vegaHfsqlXmlDatabaseHandler(
      VegaConfiguration vegaConfiguration,
      HfsqlDatabaseToXmlConverter hfsqlDatabaseToXmlConverter,
      HfsqlXmlFilesCopier vegaXmlFilesCopier) {
    // When the dump step is skipped, the existing XML files are copied instead of converting the
    // database. Spring injects both candidates either way, and only one is returned.
    if (vegaConfiguration.isSkipDatabaseDumpStep()) {
      return vegaXmlFilesCopier;
    } else {
      return hfsqlDatabaseToXmlConverter;
    }
  }

}
