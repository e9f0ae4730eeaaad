/*
 * Lists the software the registry offers, most popular first, each mapped to WsSoftware and
 * returned as an immutable list.
 */
package app.gustave.connector.server.controller.configuration;

import static app.gustave.connector.server.controller.configuration.ConfigurationApiPaths.SOFTWARE_PATH;

import app.gustave.connector.software.Software;
import app.gustave.connector.software.SoftwareRegistry;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GetAvailableSoftwareController {

  private final SoftwareRegistry softwareRegistry;

  public GetAvailableSoftwareController(SoftwareRegistry softwareRegistry) {
    this.softwareRegistry = softwareRegistry;
  }

  @GetMapping(SOFTWARE_PATH)
  public ImmutableList<WsSoftware> getAvailableSoftware() {
    // reversed() turns the ascending popularity comparator into descending order, so popularities
    // 3, 10 and 7 come out as 10, 7, 3.
    return softwareRegistry.getAll()
        .stream()
        .sorted(Comparator.comparing(Software::getPopularity).reversed())
        .map(WsSoftware::build)
        .collect(ImmutableList.toImmutableList());
  }

}
