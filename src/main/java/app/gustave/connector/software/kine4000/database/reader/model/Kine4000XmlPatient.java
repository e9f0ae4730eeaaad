/*
 * Holds one patient row of the XML export, with each field bound by Jackson to the element named
 * in its annotation. Lombok's @Data generates getters, equals, hashCode and toString, plus a
 * constructor taking every field, since all of them are final.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import java.util.Optional;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
public class Kine4000XmlPatient {

    @JacksonXmlProperty(localName = "PATIENT")
    private final String id;

    @JacksonXmlProperty(localName = "NOM")
    private final String lastName;

    @JacksonXmlProperty(localName = "PRENOM")
    private final String firstName;

    /**
     * Birth date and creation date are the only optional fields and stay raw strings; parsing them
     * into dates is left to the code that reads this row.
     */
    @JacksonXmlProperty(localName = "DTNAISS")
    private final Optional<String> birthDate;

    @JacksonXmlProperty(localName = "ADR1")
    private final String address;

    @JacksonXmlProperty(localName = "ADR2")
    private final String addressDetails;

    @JacksonXmlProperty(localName = "CPOSTAL")
    private final String zipCode;

    @JacksonXmlProperty(localName = "VILLE")
    private final String city;

    @JacksonXmlProperty(localName = "TEL1")
    private final String phoneNumber1;

    @JacksonXmlProperty(localName = "TEL2")
    private final String phoneNumber2;

    @JacksonXmlProperty(localName = "TEL3")
    private final String phoneNumber3;

    @JacksonXmlProperty(localName = "EMAIL")
    private final String emailAddress;

    @JacksonXmlProperty(localName = "SEXE")
    private final int gender;

    @JacksonXmlProperty(localName = "DTCreation")
    private final Optional<String> creationDate;
}
