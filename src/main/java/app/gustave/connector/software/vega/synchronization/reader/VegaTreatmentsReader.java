package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Treatment;

import com.google.common.collect.ImmutableList;

import java.time.ZoneId;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * "Reads" Vega Treatments from {@link VegaIndexedDataSet}
 * and converts them into core domain objects {@link Treatment}.
 */
@Service
class VegaTreatmentsReader {

    private final VegaTreatmentReader vegaTreatmentReader;

    VegaTreatmentsReader(VegaTreatmentReader vegaTreatmentReader) {
        this.vegaTreatmentReader = vegaTreatmentReader;
    }

    ImmutableList<Treatment> readTreatments(VegaIndexedDataSet vegaIndexedDataSet, ZoneId zoneId) {
        // Treatments the reader returns as empty are dropped, then those known to have no
        // sessions, while the source order is kept.
        return vegaIndexedDataSet.getTreatments().stream()
            .map(vegaTreatment -> vegaTreatmentReader.readTreatment(vegaTreatment, vegaIndexedDataSet, zoneId))
            .filter(Optional::isPresent)
            .map(Optional::get)
            // Remove Treatments known to have no sessions; Treatments with an unknown sessions count are kept.
            .filter(this::hasSessions)
            .collect(ImmutableList.toImmutableList());
    }

    private boolean hasSessions(Treatment treatment) {
        var optionalSessionsCount = treatment.getSessionsCount();
        // An unknown count keeps the Treatment; only an explicit zero removes it.
        return optionalSessionsCount.isEmpty() || optionalSessionsCount.getAsInt() > 0;
    }
}
