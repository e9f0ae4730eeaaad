/*
 * Root of an HF_DOCUMENT holding session records, which arrive under either of two repeated
 * element names. Each name is collected into its own list, so the records are found in whichever
 * list matches the document.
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
public class Kine4000XmlPatientSessions
{
  @JacksonXmlProperty(localName = "_SOURCE_Data_1")
  @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
  private final ImmutableList<Kine4000XmlPatientSession> patientSessions;

  /**
   * In the export form, actes elements repeat directly under the root with no wrapper.
   */
  @JacksonXmlProperty(localName = "actes")
  @JacksonXmlElementWrapper(localName = "actes", useWrapping = false)
  private final ImmutableList<Kine4000XmlPatientSession> patientSessionsFromExport;

}
