/*
 * Turns appointment rows from the Kinemax database into synced sessions, each with its invoices.
 * Rows come sorted by date, time and treatment, and are read as one stream. Neighbouring rows with
 * the same physiotherapist, treatment, date and time are folded into one session. The first row of
 * such a group builds the Session, its schedule, its session number and its invoices. Later rows
 * in the group only add a main invoice of a type the session does not have yet. A per-treatment
 * map carries the last session number from row to row, so call order matters.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.ActionType;
import app.gustave.connector.backend.synchronization.domain.InstantIntervalSessionSchedule;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.InvoicePayment;
import app.gustave.connector.backend.synchronization.domain.PatientSession;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.WholeDaySessionSchedule;
import app.gustave.connector.backend.synchronization.schedule.SessionScheduleInstantComputer;
import app.gustave.connector.software.common.session.CheckupDetector;
import app.gustave.connector.software.kinemax.database.KinemaxDatabase;

import com.google.common.collect.ImmutableSet;

import jakarta.persistence.Column;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import static app.gustave.connector.software.kinemax.synchronization.reader.KinemaxDatabaseStructure.*;

@Service
class KinemaxPatientSessionsAndInvoicesReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(KinemaxPatientSessionsAndInvoicesReader.class);

    private final KinemaxSessionCodeParser kinemaxSessionCodeParser;
    private final CheckupDetector checkupDetector;
    private final SessionScheduleInstantComputer sessionScheduleInstantComputer;

    KinemaxPatientSessionsAndInvoicesReader(KinemaxSessionCodeParser kinemaxSessionCodeParser, CheckupDetector checkupDetector, SessionScheduleInstantComputer sessionScheduleInstantComputer) {
        this.kinemaxSessionCodeParser = kinemaxSessionCodeParser;
        this.checkupDetector = checkupDetector;
        this.sessionScheduleInstantComputer = sessionScheduleInstantComputer;
    }

    ImmutableSet<SessionAndInvoices> readPatientSessionsAndInvoices(KinemaxDatabase kinemaxDatabase, ImmutableSet<String> physiotherapistLicenseNumbers, ZoneId zoneId) {

        // Holds the last session number given to each treatment id. Rows come in date order, so a
        // row with no number of its own gets the previous number plus one.
        Map<Integer, Integer> sessionsCountByTreatmentId = new HashMap<>();

        ImmutableSet.Builder<SessionAndInvoices> resultBuilder = ImmutableSet.builder();

        // Holds the group still being built; an AtomicReference because the forEach lambda cannot
        // reassign a local variable. It is empty only before the first row.
        AtomicReference<Optional<KinemaxPatientSessionAndSessionAndInvoices>> optionalPreviousPatientSession = new AtomicReference<>(Optional.empty());
        findPatientSessionsSortedByTreatmentAndDateTime(kinemaxDatabase, physiotherapistLicenseNumbers)
                .forEach(patientSession -> {

                    // Rows are compared only with the previous group, so matching rows that are
                    // not next to each other in the sorted stream start separate sessions.
                    Optional<KinemaxPatientSessionAndSessionAndInvoices> optionalMergeWith = optionalPreviousPatientSession.get()
                            .filter(previousPatientSession -> hasToBeMergedWith(patientSession, previousPatientSession.patientSession()));

                    if (optionalMergeWith.isPresent()) {

                        KinemaxPatientSessionAndSessionAndInvoices sessionAndInvoices = optionalMergeWith.get();

                        // Same instant as in buildInvoices: a row with no time falls back to
                        // midnight in zoneId.
                        Instant sessionInstant = patientSession.getDate()
                                .atTime(Optional.ofNullable(patientSession.getTime()).orElse(LocalTime.MIDNIGHT))
                                .atZone(zoneId)
                                .toInstant();
                        // Uses the group's session id rather than this row's id, so the invoice id
                        // is that session id plus the type, the same id the first row's invoice of
                        // that type would have.
                        Invoice invoice = buildMainInvoice(patientSession, sessionAndInvoices.session().getId(), sessionInstant, zoneId);

                        Set<Invoice> currentInvoices = sessionAndInvoices.invoices();
                        // Example: the first row gave a TREATMENT invoice and this row is a
                        // checkup, so a CHECKUP invoice is added. A second TREATMENT row is logged
                        // and dropped. No travel invoice is built for merged rows, even when they
                        // are at home.
                        if (currentInvoices.stream().noneMatch(existingInvoice -> existingInvoice.getType() == invoice.getType())) {
                            // Sessions not yet started get no invoices, as in buildSessionAndInvoices.
                            if (isPast(sessionAndInvoices.session())) {
                                currentInvoices.add(invoice);
                            }
                        } else {
                            LOGGER.warn("Skipped invoice {} because it is a duplicate (same date time, same physiotherapist and same treatment)", invoice);
                        }

                    } else {

                        // A non-matching row closes the previous group, which is frozen into an
                        // immutable SessionAndInvoices before the new group starts.
                        optionalPreviousPatientSession.get().ifPresent(patientSessionAndSessionAndInvoices -> {
                            SessionAndInvoices finishedSessionAndInvoices = new SessionAndInvoices(patientSessionAndSessionAndInvoices.session(), ImmutableSet.copyOf(patientSessionAndSessionAndInvoices.invoices()));
                            resultBuilder.add(finishedSessionAndInvoices);
                        });
                        SessionAndInvoices sessionAndInvoices = buildSessionAndInvoices(patientSession, sessionsCountByTreatmentId, zoneId);
                        // The invoices are copied into a mutable HashSet so that later merged rows
                        // can add to them.
                        KinemaxPatientSessionAndSessionAndInvoices kinemaxPatientSessionAndSessionAndInvoices = new KinemaxPatientSessionAndSessionAndInvoices(patientSession, sessionAndInvoices.getSession(), new HashSet<>(sessionAndInvoices.getInvoices()));
                        optionalPreviousPatientSession.set(Optional.of(kinemaxPatientSessionAndSessionAndInvoices));

                    }

                });
        // The last group has no following row to close it, so it is emitted here; with no rows at
        // all nothing is added.
        optionalPreviousPatientSession.get().ifPresent(patientSessionAndSessionAndInvoices -> {
            SessionAndInvoices sessionAndInvoices = new SessionAndInvoices(patientSessionAndSessionAndInvoices.session(), ImmutableSet.copyOf(patientSessionAndSessionAndInvoices.invoices()));
            resultBuilder.add(sessionAndInvoices);
        });

        return resultBuilder.build();
    }

    /**
     * Working state of one group: the first row, kept for merge checks, plus the session and its
     * growing invoice set.
     */
    private record KinemaxPatientSessionAndSessionAndInvoices(KinemaxPatientSession patientSession, Session session, Set<Invoice> invoices) {
    }

    /**
     * Keeps only rows of the given license numbers, with a state other than not-yet-scheduled or
     * cancelled and a treatment id other than 0. The order is date, then time, then treatment, so
     * neighbouring rows with equal date, time and treatment can be merged; payment id descending
     * and row id ascending settle ties. Payment dates come from a left join, so rows with no
     * payment have a null payment date.
     */
    private Stream<KinemaxPatientSession> findPatientSessionsSortedByTreatmentAndDateTime(KinemaxDatabase kinemaxDatabase, ImmutableSet<String> physiotherapistLicenseNumbers) {
        return kinemaxDatabase
                .select(
                        PATIENT_SESSION_ID_FIELD,
                        PATIENT_SESSION_DATE_FIELD,
                        PATIENT_SESSION_TIME_FIELD,
                        PATIENT_SESSION_DURATION_FIELD,
                        PATIENT_SESSION_AT_HOME_FIELD,
                        PATIENT_SESSION_NUMBER_FIELD,
                        PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD,
                        PATIENT_SESSION_TREATMENT_ID_FIELD,
                        PATIENT_SESSION_STANDARD_PRICE_FIELD,
                        PATIENT_SESSION_TOTAL_PRICE_FIELD,
                        PATIENT_SESSION_EXTRA_PRICE_FIELD,
                        PATIENT_SESSION_CODE_FIELD,
                        PAYMENT_DATE_FIELD
                )
                .from(PATIENT_SESSIONS_TABLE)
                .innerJoin(PHYSIOTHERAPIST_TABLE).on(PATIENT_SESSION_PHYSIOTHERAPIST_ID_FIELD.eq(PHYSIOTHERAPIST_ID_FIELD))
                .leftJoin(PAYMENTS_TABLE).on(PATIENT_SESSION_PAYMENT_ID_FIELD.eq(PAYMENT_ID_FIELD))
                .where(
                        PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD.in(physiotherapistLicenseNumbers)
                                .and(PATIENT_SESSION_STATE_FIELD.notIn(NOT_YET_SCHEDULED_STATE, CANCELLED_STATE))
                                .and(PATIENT_SESSION_TREATMENT_ID_FIELD.notEqual(0L))
                )
                .orderBy(
                        PATIENT_SESSION_DATE_FIELD.asc(),
                        PATIENT_SESSION_TIME_FIELD.asc(),
                        PATIENT_SESSION_TREATMENT_ID_FIELD.asc(),
                        PATIENT_SESSION_PAYMENT_ID_FIELD.desc(),
                        PATIENT_SESSION_ID_FIELD.asc()
                )
                .fetchStreamInto(KinemaxPatientSession.class);
    }

    /**
     * Time is compared with Objects.equals because it can be null; two rows with no time on the
     * same day match. The license number must not be null, since equals is called on it.
     */
    private boolean hasToBeMergedWith(KinemaxPatientSession patientSession, KinemaxPatientSession referencePatientSession) {
        return patientSession.getPhysiotherapistLicenseNumber().equals(referencePatientSession.getPhysiotherapistLicenseNumber())
                && patientSession.getTreatmentId() == referencePatientSession.getTreatmentId()
                && patientSession.getDate().equals(referencePatientSession.getDate())
                && Objects.equals(patientSession.getTime(), referencePatientSession.getTime());
    }

    @Data
    private static class KinemaxPatientSession {
        @Column(name = "sea_id")
        private int id;
        @Column(name = "ips_num_id_nat")
        private String physiotherapistLicenseNumber;
        @Column(name = "sea_date")
        private LocalDate date;
        /**
         * Null when the row has no time; buildSchedule then makes a whole-day schedule.
         */
        @Column(name = "sea_heure")
        private LocalTime time;
        @Column(name = "sea_duree")
        private int durationMinutes;
        @Column(name = "sea_a_domicile")
        private boolean atHome;
        /**
         * Progress text whose part before the first "/" is read as the session number, such as
         * "3/10" giving 3.
         */
        @Column(name = "sea_ordre_seance")
        private String sessionNumber;
        @Column(name = "sea_trt_id")
        private int treatmentId;
        @Column(name = "sea_montant_hono")
        private double standardPrice;
        @Column(name = "sea_montant_facture")
        private double totalPrice;
        @Column(name = "sea_mnt_depass")
        private double extraPrice;
        @Column(name = "sea_cotation")
        private String code;
        /**
         * Null when the left join found no payment row.
         */
        @Column(name = "fse_date_fse")
        private LocalDate paymentDate;
    }

    private SessionAndInvoices buildSessionAndInvoices(KinemaxPatientSession kinemaxPatientSession,
                                                       Map<Integer, Integer> sessionsCountByTreatmentId,
                                                       ZoneId zoneId) {
        Session session = buildSession(kinemaxPatientSession, sessionsCountByTreatmentId, zoneId);
        // Sessions that have not started yet get no invoices.
        ImmutableSet<Invoice> invoices = isPast(session) ? buildInvoices(kinemaxPatientSession, zoneId) : ImmutableSet.of();
        return new SessionAndInvoices(session, invoices);
    }

    private Session buildSession(KinemaxPatientSession kinemaxPatientSession,
                                 Map<Integer, Integer> sessionsCountByTreatmentId,
                                 ZoneId zoneId) {
        // Must run once per new group, in stream order, since it updates the shared map.
        int sessionNumber = computeSessionNumber(kinemaxPatientSession, sessionsCountByTreatmentId);
        SessionSchedule schedule = buildSchedule(kinemaxPatientSession, zoneId);
        PatientSession patientSession = new PatientSession(
                String.valueOf(kinemaxPatientSession.getTreatmentId()),
                sessionNumber,
                kinemaxPatientSession.isAtHome()
        );
        // No value is given for the optional argument, and the schedule instant comes from the
        // shared computer using the same zone.
        return Session.patientSession(
                String.valueOf(kinemaxPatientSession.getId()),
                kinemaxPatientSession.getPhysiotherapistLicenseNumber(),
                schedule,
                patientSession,
                Optional.empty(),
                sessionScheduleInstantComputer.computeSessionScheduleInstant(schedule, zoneId)
        );
    }

    /**
     * Example: 10:00 on a date with 30 minutes gives an interval from 10:00 to 10:30 in zoneId. A
     * duration of 0 gives equal start and end.
     */
    private static SessionSchedule buildSchedule(KinemaxPatientSession kinemaxPatientSession, ZoneId zoneId) {
        LocalDate date = kinemaxPatientSession.getDate();
        LocalTime time = kinemaxPatientSession.getTime();
        if (time != null) {
            Instant startInstant = date.atTime(time)
                    .atZone(zoneId)
                    .toInstant();
            Instant endInstant = startInstant.plus(Duration.ofMinutes(kinemaxPatientSession.getDurationMinutes()));
            InstantIntervalSessionSchedule instantIntervalSessionSchedule = new InstantIntervalSessionSchedule(
                    startInstant,
                    endInstant
            );
            return SessionSchedule.instantInterval(instantIntervalSessionSchedule);
        }
        return SessionSchedule.wholeDay(new WholeDaySessionSchedule(date));
    }

    /**
     * An interval is past once its start is before now, so a session under way counts as past. A
     * whole-day session counts as past from its own date onward, compared with today in the JVM
     * default zone. A schedule with neither form throws.
     */
    private boolean isPast(Session session) {
        Optional<InstantIntervalSessionSchedule> optionalInstantInterval = session.getSchedule().getInstantInterval();
        if (optionalInstantInterval.isPresent()) {
            return optionalInstantInterval.orElseThrow()
                    .getStartInstant()
                    .isBefore(Instant.now());
        }
        Optional<WholeDaySessionSchedule> optionalWholeDay = session.getSchedule().getWholeDay();
        if (optionalWholeDay.isPresent()) {
            return !optionalWholeDay.orElseThrow()
                    .getDate()
                    .isAfter(LocalDate.now());
        } else {
            throw new IllegalStateException();
        }
    }

    private int computeSessionNumber(KinemaxPatientSession kinemaxPatientSession, Map<Integer, Integer> sessionsCountByTreatmentId) {
        // A number in the row wins; the registry is only used when the text is null or empty.
        int sessionNumber = parseSessionNumber(kinemaxPatientSession).orElseGet(() -> readSessionNumberFromRegistry(kinemaxPatientSession, sessionsCountByTreatmentId));
        // The map is updated with the chosen number even when it was parsed, so the next
        // unnumbered row of this treatment continues from it.
        sessionsCountByTreatmentId.put(kinemaxPatientSession.getTreatmentId(), sessionNumber);
        return sessionNumber;
    }

    private OptionalInt parseSessionNumber(KinemaxPatientSession kinemaxPatientSession) {
        String treatmentProgress = kinemaxPatientSession.getSessionNumber();
        if (treatmentProgress != null && !treatmentProgress.isEmpty()) {
            // Throws NumberFormatException when the part before "/" is not an integer, which stops
            // the whole read.
            int sessionNumber = Integer.parseInt(treatmentProgress.split("/")[0]);
            return OptionalInt.of(sessionNumber);
        } else {
            return OptionalInt.empty();
        }
    }

    private Integer readSessionNumberFromRegistry(KinemaxPatientSession kinemaxPatientSession, Map<Integer, Integer> sessionsCountByTreatmentId) {
        // The first unnumbered row of a treatment with no earlier row gets 1; later ones get the
        // last stored number plus one.
        return Optional.ofNullable(sessionsCountByTreatmentId.get(kinemaxPatientSession.getTreatmentId()))
                .map(number -> number + 1)
                .orElse(1);
    }

    private ImmutableSet<Invoice> buildInvoices(KinemaxPatientSession kinemaxPatientSession, ZoneId zoneId) {

        String sessionId = String.valueOf(kinemaxPatientSession.getId());
        // A null time falls back to midnight, so a whole-day session is dated at the start of its
        // day in zoneId.
        Instant sessionInstant = kinemaxPatientSession.getDate()
                .atTime(Optional.ofNullable(kinemaxPatientSession.getTime()).orElse(LocalTime.MIDNIGHT))
                .atZone(zoneId)
                .toInstant();
        Invoice invoice = buildMainInvoice(kinemaxPatientSession, sessionId, sessionInstant, zoneId);

        if (kinemaxPatientSession.isAtHome()) {
            Price mainPrice = invoice.getPrice();
            // The travel amount is whatever part of the billed total is not already in the main
            // invoice's price. Example: total 20.50 gives 2050 cents; if the main price parts add
            // up to 1613, travel is 437. Nothing stops the result from being zero or negative.
            int travelPriceAmount = convertToCents(kinemaxPatientSession.getTotalPrice())
                    - mainPrice.getExtraPrice()
                    - mainPrice.getSocialSecurityPrice()
                    - mainPrice.getMutualFundPrice();
            Price travelPrice = new Price(travelPriceAmount, 0, 0);
            // The travel invoice reuses the main invoice's payment and instant; its id is the
            // session id plus TRAVEL.
            Invoice travelInvoice = new Invoice(
                    sessionId + ActionType.TRAVEL,
                    sessionId,
                    ActionType.TRAVEL,
                    travelPrice,
                    invoice.getPayment(),
                    sessionInstant
            );
            return ImmutableSet.of(
                    invoice,
                    travelInvoice
            );
        } else {
            return ImmutableSet.of(invoice);
        }
    }

    /**
     * The standard amount fills the first price part and the extra amount the third; the middle
     * part is 0. The type decides both the invoice id suffix and whether merging counts it as a
     * duplicate.
     */
    private Invoice buildMainInvoice(KinemaxPatientSession kinemaxPatientSession, String sessionId, Instant sessionInstant, ZoneId zoneId) {
        Optional<InvoicePayment> invoicePayment = computePayment(kinemaxPatientSession, zoneId);
        ActionType type = isCheckup(kinemaxPatientSession) ? ActionType.CHECKUP : ActionType.TREATMENT;
        Price price = new Price(
                convertToCents(kinemaxPatientSession.getStandardPrice()),
                0,
                convertToCents(kinemaxPatientSession.getExtraPrice())
        );
        return new Invoice(
                sessionId + type,
                sessionId,
                type,
                price,
                invoicePayment,
                sessionInstant
        );
    }

    private int convertToCents(double amount) {
        // Rounds to the nearest cent instead of truncating, so 16.13, which may be stored as
        // 16.1299..., becomes 1613 cents. Amounts above about 21 million overflow int.
        return (int) Math.round(amount * 100D);
    }

    private boolean isCheckup(KinemaxPatientSession kinemaxPatientSession) {
        // A missing code or one the parser rejects counts as not a checkup; otherwise the parsed
        // type and coefficient decide.
        return Optional.ofNullable(kinemaxPatientSession.getCode())
                .flatMap(kinemaxSessionCodeParser::parseSessionCode)
                .map(sessionDefinition -> checkupDetector.isCheckup(sessionDefinition.getType(), sessionDefinition.getCoefficient()))
                .orElse(false);
    }

    private Optional<InvoicePayment> computePayment(KinemaxPatientSession kinemaxPatientSession, ZoneId zoneId) {
        if (kinemaxPatientSession.getPaymentDate() != null) {
            // Only a date is known, so payment is placed at the start of that day in zoneId.
            Instant paymentInstant = kinemaxPatientSession.getPaymentDate().atStartOfDay(zoneId).toInstant();
            return Optional.of(new InvoicePayment(paymentInstant));
        } else {
            return Optional.empty();
        }
    }


}
