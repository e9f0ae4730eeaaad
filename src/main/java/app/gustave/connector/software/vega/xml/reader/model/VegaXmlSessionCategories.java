/*
 * Root binding for an HF_DOCUMENT listing session categories, where each repeated _SOURCE_Data_1
 * element becomes one VegaXmlSessionCategory.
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
public class VegaXmlSessionCategories {

    /**
     * Wrapping is off, so rows are read straight under the root, and the initial empty list is
     * kept if no row appears.
     */
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    ImmutableList<VegaXmlSessionCategory> sessionCategories = ImmutableList.of();

}
