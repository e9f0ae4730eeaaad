/*
 * Runs SynchronizationLauncher twice, with Mockito mocks for its retriever, software factory,
 * cleaner and data-set synchronizer, and a real version configuration and object mapper. The first
 * push is refused, so the run must report a failure at the PUSH stage and leave the data set in a
 * debug JSON file. The second push goes through, so the run must succeed and remove that file.
 */
package app.gustave.connector.synchronization.synchronizer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import app.gustave.common.json.JsonConfiguration;
import app.gustave.common.location.Location;
import app.gustave.common.retrofit.CallExecutionException;
import app.gustave.connector.backend.synchronization.api.OfficeDataSetSynchronizer;
import app.gustave.connector.backend.synchronization.api.OfficeRetriever;
import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.SynchronizationReport;
import app.gustave.connector.backend.synchronization.domain.SynchronizationStage;
import app.gustave.connector.backend.synchronization.domain.SynchronizationStatus;
import app.gustave.connector.software.Software;
import app.gustave.connector.software.SoftwareFactory;
import app.gustave.connector.synchronization.synchronizer.dataset.OfficeDataSetCleaner;
import app.gustave.connector.version.current.CurrentConnectorVersionConfiguration;

import com.google.common.collect.ImmutableSet;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SynchronizationLauncherTest {

    @TempDir
    Path directory;

    @Test
    void refusedPushFailsAtPushAndKeepsTheDataSetUntilAPushSucceeds() throws Exception {
        Office office = new Office(Location.FRANCE, ImmutableSet.of());
        OfficeDataSet officeDataSet = new OfficeDataSet(ImmutableSet.of(), ImmutableSet.of(), ImmutableSet.of(), ImmutableSet.of());
        OfficeRetriever officeRetriever = mock(OfficeRetriever.class);
        when(officeRetriever.retrieveOffice()).thenReturn(office);
        Software software = mock(Software.class);
        when(software.getId()).thenReturn("KINE4000");
        // The reader ignores its argument and always hands back the same empty data set, which is
        // the exact instance the cleaner stub below expects.
        when(software.getOfficeDataSetReader()).thenReturn(ignored -> officeDataSet);
        SoftwareFactory softwareFactory = mock(SoftwareFactory.class);
        when(softwareFactory.getConfiguredSoftware()).thenReturn(software);
        OfficeDataSetCleaner cleaner = mock(OfficeDataSetCleaner.class);
        // Stubbed only for this exact data set and office; any other arguments would get Mockito's
        // default null.
        when(cleaner.cleanOfficeDataSet(officeDataSet, office)).thenReturn(officeDataSet);
        OfficeDataSetSynchronizer officeDataSetSynchronizer = mock(OfficeDataSetSynchronizer.class);
        // Consecutive stubbing: the first synchronize call throws a 503 error and every later call
        // does nothing, which is what lets the second launch succeed.
        doThrow(new CallExecutionException(503, "unavailable")).doNothing().when(officeDataSetSynchronizer).synchronize(any());
        // Lives in the JUnit temporary directory, so the file is absent when the test starts.
        Path debugFile = directory.resolve("debug.json");
        var launcher = new SynchronizationLauncher(officeRetriever, softwareFactory, cleaner, officeDataSetSynchronizer,
                new CurrentConnectorVersionConfiguration("1.0.0"), new JsonConfiguration().rejectUnknownFieldsObjectMapper(), debugFile);

        SynchronizationReport failure = launcher.launchSynchronization();

        assertThat(failure.getStatus()).isEqualTo(SynchronizationStatus.FAILURE);
        assertThat(failure.getError().orElseThrow().getStage()).isEqualTo(SynchronizationStage.PUSH);
        // The expected message joins the HTTP status and the exception's text as "HTTP 503:
        // unavailable".
        assertThat(failure.getError().orElseThrow().getErrorMessage()).isEqualTo("HTTP 503: unavailable");
        // An exact string match, so the four empty arrays must come out in this order and with no
        // whitespace.
        assertThat(Files.readString(debugFile)).isEqualTo("{\"patients\":[],\"treatments\":[],\"sessions\":[],\"invoices\":[]}");

        assertThat(launcher.launchSynchronization().getStatus()).isEqualTo(SynchronizationStatus.SUCCESS);
        assertThat(debugFile).doesNotExist();
    }
}
