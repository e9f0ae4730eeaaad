/*
 * One invoice line for a session, read from an HFSQL XML export, with each final field bound to a
 * child element by its exact local name; the casing of those names varies between elements.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Getter
@AllArgsConstructor @EqualsAndHashCode @ToString
public class Kine4000XmlPatientSessionInvoice
{
  @JacksonXmlProperty(localName = "IDACTEA4")
  private final String id;

  /**
   * This uses the same ACTE element name that gives a session its id, so invoice lines can be
   * matched to their sessions.
   */
  @JacksonXmlProperty(localName = "ACTE")
  private final String patientSessionId;

  @JacksonXmlProperty(localName = "MTBASE")
  private final double standardPrice;

  @JacksonXmlProperty(localName = "Mtmajor")
  private final double additionalPrice;

  @JacksonXmlProperty(localName = "MtDepass")
  private final double extraPrice;

  @JacksonXmlProperty(localName = "CodeActe")
  private final String type;

  @JacksonXmlProperty(localName = "Coeff")
  private final double coefficient;

}
