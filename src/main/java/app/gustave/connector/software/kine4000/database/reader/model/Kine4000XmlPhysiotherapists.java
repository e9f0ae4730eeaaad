/*
 * Immutable root of an HF_DOCUMENT XML document; Jackson turns each repeated record element into
 * one Kine4000XmlPhysiotherapist.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Value;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@JsonRootName("HF_DOCUMENT")
public class Kine4000XmlPhysiotherapists {
    /**
     * Wrapping is off, so the records are repeated _SOURCE_Data_1 elements directly under the
     * root, not held in a container element.
     */
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    ImmutableList<Kine4000XmlPhysiotherapist> physiotherapists;
}
