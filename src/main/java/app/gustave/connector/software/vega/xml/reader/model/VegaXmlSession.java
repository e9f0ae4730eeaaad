/*
 * Immutable Jackson XML binding for one session row, keyed by IDRDV and linked to other rows
 * through shared element names: REFPS, REFBENEF, NUMORDO and IDCATEGRDV also appear in the
 * physiotherapist, treatment and session category bindings.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlBooleanDeserializer;

import java.util.Optional;

import lombok.Value;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
public class VegaXmlSession {

    @JacksonXmlProperty(localName = "IDRDV")
    String id;

    @JacksonXmlProperty(localName = "REFPS")
    String physiotherapistId;

    @JacksonXmlProperty(localName = "REFBENEF")
    String patientId;

    /**
     * Kept as raw text, unlike the parsed LocalDate in VegaXmlTreatment.
     */
    @JacksonXmlProperty(localName = "DEBUTRDV")
    String date;

    @JacksonXmlProperty(localName = "DEBUTHRDV")
    Optional<String> startTime;

    @JacksonXmlProperty(localName = "FINHRDV")
    Optional<String> endTime;

    @JacksonXmlProperty(localName = "DATE_FIN_PLAGE_PERIODICITE")
    String recurrenceEndDate;

    @JacksonXmlProperty(localName = "OBJETRDV")
    String subject;

    /**
     * Parsed by the shared HFSQL boolean deserializer rather than by Jackson's default boolean
     * handling.
     */
    @JsonDeserialize(using = HfsqlBooleanDeserializer.class)
    @JacksonXmlProperty(localName = "JOURNEECOMPLETE")
    boolean wholeDay;

    @JacksonXmlProperty(localName = "NUMORDO")
    String treatmentId;

    @JacksonXmlProperty(localName = "STATUTRDV")
    int status;

    @JacksonXmlProperty(localName = "IDCATEGRDV")
    String sessionCategoryId;

}
