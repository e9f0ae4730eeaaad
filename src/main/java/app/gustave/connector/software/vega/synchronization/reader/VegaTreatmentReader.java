/*
 * Turns a Vega treatment into a backend Treatment, or into nothing when no creation instant can be
 * found. The creation instant is the start of the prescription date in the given zone. Without a
 * prescription date, it is the earliest instant among the treatment's sessions, computed through
 * VegaSessionScheduleReader and SessionScheduleInstantComputer. The expected session count comes
 * from the treatment code, or for archived treatments from the number of recorded sessions.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.backend.synchronization.schedule.SessionScheduleInstantComputer;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Optional;
import java.util.OptionalInt;

import org.springframework.stereotype.Service;

@Service
class VegaTreatmentReader {
    private final SessionsCountComputer sessionsCountComputer;
    private final SessionScheduleInstantComputer sessionScheduleInstantComputer;
    private final VegaSessionScheduleReader vegaSessionScheduleReader;

    VegaTreatmentReader(SessionsCountComputer sessionsCountComputer,
                        SessionScheduleInstantComputer sessionScheduleInstantComputer, VegaSessionScheduleReader vegaSessionScheduleReader) {
        this.sessionsCountComputer = sessionsCountComputer;
        this.sessionScheduleInstantComputer = sessionScheduleInstantComputer;
        this.vegaSessionScheduleReader = vegaSessionScheduleReader;
    }

    Optional<Treatment> readTreatment(VegaTreatment vegaTreatment, VegaIndexedDataSet vegaIndexedDataSet, ZoneId zoneId) {

        Optional<Instant> optionalCreationInstant = computeCreationInstant(vegaTreatment, vegaIndexedDataSet, zoneId);
        // A treatment with neither a prescription date nor any session yields empty and is left
        // out of the result.
        if (optionalCreationInstant.isPresent()) {
            OptionalInt sessionsCount = computeSessionsCount(vegaTreatment, vegaIndexedDataSet);

            // The treatment label is always the fixed text "Traitement", whatever the treatment
            // code.
            Treatment treatment = new Treatment(vegaTreatment.getId(), vegaTreatment.getPatientId(),
                    "Traitement", sessionsCount, vegaTreatment.isArchived(), optionalCreationInstant.get());

            return Optional.of(treatment);
        }
        return Optional.empty();
    }

    private Optional<Instant> computeCreationInstant(VegaTreatment vegaTreatment, VegaIndexedDataSet vegaIndexedDataSet,
                                                     ZoneId zoneId) {
        Optional<LocalDate> optionalPrescriptionDate = vegaTreatment.getPrescriptionDate();
        if (optionalPrescriptionDate.isPresent()) {
            // The prescription date takes precedence even when sessions start earlier. It is
            // resolved to the first moment of that day in zoneId.
            return optionalPrescriptionDate.map(date -> date.atStartOfDay(zoneId).toInstant());
        }
        return computeFirstTreatmentSessionInstant(vegaTreatment, vegaIndexedDataSet, zoneId);

    }

    private Optional<Instant> computeFirstTreatmentSessionInstant(VegaTreatment vegaTreatment,
                                                                  VegaIndexedDataSet vegaIndexedDataSet,
                                                                  ZoneId zoneId) {
        String id = vegaTreatment.getId();
        // Scans every session in the data set and sorts the resulting instants in ascending order,
        // so findFirst yields the earliest one. Whole-day sessions contribute whatever instant the
        // schedule computer assigns to them.
        return vegaIndexedDataSet.getSessions().stream()
                .filter(session -> session.getTreatmentId().equals(id))
                .map(session -> vegaSessionScheduleReader.readSessionSchedule(session, zoneId))
                .map(schedule -> sessionScheduleInstantComputer.computeSessionScheduleInstant(schedule, zoneId))
                .sorted(Comparator.naturalOrder())
                .findFirst();
    }

    private OptionalInt computeSessionsCount(VegaTreatment vegaTreatment,
                                             VegaIndexedDataSet vegaIndexedDataSet) {
        int sessionsCountFromTreatmentCode = sessionsCountComputer.computeSessionsCount(vegaTreatment.getCode());

        // A code giving zero or a negative count is treated as unknown. In that case archived
        // treatments use their number of recorded sessions, and other treatments return empty, so
        // no total is stated.
        if (sessionsCountFromTreatmentCode > 0) {
            return OptionalInt.of(sessionsCountFromTreatmentCode);
        }

        if (vegaTreatment.isArchived()) {
            return OptionalInt.of(vegaIndexedDataSet.countSessionsByTreatment(vegaTreatment.getId()));
        }

        return OptionalInt.empty();
    }
}
