/*
 * Immutable Jackson XML binding for one physiotherapist row, mapping REFPS to a license identifier
 * and INITIALES to a login.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import lombok.Value;
import lombok.experimental.NonFinal;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@NonFinal
public class VegaXmlPhysiotherapist {

    @JacksonXmlProperty(localName = "REFPS")
    String licenseIdentifier;

    @JacksonXmlProperty(localName = "INITIALES")
    String login;

}
