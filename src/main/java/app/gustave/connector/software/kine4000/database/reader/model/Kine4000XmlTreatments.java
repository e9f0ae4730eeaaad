/*
 * Immutable root of an HF_DOCUMENT XML document holding treatment records, which Jackson reads
 * from either of two element names.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Value;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@JsonRootName("HF_DOCUMENT")
public class Kine4000XmlTreatments {
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    ImmutableList<Kine4000XmlTreatment> treatments;

    /**
     * Wrapping is off, so each okine element directly under the root becomes one
     * Kine4000XmlTreatment, the same type as in the list above.
     */
    @JacksonXmlProperty(localName = "okine")
    @JacksonXmlElementWrapper(localName = "okine", useWrapping = false)
    ImmutableList<Kine4000XmlTreatment> treatmentsFromExport;

}
