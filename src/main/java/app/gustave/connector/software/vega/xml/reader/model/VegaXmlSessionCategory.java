/*
 * Immutable XML binding for one session category: its IDCATEGRDV key, which sessions also carry,
 * and an integer color code.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import lombok.Value;
import lombok.experimental.NonFinal;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@NonFinal
public class VegaXmlSessionCategory {

    @JacksonXmlProperty(localName = "IDCATEGRDV")
    String id;

    @JacksonXmlProperty(localName = "COULEURPERSO")
    int colorCode;

}
