/*
 * Binds one session row of an HFSQL XML export to an immutable value, where each field takes the
 * text of the child element named in its annotation. Rows are gathered by VegaXmlPatientSessions.
 * They join VegaXmlPayment through the shared NUMFSE element and VegaXmlPatientSessionMapping
 * through NUMSEANCE.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlBooleanDeserializer;

import lombok.Value;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
public class VegaXmlPatientSession {

    /**
     * Read from the same element name as VegaXmlPatientSessionMapping.patientSessionId, so mapping
     * rows refer to sessions by this value.
     */
    @JacksonXmlProperty(localName = "NUMSEANCE")
    String id;

    @JacksonXmlProperty(localName = "NUMORDO")
    String treatmentId;

    /** For a session the physiotherapist ID: the person responsible for the session. */
    @JacksonXmlProperty(localName = "REFPS")
    String physiotherapistId;

    @JacksonXmlProperty(localName = "REFBENEF")
    String patientId;

    /** For a session the payment ID: this is how payments and sessions are related to each other. */
    @JacksonXmlProperty(localName = "NUMFSE")
    String paymentId;

    @JacksonXmlProperty(localName = "ETAT")
    int state;

    /**
     * Flag elements are decoded by HfsqlBooleanDeserializer instead of Jackson's default boolean
     * parsing, and weekEnd and night below do the same.
     */
    @JsonDeserialize(using = HfsqlBooleanDeserializer.class)
    @JacksonXmlProperty(localName = "LIEUEXE")
    boolean atHome;

    @JacksonXmlProperty(localName = "CODEPREST")
    String treatmentCode;

    @JacksonXmlProperty(localName = "COTATION1")
    double treatmentCoefficient;

    @JsonDeserialize(using = HfsqlBooleanDeserializer.class)
    @JacksonXmlProperty(localName = "DIMFERIE")
    boolean weekEnd;

    @JsonDeserialize(using = HfsqlBooleanDeserializer.class)
    @JacksonXmlProperty(localName = "INDNUIT")
    boolean night;

    @JacksonXmlProperty(localName = "DEPASSE")
    int extraPrice;

    @JacksonXmlProperty(localName = "COMMENT")
    String comment;

    @JacksonXmlProperty(localName = "IKP")
    int standardTravelDistanceKilometers;

    @JacksonXmlProperty(localName = "IKM")
    int mountainTravelDistanceKilometers;

    @JacksonXmlProperty(localName = "IKS")
    int hikingTravelDistanceKilometers;

    /**
     * Kept as the raw element text, so no date parsing happens during binding.
     */
    @JacksonXmlProperty(localName = "DATEPREST")
    String dateTime;
}
