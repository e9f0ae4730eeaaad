/*
 * Root binding for an HF_DOCUMENT of insured people, where each _SOURCE_Data_1 record element
 * becomes one VegaXmlInsuredPerson.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
@JsonRootName("HF_DOCUMENT")
public final class VegaXmlInsuredPeople {

	/**
	 * Unwrapped, so the repeated record elements sit directly under the root; with none present
	 * the list stays empty.
	 */
	@JacksonXmlProperty(localName = "_SOURCE_Data_1")
	@JacksonXmlElementWrapper(useWrapping = false, localName = "_SOURCE_Data_1")
	private final ImmutableList<VegaXmlInsuredPerson> insuredPeople = ImmutableList.of();

}
