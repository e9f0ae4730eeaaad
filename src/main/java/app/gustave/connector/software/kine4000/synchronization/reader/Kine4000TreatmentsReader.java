/*
 * Converts each treatment in a Kine4000 data set into a backend Treatment, with its creation date
 * resolved to an instant in the caller's time zone. readTreatments streams the treatments and
 * passes each one to buildTreatment, which uses computeSessionsCount to turn a non-positive count
 * into an absent value.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static app.gustave.connector.software.common.date.DefaultDate.DEFAULT_CREATION_DATE;
import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.software.kine4000.database.domain.Kine4000DataSet;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;
import java.util.OptionalInt;

import org.springframework.stereotype.Service;

@Service
class Kine4000TreatmentsReader {

    /**
     * Treatments that build to equal values merge in the immutable set, so the result can hold
     * fewer entries than the data set.
     */
    ImmutableSet<Treatment> readTreatments(final Kine4000DataSet kine4000DataSet, final ZoneId zoneId) {
        return kine4000DataSet.getTreatments().stream()
            .map(kine4000Treatment -> buildTreatment(kine4000Treatment, zoneId))
            .collect(toImmutableSet());
    }

    private Treatment buildTreatment(final Kine4000Treatment kine4000Treatment, final ZoneId zoneId) {
        final String id = String.valueOf(kine4000Treatment.getId());
        final String patientId = String.valueOf(kine4000Treatment.getPatientId());
        final OptionalInt sessionsCount = computeSessionsCount(kine4000Treatment);
        // A missing creation date falls back to the shared default, and midnight of that day in
        // zoneId becomes the instant.
        final Instant creationInstant = kine4000Treatment.getCreationDate()
            .orElse(DEFAULT_CREATION_DATE)
            .atStartOfDay(zoneId)
            .toInstant();
        final String name = TREATMENT_NAME_PREFIX + kine4000Treatment.getNumber();
        final boolean archived = kine4000Treatment.isArchived();

        return new Treatment(id, patientId, name, sessionsCount, archived, creationInstant);
    }

    private OptionalInt computeSessionsCount(final Kine4000Treatment kine4000Treatment) {
        final int sessionsCount = kine4000Treatment.getSessionsCount();

        // A count of zero or below is treated as unknown, so 0 gives an empty value and 12 gives
        // OptionalInt.of(12).
        if (sessionsCount > 0) {
            return OptionalInt.of(sessionsCount);
        } else {
            return OptionalInt.empty();
        }
    }

    private final static String TREATMENT_NAME_PREFIX = "Traitement n°";

}
