/*
 * One session record from an HFSQL XML export, with each final field bound to a child element by
 * its local name and read back only through getters. Date, time and flag values pass through
 * shared HFSQL deserializers instead of Jackson's default parsing.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlBooleanDeserializer;
import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateDeserializer;
import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlTimeDeserializer;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Getter
@AllArgsConstructor @EqualsAndHashCode @ToString
public class Kine4000XmlPatientSession
{
  @JacksonXmlProperty(localName = "ACTE")
  private final String id;

  @JacksonXmlProperty(localName = "ORDONNANCE")
  private final String treatmentId;

  @JacksonXmlProperty(localName = "FACTURE")
  private final String paymentId;

  @JacksonXmlProperty(localName = "DATE")
  @JsonDeserialize(using = HfsqlDateDeserializer.class)
  private final LocalDate date;

  /**
   * contentUsing applies the time deserializer to the value inside the Optional rather than to the
   * Optional wrapper itself.
   */
  @JacksonXmlProperty(localName = "HEURE")
  @JsonDeserialize(contentUsing = HfsqlTimeDeserializer.class)
  private final Optional<LocalTime> time;

  @JacksonXmlProperty(localName = "PRAT")
  private final String physiotherapistLogin;

  @JacksonXmlProperty(localName = "COTATION")
  private final String code;

  /**
   * This is a primitive boolean, so it never holds null once the record is built.
   */
  @JacksonXmlProperty(localName = "BILAN")
  @JsonDeserialize(using = HfsqlBooleanDeserializer.class)
  private final boolean checkup;
}
