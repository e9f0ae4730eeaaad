/*
 * Immutable Jackson XML model of one physiotherapist record that maps the PRAT element to a login
 * and IDFACT to a license identifier.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import lombok.Value;
import lombok.experimental.NonFinal;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@NonFinal
public class Kine4000XmlPhysiotherapist {
    @JacksonXmlProperty(localName = "PRAT")
    String login;
    @JacksonXmlProperty(localName = "IDFACT")
    String licenseIdentifier;
}
