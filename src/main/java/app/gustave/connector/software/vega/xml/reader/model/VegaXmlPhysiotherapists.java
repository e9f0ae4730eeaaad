/*
 * Root binding for an HF_DOCUMENT that lists physiotherapist rows, where each repeated
 * _SOURCE_Data_1 element becomes one VegaXmlPhysiotherapist.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Value;
import lombok.experimental.NonFinal;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonRootName(value = "HF_DOCUMENT")
@Value
@NonFinal
public class VegaXmlPhysiotherapists {

    /**
     * Wrapping is off, so the rows sit directly under the root element, and the empty default is
     * kept when no row is present.
     */
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    ImmutableList<VegaXmlPhysiotherapist> physiotherapists = ImmutableList.of();

}
