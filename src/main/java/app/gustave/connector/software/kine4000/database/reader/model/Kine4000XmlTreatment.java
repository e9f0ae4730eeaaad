/*
 * Immutable Jackson XML model of one treatment record that maps its elements to typed fields, some
 * as raw text and some converted.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlBooleanDeserializer;

import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@NonFinal
public class Kine4000XmlTreatment {
    @JacksonXmlProperty(localName = "ORDONNANCE")
    String id;
    @JacksonXmlProperty(localName = "PATIENT")
    String patientId;
    @JacksonXmlProperty(localName = "PRAT")
    String physiotherapistLogin;
    @JacksonXmlProperty(localName = "NUM")
    String number;
    @JacksonXmlProperty(localName = "ETAT")
    String state;
    /**
     * NBPRESCR is bound to a primitive int, so this count is never null.
     */
    @JacksonXmlProperty(localName = "NBPRESCR")
    int sessionsCount;
    /**
     * The DATE text is kept as an unparsed string inside an Optional, so callers must parse the
     * date themselves.
     */
    @JacksonXmlProperty(localName = "DATE")
    Optional<String> creationDate;
    @JacksonXmlProperty(localName = "ARCHIVE")
    @JsonDeserialize(using = HfsqlBooleanDeserializer.class)
    boolean archived;
    @JacksonXmlProperty(localName = "TXOBL")
    int socialSecurityRatio;

}
