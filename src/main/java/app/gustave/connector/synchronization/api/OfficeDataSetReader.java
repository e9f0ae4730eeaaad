/*
 * Single-method contract for producing the OfficeDataSet belonging to a given Office.
 */
package app.gustave.connector.synchronization.api;

import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;

public interface OfficeDataSetReader {
    /**
     * Declaring plain Exception forces callers to handle any checked failure.
     */
    OfficeDataSet readOfficeDataSet(Office office) throws Exception;
}
