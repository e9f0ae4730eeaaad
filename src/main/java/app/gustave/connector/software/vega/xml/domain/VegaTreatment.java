/*
 * Immutable treatment record; Lombok's @Value makes the fields private and final and generates
 * getters, an all-arguments constructor and value-based equals and hashCode.
 */
package app.gustave.connector.software.vega.xml.domain;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Value;

@Value
public class VegaTreatment {

    String id;
    String patientId;
    String physiotherapistId;
    boolean archived;
    Optional<LocalDate> prescriptionDate;
    String code;
    int ratio1610;
    int ratio1620;
    int ratio1630;

}
