/*
 * Immutable value for one insured-person record, holding its REFASSURE and NUMNATIMMA values as
 * raw strings.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import java.beans.ConstructorProperties;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
public final class VegaXmlInsuredPerson {

	@JacksonXmlProperty(localName = "REFASSURE")
	private final String id;

	@JacksonXmlProperty(localName = "NUMNATIMMA")
	private final String socialSecurityIdentifier;

	/**
	 * Names must follow the parameter order so Jackson matches each argument to its field and XML
	 * element.
	 */
	@ConstructorProperties({"id", "socialSecurityIdentifier"})
	public VegaXmlInsuredPerson(final String id, final String socialSecurityIdentifier) {
		this.id = id;
		this.socialSecurityIdentifier = socialSecurityIdentifier;
	}

}
