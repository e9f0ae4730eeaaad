/*
 * Pairs one treatment's done sessions with its scheduled sessions, separately for each
 * physiotherapist login found in either set. For each login, done sessions are grouped by date,
 * and each date takes at most one scheduled session from the same date, preferring one whose start
 * time equals a done session's time. Taken sessions are removed from a date map that the helper
 * methods share. Leftover scheduled sessions are then attached, earliest first, to the nearest
 * still unpaired done date less than five days away; if there is none, they become entries with no
 * done sessions. Entries from every login are merged and sorted by getDateTime.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class Kine4000DoneAndScheduledPatientSessionsMatcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000DoneAndScheduledPatientSessionsMatcher.class);

    /**
     * Logins are collected from both inputs, so a physiotherapist with only done or only scheduled
     * sessions still gets entries. Each login's sessions are filtered separately, so a scheduled
     * session is never paired with another login's done sessions. Empty inputs give an empty list.
     */
    ImmutableList<DoneAndScheduledPatientSession> matchDoneAndScheduledPatientSessions(ImmutableSet<Kine4000PatientSession> doneSessions,
                                                                                       ImmutableSet<Kine4000ScheduledPatientSession> scheduledSessions) {
        return Stream.concat(
                        doneSessions
                                .stream().map(Kine4000PatientSession::getPhysiotherapistLogin),
                        scheduledSessions
                                .stream().map(Kine4000ScheduledPatientSession::getPhysiotherapistLogin))
                        .distinct()
                        .map(physiotherapistLogin -> {
                            List<Kine4000PatientSession> physiotherapistDoneSessions = doneSessions.stream()
                                    .filter(doneSession -> doneSession.getPhysiotherapistLogin().equals(physiotherapistLogin))
                                    .collect(Collectors.toList());

                            List<Kine4000ScheduledPatientSession> physiotherapistScheduledSessions = scheduledSessions.stream()
                                    .filter(scheduledSession -> scheduledSession.getPhysiotherapistLogin().equals(physiotherapistLogin))
                                    .collect(Collectors.toList());

                            return matchPhysiotherapistDoneAndScheduledPatientSessions(physiotherapistDoneSessions, physiotherapistScheduledSessions, physiotherapistLogin);
                        })
                        .flatMap(Collection::stream)
                        .sorted(Comparator.comparing(DoneAndScheduledPatientSession::getDateTime))
                        .collect(ImmutableList.toImmutableList());
    }

    /**
     * Works in two phases that share scheduledSessionsByDate: same-date pairing first, then
     * proximity pairing of what is left. findScheduledSession removes each scheduled session it
     * pairs and drops a date once its list empties. After the first phase the map therefore holds
     * only unpaired scheduled sessions.
     */
    private ImmutableSet<DoneAndScheduledPatientSession> matchPhysiotherapistDoneAndScheduledPatientSessions(List<Kine4000PatientSession> doneSessions,
                                                                                                             List<Kine4000ScheduledPatientSession> scheduledSessions,
                                                                                                             String physiotherapistLogin) {
        // For each date
        // Match done sessions with scheduled sessions according to date and time (when a time is present)
        Map<LocalDate, List<Kine4000ScheduledPatientSession>> scheduledSessionsByDate =
                scheduledSessions.stream()
                        .collect(Collectors.groupingBy(Kine4000ScheduledPatientSession::getDate));

        // All done sessions on one date form a single entry, so two done sessions on the same day
        // take only one scheduled session. A date with no scheduled list gets an entry with an
        // empty scheduled session, left for the second phase. The map changes inside this stream,
        // and collecting it completes every change before the leftovers are read below.
        ImmutableSet<DoneAndScheduledPatientSession> directlyMatchedDoneAndScheduledSessions =
                doneSessions
                        .stream()
                        .collect(
                                Collectors.groupingBy(
                                        Kine4000PatientSession::getDate,
                                        ImmutableSet.toImmutableSet()
                                )
                        )
                        .entrySet()
                        .stream()
                        // For each date
                        .map(entry -> {
                            LocalDate date = entry.getKey();
                            ImmutableSet<Kine4000PatientSession> doneSessionsThisDay = entry.getValue();

                            Optional<Kine4000ScheduledPatientSession> optionalScheduledSession =
                                    findScheduledSession(scheduledSessionsByDate, date, doneSessionsThisDay);

                            return new DoneAndScheduledPatientSession(date, physiotherapistLogin, doneSessionsThisDay, optionalScheduledSession);
                        })
                        .collect(ImmutableSet.toImmutableSet());

        // Remaining scheduled sessions
        ImmutableSet<Kine4000ScheduledPatientSession> remainingScheduledSessions =
                scheduledSessionsByDate.values().stream().flatMap(Collection::stream)
                        .collect(ImmutableSet.toImmutableSet());

        // Match remaining scheduled sessions with remaining done sessions within 5 days
        return matchRemainingScheduledSessions(directlyMatchedDoneAndScheduledSessions, remainingScheduledSessions);
    }

    /**
     * Returns empty when the date has no list. A list in the map is never empty: groupingBy only
     * creates keys that have an element, and a key is removed once its list empties, so the
     * fallback to the first element always has one to take. When several done sessions that day
     * carry a time, findAny picks one, and only that time is tried.
     */
    private Optional<Kine4000ScheduledPatientSession> findScheduledSession(Map<LocalDate, List<Kine4000ScheduledPatientSession>> scheduledSessionsByDate,
                                                                           LocalDate date,
                                                                           ImmutableSet<Kine4000PatientSession> patientSessions) {
        List<Kine4000ScheduledPatientSession> scheduledSessions = scheduledSessionsByDate.get(date);

        if (scheduledSessions != null) {
            Optional<LocalTime> optionalTime = patientSessions.stream()
                    .map(Kine4000PatientSession::getTime)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .findAny();

            Kine4000ScheduledPatientSession scheduledSession =
                    findAndRemoveMoreRelevantScheduledSession(scheduledSessions, optionalTime);

            if (scheduledSessions.isEmpty()) {
                scheduledSessionsByDate.remove(date);
            }

            return Optional.of(scheduledSession);
        }

        return Optional.empty();
    }

    /**
     * Removes the chosen session from the list it was given, which is the list held in the date
     * map, so it cannot be paired twice. With a time, the first session whose start time equals it
     * wins; otherwise the first session in list order is taken. Example: with a list of 09:00 and
     * 10:30, a done time of 10:30 takes the second session and leaves 09:00, while a done time of
     * 11:00 takes 09:00.
     */
    private Kine4000ScheduledPatientSession findAndRemoveMoreRelevantScheduledSession(List<Kine4000ScheduledPatientSession> scheduledSessions,
                                                                                      Optional<LocalTime> optionalTime) {
        if (optionalTime.isPresent()) {
            LocalTime time = optionalTime.get();
            Optional<Kine4000ScheduledPatientSession> optionalScheduledSessionWithRightTime =
                    scheduledSessions.stream()
                            .filter(candidateScheduledSession -> candidateScheduledSession.getStartTime().equals(time))
                            .findFirst();

            if (optionalScheduledSessionWithRightTime.isPresent()) {
                Kine4000ScheduledPatientSession scheduledSessionWithRightTime =
                        optionalScheduledSessionWithRightTime.get();

                scheduledSessions.remove(scheduledSessionWithRightTime);
                return scheduledSessionWithRightTime;
            }
        }

        // Default value
        Kine4000ScheduledPatientSession scheduledSession = scheduledSessions.get(0);
        scheduledSessions.remove(0);
        return scheduledSession;
    }

    /**
     * Phase-one entries that already hold a scheduled session pass through unchanged. The others
     * go into a mutable set that is drained as matches are made. Leftover scheduled sessions are
     * handled in date then start time order in a sequential stream, so an earlier one claims its
     * nearest done entry before a later one can.
     */
    private ImmutableSet<DoneAndScheduledPatientSession> matchRemainingScheduledSessions(ImmutableSet<DoneAndScheduledPatientSession> directlyMatchedDoneAndScheduledSessions,
                                                                                        ImmutableSet<Kine4000ScheduledPatientSession> remainingScheduledSessions) {
        Set<DoneAndScheduledPatientSession> notAlreadyMatchedDoneSessions =
                directlyMatchedDoneAndScheduledSessions.stream()
                        .filter(doneAndScheduledPatientSession -> !doneAndScheduledPatientSession.getScheduledPatientSession().isPresent())
                        .collect(Collectors.toSet());

        Stream<DoneAndScheduledPatientSession> alreadyMatchedDoneAndScheduledSessions =
                directlyMatchedDoneAndScheduledSessions.stream()
                        .filter(doneAndScheduledPatientSession -> doneAndScheduledPatientSession.getScheduledPatientSession().isPresent());

        ImmutableSet<DoneAndScheduledPatientSession> newlyMatchedDoneAndScheduledSessions =
                remainingScheduledSessions
                        .stream()
                        .sorted(
                                Comparator.comparing(Kine4000ScheduledPatientSession::getDate)
                                        .thenComparing(Kine4000ScheduledPatientSession::getStartTime)
                        )
                        .map(remainingScheduledSession -> {
                            // Distance is an absolute day count, only entries strictly under five
                            // days qualify, and the nearest wins, with ties going to whichever the
                            // set yields first. Example: a leftover on day 3 with unpaired done
                            // dates on day 6 and day 9 measures 3 and 6 days, so day 6 is taken. A
                            // gap of exactly five days never matches.
                            Optional<DoneAndScheduledPatientSession> optionalMatchedDoneAndScheduledSession =
                                    // Compute duration between this scheduled session and candidate done sessions
                                    notAlreadyMatchedDoneSessions
                                            .stream()
                                            .map(candidateDoneAndScheduledPatientSession -> computeTimeSpanBetweenScheduledAndDoneSessions(remainingScheduledSession, candidateDoneAndScheduledPatientSession))
                                            .filter(scheduledSessionTimeSpan -> scheduledSessionTimeSpan.getDaysBetween() < 5L)
                                            .min(Comparator.comparing(ScheduledSessionTimeSpan::getDaysBetween))
                                            .map(ScheduledSessionTimeSpan::getDoneAndScheduledPatientSession);

                            if (optionalMatchedDoneAndScheduledSession.isPresent()) {
                                DoneAndScheduledPatientSession doneAndScheduledPatientSession =
                                        optionalMatchedDoneAndScheduledSession.get();

                                // Remove the done session from the set of not already matched done sessions because it has now been matched to a scheduled session
                                notAlreadyMatchedDoneSessions.remove(doneAndScheduledPatientSession);

                                // The rebuilt entry keeps the matched entry's date and done
                                // sessions and only gains the scheduled session. Its unpaired
                                // version was just removed from the set, so it is not emitted
                                // twice.
                                return doneAndScheduledPatientSession.toBuilder().scheduledPatientSession(Optional.of(remainingScheduledSession)).build();
                            } else {
                                LOGGER.warn("No done session found in the same treatment to match the scheduled session marked as done {}", remainingScheduledSession);
                                // A leftover with no done entry nearby still yields an entry,
                                // dated on the scheduled date with an empty done set, so it
                                // remains in the result.
                                return new DoneAndScheduledPatientSession(remainingScheduledSession.getDate(), remainingScheduledSession.getPhysiotherapistLogin(), ImmutableSet.of(), Optional.of(remainingScheduledSession));
                            }
                        })
                        .collect(ImmutableSet.toImmutableSet());

        // The unpaired set is read only here, after the newly matched entries were collected, so
        // it reflects every removal. Each done entry therefore appears once, either paired or
        // unpaired.
        return Stream.concat(
                        alreadyMatchedDoneAndScheduledSessions,
                        Stream.concat(
                                newlyMatchedDoneAndScheduledSessions.stream(),
                                notAlreadyMatchedDoneSessions.stream()
                        )
                )
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Takes the absolute value of the signed day difference, so a done date before or after the
     * scheduled date counts alike. Example: scheduled day 8 and done day 5 give -3, which becomes
     * 3.
     */
    private ScheduledSessionTimeSpan computeTimeSpanBetweenScheduledAndDoneSessions(Kine4000ScheduledPatientSession scheduledSession,
                                                                                    DoneAndScheduledPatientSession doneAndScheduledPatientSession) {
        long daysBetween = ChronoUnit.DAYS.between(scheduledSession.getDate(), doneAndScheduledPatientSession.getDoneDate());
        daysBetween = daysBetween > 0L ? daysBetween : -daysBetween;
        return new ScheduledSessionTimeSpan(daysBetween, doneAndScheduledPatientSession);
    }

    /**
     * Pairs a candidate entry with its day distance, so min can pick the closest one and then
     * unwrap it back to the entry.
     */
    @AllArgsConstructor
    @Data
    private static class ScheduledSessionTimeSpan {
        private final long daysBetween;
        private final DoneAndScheduledPatientSession doneAndScheduledPatientSession;
    }
}
