/*
 * Immutable root of an HF_DOCUMENT XML document holding scheduled sessions, with a list for each
 * of two record element names.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Value;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@JsonRootName("HF_DOCUMENT")
public class Kine4000XmlScheduledPatientSessions {
    /**
     * Wrapping is off, so every _SOURCE_Data_1 element directly under the root becomes one
     * session.
     */
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    ImmutableList<Kine4000XmlScheduledPatientSession> scheduledPatientSessions;
    /**
     * This field holds the same session type as the one above, so one session model serves
     * whichever element name a document uses.
     */
    @JacksonXmlProperty(localName = "rdv")
    @JacksonXmlElementWrapper(localName = "rdv", useWrapping = false)
    ImmutableList<Kine4000XmlScheduledPatientSession> scheduledPatientSessionsFromExport;

}
