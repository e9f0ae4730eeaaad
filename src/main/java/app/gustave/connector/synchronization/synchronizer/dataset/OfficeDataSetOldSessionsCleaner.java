/*
 * Drops sessions scheduled before a physiotherapist's activity start date, judged in the office's
 * time zone. Patient sessions are grouped by treatment, and a physiotherapist's sessions in one
 * treatment are dropped only as a block. Other sessions are dropped one by one. The two results
 * are merged into a new data set that keeps patients, treatments and invoices as they were.
 * Schedules become instants through SessionScheduleInstantComputer, and each activity start
 * becomes midnight of its date in the office zone.
 */
package app.gustave.connector.synchronization.synchronizer.dataset;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Physiotherapist;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionType;
import app.gustave.connector.backend.synchronization.schedule.SessionScheduleInstantComputer;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class OfficeDataSetOldSessionsCleaner {

    private final SessionScheduleInstantComputer sessionScheduleInstantComputer;

    OfficeDataSetOldSessionsCleaner(SessionScheduleInstantComputer sessionScheduleInstantComputer) {
        this.sessionScheduleInstantComputer = sessionScheduleInstantComputer;
    }

    OfficeDataSet cleanOldSessions(
            OfficeDataSet officeDataSet,
            Office office
    ) {
        // When no physiotherapist has both a license identifier and an activity start date,
        // nothing can be filtered, so the same data set instance is returned.
        if (needsToFilterSessions(office)) {
            ZoneId zoneId = office.getLocation().getZoneId();
            Map<String, Set<Session>> patientSessionsGroupedAndFilteredByTreatment =
                    filterPatientSessionsByTreatment(
                            officeDataSet,
                            office,
                            zoneId
                    );
            ImmutableSet<Session> otherSessions = filterOtherSessions(
                    officeDataSet.getSessions(),
                    office,
                    zoneId
            );
            ImmutableSet<Session> sessions = mergeAllSessions(
                    patientSessionsGroupedAndFilteredByTreatment,
                    otherSessions
            );
            // Treatments and invoices pass through unchanged even if they lost all their sessions;
            // OfficeDataSetCleaner then has the references cleaner prune them.
            return new OfficeDataSet(
                    officeDataSet.getPatients(),
                    officeDataSet.getTreatments(),
                    sessions,
                    officeDataSet.getInvoices()
            );
        } else {
            return officeDataSet;
        }
    }

    private boolean needsToFilterSessions(Office office) {
        return office
                .getPhysiotherapists()
                .stream()
                .anyMatch(
                        physiotherapist -> physiotherapist
                                .getPhysiotherapistLicenseIdentifier()
                                .isPresent() && physiotherapist.getActivityStartDate().isPresent()
                );
    }

    // A physiotherapist's sessions of a treatment are dropped only when all of them precede the activity start.
    private Map<String, Set<Session>> filterPatientSessionsByTreatment(
            OfficeDataSet officeDataSet,
            Office office,
            ZoneId zoneId
    ) {
        // Only PATIENT sessions are grouped, and each must carry a patient session, or
        // Optional.get throws NoSuchElementException. The grouped sets are mutated below, so this
        // map is the working copy of the kept patient sessions.
        Map<String, Set<Session>> sessionsGroupedByTreatment = officeDataSet
                .getSessions()
                .stream()
                .filter(session -> session.getType().equals(SessionType.PATIENT))
                .collect(
                        Collectors.groupingBy(
                                session -> session.getPatientSession().get().getTreatmentId(),
                                Collectors.toSet()
                        )
                );

        for (Physiotherapist physiotherapist : office.getPhysiotherapists()) {
            Optional<LocalDate> optionalStartDate = physiotherapist.getActivityStartDate();
            Optional<String> optionalLicenseIdentifier = physiotherapist.getPhysiotherapistLicenseIdentifier();
            // A physiotherapist lacking either value is skipped, so none of their sessions are
            // removed here.
            if (optionalStartDate.isPresent() && optionalLicenseIdentifier.isPresent()) {
                LocalDate startDate = optionalStartDate.get();
                // This is the start of the day in the office zone, so a session at any time on the
                // start date itself is not before this instant and stays.
                Instant startInstant = startDate
                        .atStartOfDay(zoneId)
                        .toInstant();
                String licenseIdentifier = optionalLicenseIdentifier.get();
                for (String treatmentId : sessionsGroupedByTreatment.keySet()) {
                    Set<Session> treatmentSessions = sessionsGroupedByTreatment.get(treatmentId);
                    // A session belongs to this physiotherapist when its physiotherapist id equals
                    // the license identifier.
                    ImmutableSet<Session> physiotherapistTreatmentSessions = treatmentSessions
                            .stream()
                            .filter(session -> session.getPhysiotherapistId().equals(licenseIdentifier))
                            .collect(toImmutableSet());
                    ImmutableSet<Session> tooOldPhysiotherapistSessions = physiotherapistTreatmentSessions
                            .stream()
                            .filter(
                                    session -> sessionScheduleInstantComputer
                                            .computeSessionScheduleInstant(session.getSchedule(), zoneId)
                                            .isBefore(startInstant)
                            )
                            .collect(toImmutableSet());
                    // For example, if this physiotherapist has three sessions in a treatment and
                    // two precede the start, the sizes 3 and 2 differ and all three stay. If all
                    // three precede it, the sizes match and all three are removed. With no
                    // sessions, both sizes are 0 and nothing changes.
                    if (physiotherapistTreatmentSessions.size() == tooOldPhysiotherapistSessions.size()) {
                        tooOldPhysiotherapistSessions.forEach(treatmentSessions::remove);
                    }
                }
            }
        }
        return sessionsGroupedByTreatment;
    }

    private ImmutableSet<Session> filterOtherSessions(
            ImmutableSet<Session> sessions,
            Office office,
            ZoneId zoneId
    ) {
        // The map is keyed by license identifier, and Collectors.toMap throws
        // IllegalStateException if two qualifying physiotherapists share one.
        Map<String, Instant> startActivityInstantByPhysiotherapist = office
                .getPhysiotherapists()
                .stream()
                .filter(
                        physiotherapist -> physiotherapist.getPhysiotherapistLicenseIdentifier().isPresent()
                                && physiotherapist.getActivityStartDate().isPresent()
                )
                .collect(
                        Collectors.toMap(
                                (physiotherapist) -> physiotherapist.getPhysiotherapistLicenseIdentifier().get(),
                                (physiotherapist) -> physiotherapist
                                        .getActivityStartDate()
                                        .get()
                                        .atStartOfDay(zoneId)
                                        .toInstant()
                        )
                );

        return sessions
                .stream()
                .filter(session -> !session.getType().equals(SessionType.PATIENT))
                .filter(
                        session -> {
                            // A session whose physiotherapist id matches no license identifier
                            // gets null here.
                            Instant startActivityInstant = startActivityInstantByPhysiotherapist.get(session.getPhysiotherapistId());
                            if (startActivityInstant != null) {
                                // Not before: a session scheduled exactly at the start instant is
                                // kept, as the patient-session filter keeps it.
                                return !sessionScheduleInstantComputer
                                        .computeSessionScheduleInstant(session.getSchedule(), zoneId)
                                        .isBefore(startActivityInstant);
                            } else {
                                // With no known start date there is no cut-off, so the session
                                // stays.
                                return true;
                            }
                        }
                )
                .collect(toImmutableSet());
    }

    private ImmutableSet<Session> mergeAllSessions(
            Map<String, Set<Session>> patientSessionsGroupedAndFilteredByTreatment,
            ImmutableSet<Session> otherSessions
    ) {
        // Treatments emptied above contribute nothing here; their treatment records are left for
        // the references cleaner to drop.
        Stream<Session> patientSessionsStream = patientSessionsGroupedAndFilteredByTreatment
                .values()
                .stream()
                .flatMap(Set::stream);
        // Patient sessions and other sessions are split by type, so they never overlap and this
        // only collects them into one immutable set.
        return Stream.concat(patientSessionsStream, otherSessions.stream()).collect(toImmutableSet());
    }
}
