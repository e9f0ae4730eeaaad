/*
 * Exposes a GET endpoint that returns the office obtained from OfficeRetriever. It hands the
 * domain Office object straight to serialization, with no web-specific wrapper.
 */
package app.gustave.connector.server.controller.office;

import static app.gustave.connector.server.controller.office.OfficePaths.OFFICE_PATH;

import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.connector.backend.synchronization.api.OfficeRetriever;
import app.gustave.connector.backend.synchronization.domain.Office;

import java.io.IOException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GetOfficeController {

  private final OfficeRetriever officeRetriever;

  public GetOfficeController(OfficeRetriever officeRetriever) {
    this.officeRetriever = officeRetriever;
  }

  @GetMapping(OFFICE_PATH)
  public Office getOffice() throws IOException, CallExecutionException {
    // IOException and CallExecutionException are not caught here; they leave the handler and are
    // answered by Spring's exception handling.
    return officeRetriever.retrieveOffice();
  }

}
