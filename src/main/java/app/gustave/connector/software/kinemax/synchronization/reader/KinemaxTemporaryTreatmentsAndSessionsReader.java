package app.gustave.connector.software.kinemax.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.ActionType;
import app.gustave.connector.backend.synchronization.domain.InstantIntervalSessionSchedule;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.PatientSession;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.software.kinemax.database.KinemaxDatabase;

import com.google.common.collect.ImmutableSet;

import jakarta.persistence.Column;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import lombok.Data;

import org.springframework.stereotype.Service;

/**
 * Create a fake treatment for all sessions that are not linked
 * to a treatment yet.
 */
@Service
class KinemaxTemporaryTreatmentsAndSessionsReader {

    /**
     * Returns one TemporaryTreatmentAndSessions per distinct patient id found in the rows, and an
     * empty set when no row matches. The same now is used as the creation instant for treatments,
     * sessions and invoices.
     */
    ImmutableSet<TemporaryTreatmentAndSessions> readTemporaryTreatmentAndSessions(
            KinemaxDatabase kinemaxDatabase,
            ImmutableSet<String> physiotherapistLicenseNumbers,
            Instant now,
            ZoneId zoneId
    ) {
        // Keyed by the row's patient id and filled as a side effect of the stream below, so it
        // must stay local to this call to keep separate reads independent.
        Map<Integer, TemporaryTreatmentAndSessionsBuilder> treatmentsByPatientId = new HashMap<>();
        // A treatment id of 0 selects sessions not attached to any treatment. Rows in other states
        // get neither a session nor an invoice. The ascending date-then-time ordering matters,
        // because session numbers come from the builder's current size: rows must arrive
        // chronologically for a patient's first session to get number 1, the second 2, and so on.
        kinemaxDatabase.select(
                    KinemaxDatabaseStructure.PATIENT_SESSION_ID_FIELD,
                    KinemaxDatabaseStructure.PATIENT_SESSION_PAYMENT_ID_FIELD,
                    KinemaxDatabaseStructure.PATIENT_SESSION_DATE_FIELD,
                    KinemaxDatabaseStructure.PATIENT_SESSION_TIME_FIELD,
                    KinemaxDatabaseStructure.PATIENT_SESSION_DURATION_FIELD,
                    KinemaxDatabaseStructure.PATIENT_SESSION_STATE_FIELD,
                    KinemaxDatabaseStructure.PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD
                )
                .from(KinemaxDatabaseStructure.PATIENT_SESSIONS_TABLE)
                .leftJoin(KinemaxDatabaseStructure.PATIENTS_TABLE)
                .on(KinemaxDatabaseStructure.PATIENT_SESSION_PAYMENT_ID_FIELD.eq(KinemaxDatabaseStructure.PATIENT_ID_FIELD))
                .leftJoin(KinemaxDatabaseStructure.PHYSIOTHERAPIST_TABLE)
                .on(KinemaxDatabaseStructure.PATIENT_SESSION_PHYSIOTHERAPIST_ID_FIELD.eq(KinemaxDatabaseStructure.PHYSIOTHERAPIST_ID_FIELD))
                .where(KinemaxDatabaseStructure.PATIENT_SESSION_TREATMENT_ID_FIELD.eq(0L))
                .and(KinemaxDatabaseStructure.PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD.in(physiotherapistLicenseNumbers))
                .and(KinemaxDatabaseStructure.PATIENT_SESSION_STATE_FIELD.in(
                        KinemaxDatabaseStructure.SCHEDULED_STATE,
                        KinemaxDatabaseStructure.DONE_STATE
                ))
                .orderBy(
                        KinemaxDatabaseStructure.PATIENT_SESSION_DATE_FIELD.asc(),
                        KinemaxDatabaseStructure.PATIENT_SESSION_TIME_FIELD.asc()
                )
                .fetchStreamInto(KinemaxTemporarySession.class)
                .forEach(kinemaxTemporarySession -> buildTemporaryTreatmentAndSessions(
                        kinemaxTemporarySession,
                        treatmentsByPatientId,
                        now,
                        zoneId
                ));
        // Built only after the stream is exhausted, so each result holds all of its patient's
        // sessions. The order of the returned items follows HashMap iteration and carries no
        // meaning.
        return treatmentsByPatientId.values().stream()
                .map(TemporaryTreatmentAndSessionsBuilder::build)
                .collect(ImmutableSet.toImmutableSet());
    }

    @Data
    private static class KinemaxTemporarySession {
        @Column(name = "sea_id")
        private int id;

        @Column(name = "sea_fse_id")
        private int patientId;

        @Column(name = "sea_etat")
        private int state;

        @Column(name = "sea_date")
        private LocalDate date;

        @Column(name = "sea_heure")
        private LocalTime time;

        /**
         * Added to the start to get the session end; a value of 0 gives an end equal to the start.
         */
        @Column(name = "sea_duree")
        private int durationMinutes;

        @Column(name = "ips_num_id_nat")
        private String physiotherapistLicenseNumber;
    }

    /**
     * Handles one query row, mutating the shared map through the patient's builder.
     */
    private void buildTemporaryTreatmentAndSessions(KinemaxTemporarySession kinemaxTemporarySession,
                                                    Map<Integer, TemporaryTreatmentAndSessionsBuilder> treatmentsByPatientId,
                                                    Instant now,
                                                    ZoneId zoneId) {
        int patientId = kinemaxTemporarySession.getPatientId();
        var temporaryTreatmentAndSessionsBuilder = getOrCreateTreatmentAndSessionsBuilder(patientId, treatmentsByPatientId, now);

        SessionSchedule schedule = buildSchedule(kinemaxTemporarySession, zoneId);
        Session patientSession = Session.patientSession(
                String.valueOf(kinemaxTemporarySession.getId()),
                kinemaxTemporarySession.getPhysiotherapistLicenseNumber(),
                schedule,
                new PatientSession(
                        temporaryTreatmentAndSessionsBuilder.getTreatment().getId(),
                        temporaryTreatmentAndSessionsBuilder.countSessions() + 1,
                        false
                ),
                Optional.empty(),
                now
        );
        temporaryTreatmentAndSessionsBuilder.addSession(patientSession);
        // Only done sessions are invoiced; scheduled ones get just a session. The invoice passes
        // the session id as both of its first two arguments and carries a zero price, since no
        // billing data is read here.
        if (kinemaxTemporarySession.getState() == KinemaxDatabaseStructure.DONE_STATE) {
            Invoice invoice = new Invoice(
                    patientSession.getId(),
                    patientSession.getId(),
                    ActionType.TREATMENT,
                    new Price(0, 0, 0),
                    Optional.empty(),
                    now
            );
            temporaryTreatmentAndSessionsBuilder.addInvoice(invoice);
        }
    }

    private static class TemporaryTreatmentAndSessionsBuilder {
        private final Treatment treatment;
        private final Set<Session> sessions;
        private final Set<Invoice> invoices;

        private TemporaryTreatmentAndSessionsBuilder(Treatment treatment) {
            this.sessions = new HashSet<>();
            this.invoices = new HashSet<>();
            this.treatment = treatment;
        }

        private Treatment getTreatment() {
            return treatment;
        }

        /**
         * Used to number the next session, so it must be read before addSession is called for that
         * session.
         */
        private int countSessions() {
            return sessions.size();
        }

        private void addSession(Session session) {
            sessions.add(session);
        }

        private void addInvoice(Invoice invoice) {
            invoices.add(invoice);
        }

        private TemporaryTreatmentAndSessions build() {
            return new TemporaryTreatmentAndSessions(
                    treatment,
                    ImmutableSet.copyOf(sessions),
                    ImmutableSet.copyOf(invoices)
            );
        }
    }

    /**
     * Returns the patient's existing builder, or creates one whose treatment carries
     * creationInstant. For example, patient 42 gets a treatment with id temporary42 and patient id
     * 42.
     */
    private TemporaryTreatmentAndSessionsBuilder getOrCreateTreatmentAndSessionsBuilder(
            int patientId,
            Map<Integer, TemporaryTreatmentAndSessionsBuilder> treatmentsByPatientId,
            Instant creationInstant) {
        return treatmentsByPatientId.computeIfAbsent(
                patientId,
                id -> {
                    // The temporary prefix keeps these ids apart from real treatment ids, which
                    // KinemaxTreatmentsReader builds from the bare numeric id. The planned session
                    // count is left empty.
                    Treatment treatment = new Treatment(
                            "temporary" + id,
                            String.valueOf(id),
                            "Traitement sans ordonnance",
                            OptionalInt.empty(),
                            false,
                            creationInstant
                    );
                    return new TemporaryTreatmentAndSessionsBuilder(treatment);
                }
        );
    }

    /**
     * Combines the local date and time in zoneId into the start instant and adds the duration. For
     * example, 09:30 with 45 minutes ends at 10:15 when no clock change falls in between.
     */
    private SessionSchedule buildSchedule(KinemaxTemporarySession kinemaxTemporarySession, ZoneId zoneId) {
        Instant startInstant = kinemaxTemporarySession.getDate()
                .atTime(kinemaxTemporarySession.getTime())
                .atZone(zoneId)
                .toInstant();
        Instant endInstant = startInstant.plus(kinemaxTemporarySession.getDurationMinutes(), ChronoUnit.MINUTES);
        InstantIntervalSessionSchedule instantIntervalSessionSchedule = new InstantIntervalSessionSchedule(
                startInstant,
                endInstant
        );
        return SessionSchedule.instantInterval(instantIntervalSessionSchedule);
    }

}
