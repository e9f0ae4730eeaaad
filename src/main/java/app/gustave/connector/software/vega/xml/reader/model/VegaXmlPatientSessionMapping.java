/*
 * Binds one row that pairs an IDRDV value with a NUMSEANCE value, the latter matching
 * VegaXmlPatientSession.id.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
public class VegaXmlPatientSessionMapping {

    @JacksonXmlProperty(localName = "IDRDV")
    private final String sessionId;

    @JacksonXmlProperty(localName = "NUMSEANCE")
    private final String patientSessionId;
}
