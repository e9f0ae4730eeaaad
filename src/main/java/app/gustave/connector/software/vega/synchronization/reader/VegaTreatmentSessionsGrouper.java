package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.domain.VegaSession;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Comparator;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;

@Service
class VegaTreatmentSessionsGrouper {

    /**
     * Returns one group per date and physiotherapist, from Sessions and from orphan
     * PatientSessions, ordered by start date-time.
     */
    ImmutableList<VegaSessionGroup> groupTreatmentSessions(String treatmentId, VegaIndexedDataSet vegaIndexedDataSet) {
        // First step: compute a set of groups that come from Sessions
        var sessionsGroupsFromSessions = computeSessionsGroupsFromSessions(treatmentId, vegaIndexedDataSet);

        // Second step: compute a set of groups that comes from "orphan" PatientSessions
        // ("orphan": means PatientSessions that have no Session)
        var sessionsGroupsFromOrphanPatientSessions = computeSessionsGroupsFromPatientSessions(treatmentId, vegaIndexedDataSet);

        // 3rd step: merge first and second steps result, and return it
        // Session groups are sorted chronologically
        return Stream.of(sessionsGroupsFromSessions, sessionsGroupsFromOrphanPatientSessions)
            .flatMap(Function.identity())
            .sorted(Map.Entry.comparingByKey())
            .map(Map.Entry::getValue)
            .collect(ImmutableList.toImmutableList());
    }

    private Stream<Map.Entry<LocalDateTime, VegaSessionGroup>> computeSessionsGroupsFromSessions(
        String treatmentId,
        VegaIndexedDataSet vegaIndexedDataSet
    ) {
        // Computes sessions by date. Sessions in each group are sorted by time.
        // Obviously, in each group, all sessions have the same date.
        var vegaSessionsByDate = computeAndSortSessions(treatmentId, vegaIndexedDataSet);

        // Sorting by date here does not fix the final order; the caller re-sorts every group by
        // its date-time key, which also interleaves orphan groups with Session groups.
        return vegaSessionsByDate.entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .flatMap(entry -> {
                var vegaSessions = entry.getValue();

                // Then a second split : if several Sessions for a given date have different Physiotherapists,
                // then split again.
                return vegaSessions.stream()
                    .collect(Collectors.groupingBy(VegaSession::getPhysiotherapistId, toImmutableList()))
                    .values().stream()
                    .map(physiotherapistSessions -> {
                        // Sessions are sorted by time: first one is the main Session on which we attach PatientSessions
                        var mainVegaSession = physiotherapistSessions.getFirst();
                        // The remaining Sessions are "additional"
                        var additionalSessions = physiotherapistSessions.stream().skip(1).collect(toImmutableSet());

                        // Patient sessions are researched for the main Session only
                        var mainPatientSessions = vegaIndexedDataSet
                            .getPatientSessionsBySessionId(mainVegaSession.getId()).stream()
                            // IMPORTANT! Sort so that PatientSessions are in the correct order.
                            .sorted(Comparator.comparing(VegaPatientSession::getId))
                            .collect(toImmutableList());

                        var vegaSessionGroup = VegaSessionGroup.buildWithMainSession(
                            mainVegaSession,
                            additionalSessions,
                            mainPatientSessions
                        );

                        // A main Session without a start time sorts at midnight of its date, so it
                        // comes before timed groups of that day, even though within a date such
                        // sessions are sorted last.
                        var dateTime = mainVegaSession.getDate()
                            .atTime(mainVegaSession.getStartTime().orElse(LocalTime.MIDNIGHT));

                        return Map.entry(dateTime, vegaSessionGroup);
                    });
            });
    }

    /**
     * Groups the sessions of the given treatment by date.
     * Within each date, sessions are sorted by start time; sessions without a start time come last.
     */
    private ImmutableMap<LocalDate, ImmutableList<VegaSession>> computeAndSortSessions(String treatmentId, VegaIndexedDataSet vegaIndexedDataSet) {
        // Keys are dates; each value is non-empty because groupingBy only creates a list when a
        // Session exists for that date.
        return ImmutableMap.copyOf(
            vegaIndexedDataSet.getTreatmentSessions(treatmentId).stream()
                .collect(
                    Collectors.groupingBy(
                        VegaSession::getDate,
                        Collectors.collectingAndThen(
                            Collectors.toList(),
                            sessions -> sessions.stream()
                                .sorted(Comparator.comparing(vegaSession -> vegaSession.getStartTime().orElse(LocalTime.MAX)))
                                .collect(toImmutableList())
                        )
                    )
                )
        );
    }

    /**
     * Builds groups with no Session from PatientSessions that have none, split by calendar date,
     * then by physiotherapist.
     */
    private Stream<Map.Entry<LocalDateTime, VegaSessionGroup>> computeSessionsGroupsFromPatientSessions(
        String treatmentId,
        VegaIndexedDataSet vegaIndexedDataSet
    ) {
        // first step = split by date
        var orphanPatientSessions = vegaIndexedDataSet.getOrphanPatientSessionsByTreatmentId(treatmentId);
        return orphanPatientSessions.stream()
            .collect(Collectors.groupingBy(patientSession -> patientSession.getDateTime().toLocalDate(), toImmutableSet()))
            .entrySet().stream()
            .flatMap(entry -> {
                // Second step of the split: isolate by physiotherapist
                var patientSessionsForDate = entry.getValue();

                return patientSessionsForDate.stream()
                    .collect(Collectors.groupingBy(VegaPatientSession::getPhysiotherapistId, toImmutableSet()))
                    .entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .map(Map.Entry::getValue)
                    .map(physiotherapistPatientSessions -> {
                        // IMPORTANT! Sort so that PatientSessions are in the correct order.
                        var sortedPatientSessions = physiotherapistPatientSessions.stream()
                            .sorted(Comparator.comparing(VegaPatientSession::getId))
                            .collect(toImmutableList());

                        var vegaSessionGroup = VegaSessionGroup.buildWithoutSession(
                            ImmutableSet.of(),
                            sortedPatientSessions
                        );

                        // The group's sort key is the earliest patient session's date-time; the
                        // list is never empty here because groupingBy only creates non-empty
                        // groups.
                        return Map.entry(sortedPatientSessions.stream().map(VegaPatientSession::getDateTime).min(Comparator.naturalOrder()).orElseThrow(), vegaSessionGroup);
                    });
            });
    }
}
