/*
 * Reads every row of the Kinemax treatments table, with no filter, and turns each into a backend
 * Treatment. readTreatments streams the rows into KinemaxTreatment. buildTreatment then derives
 * the planned session count from the treatment code through the injected TreatmentCodeParser. It
 * takes the creation instant from the prescription date, falling back to a default date when that
 * date is missing.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.software.common.date.DefaultDate;
import app.gustave.connector.software.kinemax.database.KinemaxDatabase;

import com.google.common.collect.ImmutableSet;

import jakarta.persistence.Column;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;
import java.util.OptionalInt;

import lombok.Data;

import org.springframework.stereotype.Service;

@Service
class KinemaxTreatmentsReader {

    /**
     * Supplies the planned session count parsed from a treatment's code.
     */
    private final TreatmentCodeParser treatmentCodeParser;

    KinemaxTreatmentsReader(TreatmentCodeParser treatmentCodeParser) {
        this.treatmentCodeParser = treatmentCodeParser;
    }

    /**
     * Reads the whole table on each call; zoneId only affects the creation instants.
     */
    ImmutableSet<Treatment> readTreatments(
            KinemaxDatabase kinemaxDatabase,
            ZoneId zoneId
    ) {
        return kinemaxDatabase.select(
                        KinemaxDatabaseStructure.TREATMENT_ID_FIELD,
                        KinemaxDatabaseStructure.TREATMENT_PATIENT_ID_FIELD,
                        KinemaxDatabaseStructure.TREATMENT_PRESCRIPTION_DATE_FIELD,
                        KinemaxDatabaseStructure.TREATMENT_CODE_FIELD
                )
                .from(KinemaxDatabaseStructure.TREATMENTS_TABLE)
                .fetchStreamInto(KinemaxTreatment.class)
                .map(kinemaxTreatment -> buildTreatment(kinemaxTreatment, zoneId))
                .collect(ImmutableSet.toImmutableSet());
    }

    @Data
    private static class KinemaxTreatment {
        @Column(name = "trt_id")
        private int id;

        @Column(name = "trt_dp_id")
        private int patientId;

        @Column(name = "trt_date_presc")
        private LocalDate prescriptionDate;

        @Column(name = "trt_cotation")
        private String code;
    }

    /**
     * The treatment id and patient id are the Kinemax numbers turned into strings, and the label
     * is fixed for every treatment.
     */
    private Treatment buildTreatment(KinemaxTreatment kinemaxTreatment, ZoneId zoneId) {
        OptionalInt sessionsCount = computeSessionsCount(kinemaxTreatment);
        Instant creationInstant = computeCreationInstant(kinemaxTreatment, zoneId);
        return new Treatment(
                String.valueOf(kinemaxTreatment.getId()),
                String.valueOf(kinemaxTreatment.getPatientId()),
                "Traitement",
                sessionsCount,
                false,
                creationInstant
        );
    }

    /**
     * A non-empty code is parsed to get the planned session count; a null or empty code leaves the
     * count absent.
     */
    private OptionalInt computeSessionsCount(KinemaxTreatment kinemaxTreatment) {
        String code = kinemaxTreatment.getCode();
        if (code != null && !code.isEmpty()) {
            TreatmentCodeParser.TreatmentCode treatmentCode = treatmentCodeParser.parseTreatmentCode(code);
            return OptionalInt.of(treatmentCode.getSessionsCount());
        }
        return OptionalInt.empty();
    }

    /**
     * A present prescription date becomes midnight of that day in zoneId. A null date falls back
     * to DefaultDate.DEFAULT_CREATION_DATE, also at midnight in zoneId.
     */
    private Instant computeCreationInstant(KinemaxTreatment kinemaxTreatment, ZoneId zoneId) {
        return Optional.ofNullable(kinemaxTreatment.getPrescriptionDate())
                .orElse(DefaultDate.DEFAULT_CREATION_DATE)
                .atStartOfDay(zoneId)
                .toInstant();
    }
}
