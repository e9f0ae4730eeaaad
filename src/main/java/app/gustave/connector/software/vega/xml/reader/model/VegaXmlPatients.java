/*
 * Root of an HF_DOCUMENT export whose rows bind to VegaXmlPatient values.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Value;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Value
@JsonRootName("HF_DOCUMENT")
public class VegaXmlPatients {

    /**
     * Each unwrapped _SOURCE_Data_1 child of the root becomes one patient, and the list starts
     * empty so a document without rows gives no null.
     */
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    ImmutableList<VegaXmlPatient> patients = ImmutableList.of();
}
