/*
 * Binds an XML document whose root is HF_DOCUMENT to a list of treatments, one per repeated
 * _SOURCE_Data_1 element, through Jackson XML.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
@JsonRootName("HF_DOCUMENT")
public final class VegaXmlTreatments {

    /**
     * With wrapping off, each _SOURCE_Data_1 element sits directly under the root with no
     * enclosing list element. The field starts as an empty list.
     */
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    private final ImmutableList<VegaXmlTreatment> treatments = ImmutableList.of();

}
