package app.gustave.connector.software.kine4000.database.reader.model;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One row of the care sheets table (FEUILLE); date and time stay raw text, parsed by the reader.
 */
@Getter
@AllArgsConstructor @EqualsAndHashCode @ToString
public class Kine4000XmlPayment
{
  @JacksonXmlProperty(localName = "FACTURE")
  private final String id;

  @JacksonXmlProperty(localName = "DATE")
  private final String date;

  /**
   * Optional because a care sheet can lack a time; the payment instant then falls back to midnight
   * on the sheet's date.
   */
  @JacksonXmlProperty(localName = "HEURE")
  private final Optional<String> time;

  @JacksonXmlProperty(localName = "TXOBL")
  private final int socialSecurityRatio;
}
