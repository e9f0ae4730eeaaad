/*
 * Root of an HF_DOCUMENT export whose rows bind to VegaXmlPatientSessionMapping.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
@JsonRootName("HF_DOCUMENT")
public class VegaXmlPatientSessionMappings {

    /**
     * With wrapping off, each _SOURCE_Data_1 child of the root becomes one list item, and the
     * initializer leaves an empty list, not null, when there are no rows.
     */
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    private final ImmutableList<VegaXmlPatientSessionMapping> patientSessionMappings = ImmutableList.of();
}
