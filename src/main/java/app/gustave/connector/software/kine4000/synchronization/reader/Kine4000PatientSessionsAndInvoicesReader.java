/*
 * Turns Kine4000 patient sessions, already indexed by treatment, into backend sessions paired with
 * their invoices, and keeps only sessions whose physiotherapist is synchronized.
 * readPatientSessionsAndInvoices walks every non-zero treatment and lets the matcher pair done
 * sessions with scheduled ones. A scheduled session lends its id, schedule and start to the done
 * sessions matched with it, while unmatched done sessions get an identifier derived from their
 * lowest-id member. readFuturePatientSessionsAndInvoices handles scheduled sessions with treatment
 * id 0, grouped per patient, and attaches each one to the patient's incomplete treatment while one
 * is offered, otherwise to a per-patient fallback treatment it creates. Both paths offset creation
 * instants by the data set's sort index and compute invoices through the supplied checker.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.InstantIntervalSessionSchedule;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.PatientSession;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.backend.synchronization.domain.WholeDaySessionSchedule;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Service;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.groupingBy;

/**
 * Spring service with constructor-injected collaborators and no mutable state of its own: per-call
 * counters live in local AtomicIntegers, and the invoices checker is passed in by the caller.
 */
@Service
class Kine4000PatientSessionsAndInvoicesReader {
    /**
     * Name given to the fallback treatment that assignPatientSessionsWithNoTreatmentToATreatment
     * creates for a patient's scheduled sessions that cannot join an incomplete treatment.
     */
    static final String FUTURE_SESSIONS_TREATMENT_NAME = "Séances non pointées";

    /**
     * The parser decides the at-home flag for done sessions, the matcher pairs done and scheduled
     * sessions, and the finder and schedule reader serve the scheduled-session paths.
     */
    private final Kine4000SessionCodeParser kine4000SessionCodeParser;
    private final Kine4000PatientSessionInvoicesComputer kine4000PatientSessionInvoicesComputer;
    private final Kine4000DoneAndScheduledPatientSessionsMatcher kine4000DoneAndScheduledPatientSessionsMatcher;
    private final Kine4000IncompleteTreatmentFinder kine4000IncompleteTreatmentFinder;
    private final Kine4000ScheduledPatientSessionScheduleReader kine4000ScheduledPatientSessionScheduleReader;

    Kine4000PatientSessionsAndInvoicesReader(
            Kine4000SessionCodeParser kine4000SessionCodeParser,
            Kine4000PatientSessionInvoicesComputer kine4000PatientSessionInvoicesComputer,
            Kine4000DoneAndScheduledPatientSessionsMatcher kine4000DoneAndScheduledPatientSessionsMatcher,
            Kine4000IncompleteTreatmentFinder kine4000IncompleteTreatmentFinder,
            Kine4000ScheduledPatientSessionScheduleReader kine4000ScheduledPatientSessionScheduleReader
    ) {
        this.kine4000SessionCodeParser = kine4000SessionCodeParser;
        this.kine4000PatientSessionInvoicesComputer = kine4000PatientSessionInvoicesComputer;
        this.kine4000DoneAndScheduledPatientSessionsMatcher = kine4000DoneAndScheduledPatientSessionsMatcher;
        this.kine4000IncompleteTreatmentFinder = kine4000IncompleteTreatmentFinder;
        this.kine4000ScheduledPatientSessionScheduleReader = kine4000ScheduledPatientSessionScheduleReader;
    }

    /**
     * Entry point for treatment-linked sessions. The result is a set, so values from different
     * treatments that are equal by equals collapse into one entry.
     */
    ImmutableSet<PatientSessionAndInvoices> readPatientSessionsAndInvoices(
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            InvoicesChecker invoicesChecker,
            Location location
    ) {
        ImmutableSet<PatientSessionAndInvoices> result = kine4000IndexedDataSet.getTreatmentsWithPatientSessionsIds().stream()
                // Exclude treatment with id = 0 (sessions not assigned to treatments)
                .filter(treatmentId -> treatmentId != 0)
                .flatMap(treatmentId -> buildTreatmentSessionsAndInvoices(
                        treatmentId,
                        synchronizedPhysiotherapistsRegistry,
                        kine4000IndexedDataSet,
                        invoicesChecker,
                        location
                ).stream())
                .collect(toImmutableSet());
        // The report is printed only after collection, because toImmutableSet forces every
        // treatment, and with it every invoice check, to run first.
        invoicesChecker.printReport();
        return result;
    }

    /**
     * Numbers the sessions of one treatment in the order the matcher returns its pairs. A pair
     * with a scheduled session goes through buildScheduledPatientSessionAndInvoices; a done-only
     * pair has no ready identifier, so one is computed from its done sessions.
     */
    private ImmutableSet<PatientSessionAndInvoices> buildTreatmentSessionsAndInvoices(
            int treatmentId,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            InvoicesChecker invoicesChecker,
            Location location
    ) {
        ImmutableSet<Kine4000PatientSession> doneSessions = kine4000IndexedDataSet.getDoneSessionsByTreatmentId(treatmentId);
        ImmutableSet<Kine4000ScheduledPatientSession> scheduledSessions = kine4000IndexedDataSet.getScheduledSessionsByTreatmentId(treatmentId);

        ImmutableList<DoneAndScheduledPatientSession> doneAndScheduledSessions =
                kine4000DoneAndScheduledPatientSessionsMatcher.matchDoneAndScheduledPatientSessions(doneSessions, scheduledSessions);
        // A mutable holder is needed because the lambda cannot reassign a local, and the stream is
        // sequential, so numbers follow list order. incrementAndGet is evaluated as an argument
        // before the builder runs, so a pair that yields no session still uses up a number: if the
        // second of three pairs is dropped, the kept ones are numbered 1 and 3.
        AtomicInteger sessionCounter = new AtomicInteger(0);

        return doneAndScheduledSessions.stream()
                .map(doneAndScheduledSession -> {
                    if (doneAndScheduledSession.getScheduledPatientSession().isPresent()) {
                        Kine4000ScheduledPatientSession scheduledPatientSession = doneAndScheduledSession.getScheduledPatientSession().get();
                        return buildScheduledPatientSessionAndInvoices(
                                scheduledPatientSession,
                                doneAndScheduledSession.getDonePatientSessions(),
                                sessionCounter.incrementAndGet(),
                                String.valueOf(scheduledPatientSession.getTreatmentId()),
                                synchronizedPhysiotherapistsRegistry,
                                kine4000IndexedDataSet,
                                invoicesChecker,
                                location
                        );
                    } else {
                        return buildDonePatientSessionAndInvoicesIfPhysiotherapistIsSelected(
                                doneAndScheduledSession.getDonePatientSessions(),
                                synchronizedPhysiotherapistsRegistry,
                                sessionCounter.incrementAndGet(),
                                Optional.empty(),
                                kine4000IndexedDataSet,
                                invoicesChecker,
                                location
                        );
                    }
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(toImmutableSet());
    }

    /**
     * Returns empty when the scheduled session's physiotherapist is not synchronized. The
     * treatmentId argument is used only when no done sessions are matched; otherwise the
     * identifier takes the scheduled session's own treatment id.
     */
    private Optional<PatientSessionAndInvoices> buildScheduledPatientSessionAndInvoices(
            Kine4000ScheduledPatientSession scheduledSession,
            ImmutableSet<Kine4000PatientSession> doneSessions,
            int sessionNumber,
            String treatmentId,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            InvoicesChecker invoicesChecker,
            Location location
    ) {
        if (!synchronizedPhysiotherapistsRegistry.isSynchronized(scheduledSession.getPhysiotherapistLogin())) {
            return Optional.empty();
        } else {
            // The schedule is read in the location's zone, and the start of its instant interval
            // anchors the creation instant below.
            SessionSchedule schedule = kine4000ScheduledPatientSessionScheduleReader.readSchedule(scheduledSession, location.getZoneId());
            String sessionId = Kine4000SessionIdComputer.computeScheduledPatientSessionId(scheduledSession);
            Instant startInstant = schedule.getInstantInterval().get().getStartInstant();
            // A scheduled session with nothing done yet becomes a session with an empty invoice
            // set.
            if (doneSessions.isEmpty()) {
                String licenseIdentifier = synchronizedPhysiotherapistsRegistry.getLicenseIdentifier(scheduledSession.getPhysiotherapistLogin());
                // The creation instant is the schedule start shifted by the sort index in
                // milliseconds. For example, a start at 10:00:00.000 with index 2 gives
                // 10:00:00.002, which separates sessions sharing a start when their indexes
                // differ.
                Session session = Session.patientSession(
                        sessionId,
                        licenseIdentifier,
                        schedule,
                        new PatientSession(treatmentId, sessionNumber, isAtHome(scheduledSession)),
                        Optional.empty(),
                        startInstant.plusMillis(kine4000IndexedDataSet.getSessionSortIndex(sessionId))
                );
                return Optional.of(new PatientSessionAndInvoices(session, ImmutableSet.of()));
            } else {
                // The done sessions are published under the scheduled session's id, schedule,
                // start and physiotherapist, so the license comes from the scheduled
                // physiotherapist. If every done session belongs to an unsynchronized
                // physiotherapist, the delegate returns empty and the scheduled session is dropped
                // as well.
                SessionIdentifier sessionIdentifier = new SessionIdentifier(
                        sessionId,
                        schedule,
                        startInstant,
                        String.valueOf(scheduledSession.getTreatmentId()),
                        scheduledSession.getPhysiotherapistLogin()
                );
                return buildDonePatientSessionAndInvoicesIfPhysiotherapistIsSelected(
                        doneSessions,
                        synchronizedPhysiotherapistsRegistry,
                        sessionNumber,
                        Optional.of(sessionIdentifier),
                        kine4000IndexedDataSet,
                        invoicesChecker,
                        location
                );
            }
        }
    }

    /**
     * Scheduled sessions count as at home when their location code is exactly R or S; done
     * sessions are judged by the code parser instead.
     */
    private boolean isAtHome(Kine4000ScheduledPatientSession session) {
        String location = session.getLocation();
        return location.equals("R") || location.equals("S");
    }

    /**
     * Keeps only the done sessions of synchronized physiotherapists and builds one session from
     * them, or returns empty when none remain.
     */
    private Optional<PatientSessionAndInvoices> buildDonePatientSessionAndInvoicesIfPhysiotherapistIsSelected(
            ImmutableSet<Kine4000PatientSession> kine4000Sessions,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            int sessionNumber,
            Optional<SessionIdentifier> optionalSessionIdentifier,
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            InvoicesChecker invoicesChecker,
            Location location
    ) {
        ImmutableSet<Kine4000PatientSession> kine4000SessionsToRead = kine4000Sessions.stream()
                .filter(session -> synchronizedPhysiotherapistsRegistry.isSynchronized(session.getPhysiotherapistLogin()))
                .collect(toImmutableSet());

        if (!kine4000SessionsToRead.isEmpty()) {
            // orElseGet defers computing the default, so it runs only for done-only pairs. It
            // always works on the filtered set, which is non-empty at this point.
            SessionIdentifier sessionIdentifier = optionalSessionIdentifier.orElseGet(() -> computeDefaultSessionIdentifier(kine4000SessionsToRead, location.getZoneId()));
            PatientSessionAndInvoices patientSessionAndInvoices = buildPatientSessionAndInvoices(
                    kine4000SessionsToRead,
                    sessionNumber,
                    kine4000IndexedDataSet,
                    synchronizedPhysiotherapistsRegistry,
                    sessionIdentifier,
                    invoicesChecker,
                    location
            );
            return Optional.of(patientSessionAndInvoices);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Takes the session with the smallest id as representative. The only caller checks for
     * emptiness first, so the exception cannot be reached from there.
     */
    private SessionIdentifier computeDefaultSessionIdentifier(
            ImmutableSet<Kine4000PatientSession> kine4000PatientSessions,
            ZoneId zoneId
    ) {
        return kine4000PatientSessions.stream()
                .min(comparing(Kine4000PatientSession::getId))
                .map(patientSession -> computeDefaultSessionIdentifier(patientSession, zoneId))
                .orElseThrow(() -> new IllegalStateException("Sessions list must not be empty"));
    }

    /**
     * The creation instant is the start of the session's date in the zone, not its time, so
     * done-only sessions of one day share a base instant before the sort-index offset is added.
     */
    private SessionIdentifier computeDefaultSessionIdentifier(Kine4000PatientSession kine4000PatientSession, ZoneId zoneId) {
        SessionSchedule sessionSchedule = computeSessionSchedule(kine4000PatientSession, zoneId);
        return new SessionIdentifier(
                Kine4000SessionIdComputer.computePatientSessionId(kine4000PatientSession),
                sessionSchedule,
                kine4000PatientSession.getDate().atStartOfDay(zoneId).toInstant(),
                String.valueOf(kine4000PatientSession.getTreatmentId()),
                kine4000PatientSession.getPhysiotherapistLogin()
        );
    }

    /**
     * A timed session gets a fixed 30-minute interval; for example, 09:15 gives 09:15 to 09:45
     * local time. plusMinutes on ZonedDateTime works on the instant line, so the span stays 30
     * real minutes across a clock change. An untimed session gets a whole-day schedule on its
     * date.
     */
    private SessionSchedule computeSessionSchedule(Kine4000PatientSession patientSession, ZoneId zoneId) {
        LocalDate date = patientSession.getDate();
        Optional<LocalTime> optionalTime = patientSession.getTime();
        if (optionalTime.isPresent()) {
            ZonedDateTime startDateTime = date.atTime(optionalTime.get()).atZone(zoneId);
            ZonedDateTime endDateTime = startDateTime.plusMinutes(30L);
            return SessionSchedule.instantInterval(new InstantIntervalSessionSchedule(
                            startDateTime.toInstant(),
                            endDateTime.toInstant()
                    )
            );
        } else {
            return SessionSchedule.wholeDay(new WholeDaySessionSchedule(date));
        }
    }

    /**
     * Combines one session and its invoices. The at-home flag is judged over all given done
     * sessions, while the treatment id, license and creation instant come from the identifier.
     */
    private PatientSessionAndInvoices buildPatientSessionAndInvoices(
            ImmutableSet<Kine4000PatientSession> kine4000PatientSessions,
            int sessionNumber,
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            SessionIdentifier sessionIdentifier,
            InvoicesChecker invoicesChecker,
            Location location
    ) {
        boolean atHome = isAtHome(kine4000PatientSessions);
        PatientSession patientSession = new PatientSession(sessionIdentifier.getTreatmentId(), sessionNumber, atHome);
        String licenseIdentifier = synchronizedPhysiotherapistsRegistry.getLicenseIdentifier(sessionIdentifier.getPhysiotherapistLogin());
        Instant creationInstant = sessionIdentifier.getCreationInstant()
                .plusMillis(kine4000IndexedDataSet.getSessionSortIndex(sessionIdentifier.getId()));
        Session session = Session.patientSession(
                sessionIdentifier.getId(),
                licenseIdentifier,
                sessionIdentifier.getSessionSchedule(),
                patientSession,
                Optional.empty(),
                creationInstant
        );

        // Invoices are computed after the session exists because the computer takes it as input,
        // together with the checker handed down from the entry point.
        ImmutableSet<Invoice> invoices = kine4000PatientSessionInvoicesComputer.computeInvoices(
                kine4000PatientSessions,
                sessionIdentifier,
                kine4000IndexedDataSet,
                invoicesChecker,
                session,
                location
        );

        return new PatientSessionAndInvoices(session, invoices);
    }

    /**
     * True as soon as one session's code is parsed as at home; an empty set gives false.
     */
    private boolean isAtHome(ImmutableSet<Kine4000PatientSession> kine4000PatientSessions) {
        return kine4000PatientSessions.stream()
                .anyMatch(kine4000PatientSession -> kine4000SessionCodeParser.isAtHome(kine4000PatientSession.getCode()));
    }

    /**
     * Entry point for scheduled sessions that carry treatment id 0. It uses its own
     * InactiveInvoicesChecker and prints no report. groupingBy builds a hash map, so patients come
     * out in no fixed order, while each patient's list keeps the data set's iteration order.
     */
    ImmutableSet<TreatmentWithPatientSessionsAndInvoices> readFuturePatientSessionsAndInvoices(
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            Location location
    ) {
        InactiveInvoicesChecker invoicesChecker = new InactiveInvoicesChecker();

        Map<Integer, ImmutableList<Kine4000ScheduledPatientSession>> scheduledSessionsByPatientId = kine4000IndexedDataSet.getScheduledSessionsByTreatmentId(0).stream()
                .collect(groupingBy(Kine4000ScheduledPatientSession::getPatientId, toImmutableList()));

        return scheduledSessionsByPatientId.entrySet().stream()
                // exclude sessions not linked to a patient
                .filter(entry -> entry.getKey() != 0)
                .map(entry -> {
                    int patientId = entry.getKey();
                    ImmutableList<Kine4000ScheduledPatientSession> scheduledPatientSessions = entry.getValue();

                    return assignPatientSessionsWithNoTreatmentToATreatment(
                            kine4000IndexedDataSet,
                            synchronizedPhysiotherapistsRegistry,
                            invoicesChecker,
                            patientId,
                            scheduledPatientSessions,
                            location
                    );
                }).collect(toImmutableSet());
    }

    /**
     * Builds at most one fallback treatment per patient, plus the patient's sessions. The returned
     * treatment is empty when every produced session went to an incomplete treatment or when no
     * session was produced.
     */
    private TreatmentWithPatientSessionsAndInvoices assignPatientSessionsWithNoTreatmentToATreatment(
            Kine4000IndexedDataSet kine4000IndexedDataSet,
            Kine4000SynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
            InactiveInvoicesChecker invoicesChecker,
            int patientId,
            ImmutableList<Kine4000ScheduledPatientSession> scheduledPatientSessions,
            Location location
    ) {
        // Looked up once per patient, then replaced in the loop after each session it receives.
        Optional<IncompleteTreatment> optionalIncompleteTreatment =
                kine4000IncompleteTreatmentFinder.findIncompleteTreatment(kine4000IndexedDataSet, patientId, location.getZoneId());
        ImmutableSet.Builder<PatientSessionAndInvoices> patientSessionAndInvoicesBuilder = ImmutableSet.builder();
        AtomicInteger sessionNumber = new AtomicInteger(0);
        Optional<Treatment> optionalTreatment = Optional.empty();
        for (Kine4000ScheduledPatientSession scheduledPatientSession : scheduledPatientSessions) {
            if (optionalIncompleteTreatment.isPresent()) {
                IncompleteTreatment incompleteTreatment = optionalIncompleteTreatment.get();
                int treatmentId = incompleteTreatment.getTreatment().getId();

                // Each session is numbered right after the incomplete treatment's effective count;
                // for example, 8 effective sessions gives number 9. Done sessions are passed
                // empty, so the given treatment id is the one used.
                Optional<PatientSessionAndInvoices> optionalPatientSessionAndInvoices = buildScheduledPatientSessionAndInvoices(
                        scheduledPatientSession,
                        ImmutableSet.of(),
                        incompleteTreatment.getEffectiveTreatmentSessions() + 1,
                        String.valueOf(treatmentId),
                        synchronizedPhysiotherapistsRegistry,
                        kine4000IndexedDataSet,
                        invoicesChecker,
                        location
                );
                optionalPatientSessionAndInvoices.ifPresent(patientSessionAndInvoicesBuilder::add);

                // This is advanced even when the build above returned empty, so a dropped session
                // still takes a slot. Once it returns empty, the remaining sessions go to the
                // fallback branch.
                optionalIncompleteTreatment = incompleteTreatment.addOneExtraSession();
            } else {
                // Fallback treatment id per patient; for example, patient 42 gives
                // PATIENT_42_FUTURE_SESSIONS. Its numbering starts at 1 regardless of how many
                // sessions went to the incomplete treatment, and, as on the other path, dropped
                // sessions still use up numbers.
                String treatmentId = "PATIENT_" + patientId + "_FUTURE_SESSIONS";
                Optional<PatientSessionAndInvoices> optionalPatientSessionAndInvoices = buildScheduledPatientSessionAndInvoices(
                        scheduledPatientSession,
                        ImmutableSet.of(),
                        sessionNumber.incrementAndGet(),
                        treatmentId,
                        synchronizedPhysiotherapistsRegistry,
                        kine4000IndexedDataSet,
                        invoicesChecker,
                        location
                );

                if (optionalPatientSessionAndInvoices.isPresent()) {
                    PatientSessionAndInvoices patientSessionAndInvoices = optionalPatientSessionAndInvoices.get();
                    patientSessionAndInvoicesBuilder.add(patientSessionAndInvoices);
                    // The treatment is created once, from the first kept session, and takes that
                    // session's creation instant.
                    if (!optionalTreatment.isPresent()) {
                        Instant treatmentCreationInstant = patientSessionAndInvoices.getSession().getCreationInstant();
                        Treatment treatment = new Treatment(
                                treatmentId,
                                String.valueOf(patientId),
                                FUTURE_SESSIONS_TREATMENT_NAME,
                                OptionalInt.empty(),
                                false,
                                treatmentCreationInstant
                        );
                        optionalTreatment = Optional.of(treatment);
                    }
                }
            }
        }

        return new TreatmentWithPatientSessionsAndInvoices(optionalTreatment, patientSessionAndInvoicesBuilder.build());
    }
}
