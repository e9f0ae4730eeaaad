/*
 * Holds one patient record from a _SOURCE_Data_1 element. It is tied to an insured person through
 * insuredPersonId, which holds a REFASSURE value just as VegaXmlInsuredPerson.id does. Contact and
 * address fields stay raw strings, the birth date is parsed into an optional LocalDate, and the
 * modification stamp stays unparsed text.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlLenientDateDeserializer;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
public final class VegaXmlPatient {

	@JacksonXmlProperty(localName = "REFBENEF")
	private final String id;

	@JacksonXmlProperty(localName = "REFASSURE")
	private final String insuredPersonId;

	@JacksonXmlProperty(localName = "NOMPATRO")
	private final String lastName;

	@JacksonXmlProperty(localName = "PRENOM")
	private final String firstName;

	/**
	 * contentUsing applies HfsqlLenientDateDeserializer to the LocalDate inside the Optional, not
	 * to the Optional itself, so Jackson still handles the wrapper.
	 */
	@JsonDeserialize(contentUsing = HfsqlLenientDateDeserializer.class)
	@JacksonXmlProperty(localName = "DATENAISS")
	private final Optional<LocalDate> birthDate;

	/**
	 * The three phone columns are kept as separate fields in TEL1 to TEL3 order rather than merged
	 * into a list, so each maps to exactly one element.
	 */
	@JacksonXmlProperty(localName = "TEL1")
	private final String phoneNumber1;

	@JacksonXmlProperty(localName = "TEL2")
	private final String phoneNumber2;

	@JacksonXmlProperty(localName = "TEL3")
	private final String phoneNumber3;

	@JacksonXmlProperty(localName = "EMAIL")
	private final String emailAddress;

	@JacksonXmlProperty(localName = "ADRESSE1")
	private final String address;

	@JacksonXmlProperty(localName = "ADRESSE2")
	private final String addressDetails;

	@JacksonXmlProperty(localName = "CODEPOSTAL")
	private final String zipCode;

	@JacksonXmlProperty(localName = "VILLE")
	private final String city;

	/**
	 * Kept as text with no date deserializer, so any format checks or parsing must happen wherever
	 * the value is used.
	 */
	@JacksonXmlProperty(localName = "DATEMODIF")
	private final Optional<String> lastModificationDateTime;

	/**
	 * Fourteen names in constructor order. A mismatch binds XML values to the wrong fields:
	 * swapping "lastName" and "firstName" here would store PRENOM in lastName and NOMPATRO in
	 * firstName.
	 */
	@ConstructorProperties({"id", "insuredPersonId", "lastName", "firstName", "birthDate", "phoneNumber1", "phoneNumber2", "phoneNumber3", "emailAddress", "address", "addressDetails", "zipCode", "city", "lastModificationDateTime"})
	public VegaXmlPatient(final String id, final String insuredPersonId, final String lastName, final String firstName,
			final Optional<LocalDate> birthDate, final String phoneNumber1, final String phoneNumber2,
			final String phoneNumber3, final String emailAddress, final String address, final String addressDetails,
			final String zipCode, final String city, final Optional<String> lastModificationDateTime) {
		this.id = id;
		this.insuredPersonId = insuredPersonId;
		this.lastName = lastName;
		this.firstName = firstName;
		this.birthDate = birthDate;
		this.phoneNumber1 = phoneNumber1;
		this.phoneNumber2 = phoneNumber2;
		this.phoneNumber3 = phoneNumber3;
		this.emailAddress = emailAddress;
		this.address = address;
		this.addressDetails = addressDetails;
		this.zipCode = zipCode;
		this.city = city;
		this.lastModificationDateTime = lastModificationDateTime;
	}

}
