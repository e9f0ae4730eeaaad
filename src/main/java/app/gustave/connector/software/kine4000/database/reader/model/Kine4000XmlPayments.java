/*
 * Root of an HF_DOCUMENT holding payment records, declared final so it cannot be subclassed.
 * Records arrive as repeated _SOURCE_Data_1 or feuille elements, and each name maps to its own
 * list.
 */
package app.gustave.connector.software.kine4000.database.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonRootName("HF_DOCUMENT")
@Getter @AllArgsConstructor @EqualsAndHashCode @ToString
public final class Kine4000XmlPayments
{
  @JacksonXmlProperty(localName = "_SOURCE_Data_1")
  @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
  private final ImmutableList<Kine4000XmlPayment> payments;

  /**
   * Repeated feuille elements sit directly under the root, and each one becomes a payment entry.
   */
  @JacksonXmlProperty(localName = "feuille")
  @JacksonXmlElementWrapper(localName = "feuille", useWrapping = false)
  private final ImmutableList<Kine4000XmlPayment> paymentsFromExport;

}
