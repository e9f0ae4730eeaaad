/*
 * Turns a flat Kine4000DataSet into lookup tables, so readers can fetch related records by id
 * without scanning lists again. The static build method does all the indexing once. The private
 * constructor then stores ten immutable collections, which the package-level getters only read.
 * Lookups that return collections give an empty set for an unknown id, and single-record lookups
 * give an empty Optional, so callers never see null. Done and scheduled sessions are wrapped
 * behind one interface so that one sort-index registry covers both kinds by id, date and time.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.groupingBy;

import app.gustave.connector.software.common.session.SessionSortIndexRegistry;
import app.gustave.connector.software.common.session.SessionSortIndexRegistryBuilder;
import app.gustave.connector.software.kine4000.database.domain.Kine4000DataSet;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Patient;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSessionInvoice;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Payment;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.collect.Sets.SetView;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok builds this private constructor with its parameters in field declaration order, and the
 * ConstructorProperties names must follow that same order. Adding, removing or reordering a field
 * means updating this list and the constructor call in build.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE, onConstructor_ = {@ConstructorProperties({"patients", "treatmentsByPatientId", "scheduledSessionsByPatientId",
        "scheduledSessionsByTreatmentId", "doneSessionsByTreatment", "treatmentsWithPatientSessionsIds", "treatmentsByIds",
        "patientSessionInvoicesById", "paymentsById", "sortIndexRegistry"})})
class Kine4000IndexedDataSet {

    // Patients keep the data set's own order and are exposed to package readers without any
    // indexing.
    @Getter(AccessLevel.PACKAGE)
    private final ImmutableList<Kine4000Patient> patients;
    private final ImmutableMap<Integer, ImmutableSet<Kine4000Treatment>> treatmentsByPatientId;
    // Each scheduled session appears both here and in scheduledSessionsByTreatmentId, because
    // build groups the same list twice by different keys.
    private final ImmutableMap<Integer, ImmutableSet<Kine4000ScheduledPatientSession>> scheduledSessionsByPatientId;
    private final ImmutableMap<Integer, ImmutableSet<Kine4000ScheduledPatientSession>> scheduledSessionsByTreatmentId;
    private final ImmutableMap<Integer, ImmutableSet<Kine4000PatientSession>> doneSessionsByTreatment;
    // Holds the union of treatment ids found in scheduled or done sessions, whether or not
    // treatmentsByIds holds a record for that id.
    @Getter(AccessLevel.PACKAGE)
    private final ImmutableSet<Integer> treatmentsWithPatientSessionsIds;
    private final ImmutableMap<Integer, Kine4000Treatment> treatmentsByIds;
    // Keyed by the invoice's patient session id, so one session can map to several invoices.
    private final ImmutableMap<Integer, ImmutableSet<Kine4000PatientSessionInvoice>> patientSessionInvoicesById;
    private final ImmutableMap<Integer, Kine4000Payment> paymentsById;

    // Built from done and scheduled sessions together, so indices are comparable across the two
    // kinds.
    private final SessionSortIndexRegistry<String> sortIndexRegistry;

    // An id absent from the treatment list gives an empty Optional.
    Optional<Kine4000Treatment> getTreatmentById(int treatmentId) {
        return Optional.ofNullable(treatmentsByIds.get(treatmentId));
    }

    // Falls back to an empty set, so a patient without treatments needs no null check.
    ImmutableSet<Kine4000Treatment> getTreatmentsByPatientId(int patientId) {
        return treatmentsByPatientId.getOrDefault(patientId, ImmutableSet.of());
    }

    ImmutableSet<Kine4000ScheduledPatientSession> getScheduledSessionsByPatientId(int patientId) {
        return this.scheduledSessionsByPatientId.getOrDefault(patientId, ImmutableSet.of());
    }

    ImmutableSet<Kine4000ScheduledPatientSession> getScheduledSessionsByTreatmentId(int treatmentId) {
        return this.scheduledSessionsByTreatmentId.getOrDefault(treatmentId, ImmutableSet.of());
    }

    ImmutableSet<Kine4000PatientSession> getDoneSessionsByTreatmentId(int treatmentId) {
        return this.doneSessionsByTreatment.getOrDefault(treatmentId, ImmutableSet.of());
    }

    // The argument is a patient session id, not an invoice id.
    ImmutableSet<Kine4000PatientSessionInvoice> getPatientSessionInvoices(int patientSessionId) {
        return this.patientSessionInvoicesById.getOrDefault(patientSessionId, ImmutableSet.of());
    }

    Optional<Kine4000Payment> getPaymentById(int id) {
        return Optional.ofNullable(paymentsById.get(id));
    }

    // The id must be computed by Kine4000SessionIdComputer, as the wrappers do in build, so that
    // it matches the key that was registered.
    int getSessionSortIndex(String sessionId) {
        return sortIndexRegistry.getSessionSortIndex(sessionId);
    }

    // toImmutableMap throws IllegalArgumentException when two payments or two treatments share an
    // id, so a duplicate aborts the whole build. The groupingBy indexes instead gather records
    // with equal keys into one set.
    static Kine4000IndexedDataSet build(Kine4000DataSet dataSet) {
        // groupingBy yields a mutable map, which is copied to an ImmutableMap only at the
        // constructor call.
        Map<Integer, ImmutableSet<Kine4000Treatment>> treatmentsByPatientId = dataSet.getTreatments().stream()
                .collect(groupingBy(Kine4000Treatment::getPatientId, toImmutableSet()));

        ImmutableMap<Integer, Kine4000Payment> paymentsById = dataSet.getPayments().stream()
                .collect(toImmutableMap(Kine4000Payment::getId, identity()));

        // Scheduled sessions with treatment id 0 form their own bucket, which
        // Kine4000NoteSessionsReader looks up to find notes.
        ImmutableMap<Integer, ImmutableSet<Kine4000ScheduledPatientSession>> scheduledSessionsByTreatmentId = ImmutableMap.copyOf(dataSet.getScheduledPatientSessions().stream()
                .collect(groupingBy(Kine4000ScheduledPatientSession::getTreatmentId, toImmutableSet())));

        ImmutableMap<Integer, ImmutableSet<Kine4000ScheduledPatientSession>> scheduledSessionsByPatientId = ImmutableMap.copyOf(dataSet.getScheduledPatientSessions().stream()
                .collect(groupingBy(Kine4000ScheduledPatientSession::getPatientId, toImmutableSet())));

        ImmutableMap<Integer, ImmutableSet<Kine4000PatientSession>> doneSessionsByTreatment = ImmutableMap.copyOf(dataSet.getPatientSessions().stream()
                .collect(groupingBy(Kine4000PatientSession::getTreatmentId, toImmutableSet())));

        // Sets.union is a live view over both key sets, and immutableCopy at the constructor call
        // takes a snapshot of it; for example, scheduled keys {1, 2} and done keys {2, 5} give {1,
        // 2, 5}.
        SetView<Integer> treatmentsIds = Sets.union(scheduledSessionsByTreatmentId.keySet(), doneSessionsByTreatment.keySet());

        ImmutableMap<Integer, Kine4000Treatment> treatmentsById = dataSet.getTreatments().stream()
                .collect(toImmutableMap(Kine4000Treatment::getId, identity()));

        ImmutableMap<Integer, ImmutableSet<Kine4000PatientSessionInvoice>> patientSessionInvoicesById = ImmutableMap.copyOf(dataSet.getPatientSessionInvoices().stream()
                .collect(groupingBy(Kine4000PatientSessionInvoice::getPatientSessionId, toImmutableSet())));

        SessionSortIndexRegistry<String> sortIndexRegistry = computeSessionsSortIndices(dataSet);

        return new Kine4000IndexedDataSet(dataSet.getPatients(), ImmutableMap.copyOf(treatmentsByPatientId), scheduledSessionsByPatientId,
                scheduledSessionsByTreatmentId, doneSessionsByTreatment, treatmentsIds.immutableCopy(), treatmentsById, patientSessionInvoicesById,
                paymentsById, sortIndexRegistry);
    }

    // Puts done sessions first and scheduled sessions second into one list, then passes it to the
    // registry builder with functions for id, date and optional time.
    private static SessionSortIndexRegistry<String> computeSessionsSortIndices(Kine4000DataSet dataSet) {
        Stream<Kine4000SessionWrapper> patientSessionsStream = dataSet.getPatientSessions().stream()
                .map(Kine4000PatientSessionWrapper::new);
        Stream<Kine4000SessionWrapper> scheduledPatientSessionsStream = dataSet.getScheduledPatientSessions().stream()
                .map(Kine4000ScheduledPatientSessionWrapper::new);

        ImmutableList<Kine4000SessionWrapper> sessionsWrappers = Stream.concat(patientSessionsStream, scheduledPatientSessionsStream)
                .collect(toImmutableList());

        return SessionSortIndexRegistryBuilder.build(sessionsWrappers, Kine4000SessionWrapper::getId, Kine4000SessionWrapper::getDate,
                Kine4000SessionWrapper::getTime);
    }

    // Gives the two session kinds one shape, so the registry builder handles a single element
    // type.
    private interface Kine4000SessionWrapper {
        String getId();

        LocalDate getDate();

        Optional<LocalTime> getTime();
    }

    private static class Kine4000PatientSessionWrapper implements Kine4000SessionWrapper {

        private final Kine4000PatientSession patientSession;

        private Kine4000PatientSessionWrapper(Kine4000PatientSession patientSession) {
            this.patientSession = patientSession;
        }

        @Override
        public String getId() {
            // Uses the same id computation that readers pass to getSessionSortIndex.
            return Kine4000SessionIdComputer.computePatientSessionId(patientSession);
        }

        @Override
        public LocalDate getDate() {
            return patientSession.getDate();
        }

        @Override
        public Optional<LocalTime> getTime() {
            // A done session may have no time, and that empty Optional is passed through as is.
            return patientSession.getTime();
        }
    }

    private static class Kine4000ScheduledPatientSessionWrapper implements Kine4000SessionWrapper {

        private final Kine4000ScheduledPatientSession scheduledPatientSession;

        private Kine4000ScheduledPatientSessionWrapper(Kine4000ScheduledPatientSession scheduledPatientSession) {
            this.scheduledPatientSession = scheduledPatientSession;
        }

        @Override
        public String getId() {
            return Kine4000SessionIdComputer.computeScheduledPatientSessionId(scheduledPatientSession);
        }

        @Override
        public LocalDate getDate() {
            return scheduledPatientSession.getDate();
        }

        @Override
        public Optional<LocalTime> getTime() {
            // A scheduled session always reports a time; Optional.of throws NullPointerException
            // if the start time is null.
            return Optional.of(scheduledPatientSession.getStartTime());
        }
    }
}
