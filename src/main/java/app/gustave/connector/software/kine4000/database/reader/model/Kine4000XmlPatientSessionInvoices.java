/*
 * Root of an HF_DOCUMENT XML document holding invoice lines. Lines may arrive under either of two
 * repeated element names, and each name fills its own list.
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
public class Kine4000XmlPatientSessionInvoices
{
  /**
   * With useWrapping false, the repeated elements sit directly under the root with no enclosing
   * element, and each one becomes a list entry.
   */
  @JacksonXmlProperty(localName = "_SOURCE_Data_1")
  @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
  private final ImmutableList<Kine4000XmlPatientSessionInvoice> patientSessionsInvoices;

  @JacksonXmlProperty(localName = "actea4")
  @JacksonXmlElementWrapper(localName = "actea4", useWrapping = false)
  private final ImmutableList<Kine4000XmlPatientSessionInvoice> patientSessionsInvoicesFromExport;

}
