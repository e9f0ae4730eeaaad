/*
 * Root binding for an HF_DOCUMENT of session rows, whose repeated _SOURCE_Data_1 elements are read
 * unwrapped into a list that starts empty and stays empty when none appear.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Value;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonRootName(value = "HF_DOCUMENT")
@Value
public class VegaXmlSessions {

    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    ImmutableList<VegaXmlSession> sessions = ImmutableList.of();

}
