/*
 * Immutable XML binding for one treatment row, keyed by NUMORDO, which sessions also carry, and
 * tied to a patient and a physiotherapist through REFBENEF and REFPS.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateDeserializer;
import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlYesNoBooleanDeserializer;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Value;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
public class VegaXmlTreatment {

    @JacksonXmlProperty(localName = "NUMORDO")
    String id;

    @JacksonXmlProperty(localName = "REFBENEF")
    String patientId;

    @JacksonXmlProperty(localName = "REFPS")
    String physiotherapistId;

    /**
     * Uses HfsqlYesNoBooleanDeserializer, which is a different deserializer from the one
     * VegaXmlSession uses for wholeDay.
     */
    @JsonDeserialize(using = HfsqlYesNoBooleanDeserializer.class)
    @JacksonXmlProperty(localName = "ARCHIVE")
    boolean archived;

    /**
     * contentUsing applies the HFSQL date deserializer to the LocalDate inside the Optional, not
     * to the Optional itself.
     */
    @JsonDeserialize(contentUsing = HfsqlDateDeserializer.class)
    @JacksonXmlProperty(localName = "DATEPRESCR")
    Optional<LocalDate> prescriptionDate;

    @JacksonXmlProperty(localName = "TXCOTATION")
    String code;

    @JacksonXmlProperty(localName = "TAUX1610")
    int ratio1610;

    @JacksonXmlProperty(localName = "TAUX1620")
    int ratio1620;

    @JacksonXmlProperty(localName = "TAUX1630")
    int ratio1630;

}
