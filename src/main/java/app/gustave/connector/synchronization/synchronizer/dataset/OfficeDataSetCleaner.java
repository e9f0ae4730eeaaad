/*
 * Cleans an office's data set in two stages: sessions scheduled before a physiotherapist's
 * activity start are removed first, then treatments, sessions and invoices whose references no
 * longer hold are pruned.
 */
package app.gustave.connector.synchronization.synchronizer.dataset;

import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;

import org.springframework.stereotype.Service;

@Service
public class OfficeDataSetCleaner {

    private final OfficeDataSetOldSessionsCleaner officeDataSetOldSessionsCleaner;

    private final OfficeDataSetReferencesCleaner officeDataSetReferencesCleaner;

    public OfficeDataSetCleaner(
            OfficeDataSetOldSessionsCleaner officeDataSetOldSessionsCleaner,
            OfficeDataSetReferencesCleaner officeDataSetReferencesCleaner
    ) {
        this.officeDataSetOldSessionsCleaner = officeDataSetOldSessionsCleaner;
        this.officeDataSetReferencesCleaner = officeDataSetReferencesCleaner;
    }

    public OfficeDataSet cleanOfficeDataSet(
            OfficeDataSet officeDataSet,
            Office office
    ) {
        // Old sessions must go before references are checked, because dropping sessions can leave
        // treatments and invoices with nothing pointing to them, and the reference pass then
        // removes them.
        OfficeDataSet officeDataSetWithoutOldSessions = officeDataSetOldSessionsCleaner.cleanOldSessions(
                officeDataSet,
                office
        );
        return officeDataSetReferencesCleaner.cleanReferences(officeDataSetWithoutOldSessions);
    }
}
