/*
 * Jackson XML binding for an agenda row. Each field reads the element named in its annotation, and
 * Lombok supplies the constructor, getters, equality and toString.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One row of the agenda table (RDV); date and times stay raw text, parsed by the reader. Treatment
 * and patient are 0 when the appointment has none.
 */
@Getter
@AllArgsConstructor @EqualsAndHashCode @ToString
public class Kine4000XmlScheduledPatientSession
{
  /**
   * Kept as text, unlike the int treatment and patient columns.
   */
  @JacksonXmlProperty(localName = "RDV")
  private final String id;

  @JacksonXmlProperty(localName = "DATE")
  private final String date;

  /**
   * Start and end stay strings here and only become LocalTime in the domain
   * Kine4000ScheduledPatientSession.
   */
  @JacksonXmlProperty(localName = "DEBUT")
  private final String startTime;

  @JacksonXmlProperty(localName = "FIN")
  private final String endTime;

  @JacksonXmlProperty(localName = "ORDONNANCE")
  private final int treatmentId;

  @JacksonXmlProperty(localName = "PATIENT")
  private final int patientId;

  @JacksonXmlProperty(localName = "PRAT")
  private final String physiotherapistLogin;

  @JacksonXmlProperty(localName = "NOM")
  private final String lastName;

  @JacksonXmlProperty(localName = "PRENOM")
  private final String firstName;

  @JacksonXmlProperty(localName = "TEL")
  private final String phoneNumber;

  @JacksonXmlProperty(localName = "OBJET")
  private final String subject;

  @JacksonXmlProperty(localName = "ETAT")
  private final String state;

  @JacksonXmlProperty(localName = "LIEU")
  private final String location;
}
