/*
 * Root of an HF_DOCUMENT holding patient records. Records named _SOURCE_Data_1 and records named
 * patient are unwrapped into two separate lists, so a document fills whichever list matches its
 * element name.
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
public class Kine4000XmlPatients
{
  @JacksonXmlProperty(localName = "_SOURCE_Data_1")
  @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
  private final ImmutableList<Kine4000XmlPatient> patients;

  /**
   * Without wrapping, each patient element under the root becomes one list entry.
   */
  @JacksonXmlProperty(localName = "patient")
  @JacksonXmlElementWrapper(localName = "patient", useWrapping = false)
  private final ImmutableList<Kine4000XmlPatient> patientsFromExport;

}
