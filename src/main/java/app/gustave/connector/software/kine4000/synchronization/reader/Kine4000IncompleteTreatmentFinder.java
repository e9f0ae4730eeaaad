/*
 * Decides whether a patient has a single treatment still in progress and how many sessions it
 * lacks. For each of the patient's treatments, the matcher pairs its done and scheduled sessions,
 * and the resulting entries are counted as effective sessions. A treatment qualifies when it is
 * not archived, has recent activity, and either has a planned count of zero or falls short of it.
 * A result is returned only when exactly one treatment qualifies.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;

import org.springframework.stereotype.Service;

@Service
public class Kine4000IncompleteTreatmentFinder {

    private final Kine4000DoneAndScheduledPatientSessionsMatcher kine4000DoneAndScheduledPatientSessionsMatcher;

    Kine4000IncompleteTreatmentFinder(Kine4000DoneAndScheduledPatientSessionsMatcher kine4000DoneAndScheduledPatientSessionsMatcher) {
        this.kine4000DoneAndScheduledPatientSessionsMatcher = kine4000DoneAndScheduledPatientSessionsMatcher;
    }

    /**
     * Zero or several qualifying treatments both give empty. The effective count is the number of
     * matcher entries, which includes scheduled sessions with no done session. Example: planned 10
     * with 7 entries gives a remaining count of 3; planned 10 with 10 or more entries does not
     * qualify; planned 0 with 4 entries reports 4 and no remaining count.
     */
    Optional<IncompleteTreatment> findIncompleteTreatment(Kine4000IndexedDataSet kine4000IndexedDataSet, int patientId, ZoneId zoneId) {
        ImmutableSet<Kine4000Treatment> treatments = kine4000IndexedDataSet.getTreatmentsByPatientId(patientId);

        ImmutableSet<IncompleteTreatment> incompleteTreatments =
                treatments.stream()
                        .map(treatment -> {
                            ImmutableList<DoneAndScheduledPatientSession> doneAndScheduledPatientSessions = computeDoneAndScheduledPatientSessions(treatment.getId(), kine4000IndexedDataSet);
                            int effectiveSessionsCount = doneAndScheduledPatientSessions.size();
                            int treatmentSessionsCount = treatment.getSessionsCount();

                            if (!treatment.isArchived() && isNotTooOld(treatment, doneAndScheduledPatientSessions, zoneId)) {
                                if (treatmentSessionsCount == 0) {
                                    return new IncompleteTreatment(treatment, effectiveSessionsCount, OptionalInt.empty());
                                } else if (effectiveSessionsCount < treatmentSessionsCount) {
                                    return new IncompleteTreatment(treatment, effectiveSessionsCount, OptionalInt.of(treatmentSessionsCount - effectiveSessionsCount));
                                }
                            }
                            // null marks a treatment that does not qualify, and the nonNull filter
                            // drops it.
                            return null;
                        })
                        .filter(Objects::nonNull)
                        .collect(ImmutableSet.toImmutableSet());

        if (incompleteTreatments.size() == 1) {
            return Optional.of(incompleteTreatments.iterator().next());
        } else {
            return Optional.empty();
        }
    }

    private ImmutableList<DoneAndScheduledPatientSession> computeDoneAndScheduledPatientSessions(int treatmentId, Kine4000IndexedDataSet kine4000IndexedDataSet) {
        ImmutableSet<Kine4000PatientSession> doneSessions = kine4000IndexedDataSet.getDoneSessionsByTreatmentId(treatmentId);
        ImmutableSet<Kine4000ScheduledPatientSession> scheduledSessions = kine4000IndexedDataSet.getScheduledSessionsByTreatmentId(treatmentId);

        return kine4000DoneAndScheduledPatientSessionsMatcher.matchDoneAndScheduledPatientSessions(doneSessions, scheduledSessions);
    }

    /**
     * The reference is today in the given zone minus two months, and both checks use a strict
     * isAfter, so activity exactly on the reference day counts as too old. With no entries, the
     * creation date decides, and a missing creation date means too old. Otherwise, a single entry
     * with a later done date is enough.
     */
    private boolean isNotTooOld(Kine4000Treatment treatment, ImmutableList<DoneAndScheduledPatientSession> doneAndScheduledPatientSessions, ZoneId zoneId) {
        LocalDate referenceDate = LocalDate.now(zoneId).minusMonths(2);

        if (doneAndScheduledPatientSessions.isEmpty()) {
            return treatment.getCreationDate()
                    .map(creationDate -> creationDate.isAfter(referenceDate))
                    .orElse(false);
        }

        return doneAndScheduledPatientSessions.stream()
                .anyMatch(doneAndScheduledPatientSession -> doneAndScheduledPatientSession.getDoneDate().isAfter(referenceDate));
    }
}
