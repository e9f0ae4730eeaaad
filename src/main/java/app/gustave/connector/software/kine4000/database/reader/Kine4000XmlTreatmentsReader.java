/*
 * Reads the treatment table from an HFSQL XML export and converts its rows into Kine4000Treatment
 * objects. As with scheduled sessions, FileCaseHelper supplies the table name, NonEmptyListReader
 * chooses between the regular and export row lists, and rows are deduplicated by id before
 * mapping. A row whose id, patient id or number is not an integer is logged and dropped. The
 * archived flag and the disabled state are merged into one archived value.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.common.hfsql.clean.Deduplicator;
import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlTreatment;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlTreatments;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class Kine4000XmlTreatmentsReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(Kine4000XmlTreatmentsReader.class);
    /**
     * State value that marks a treatment as archived even when its archived flag is false.
     */
    private static final String DISABLED_STATE = "2";

    private final HfsqlTableReader hfsqlTableReader;

    Kine4000XmlTreatmentsReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    ImmutableList<Kine4000Treatment> readTreatments(
            Path directoryPath
    ) throws IOException {
        Kine4000XmlTreatments xmlTreatmentsContainer = FileCaseHelper.executeWithUpperOrOtherCase(
                Kine4000DatabaseStructure.TREATMENTS_TABLE_NAME,
                tableName -> hfsqlTableReader.readHfsqlXmlFile(
                        directoryPath,
                        tableName,
                        Kine4000XmlTreatments.class
                )
        );

        ImmutableList<Kine4000XmlTreatment> xmlTreatments = NonEmptyListReader.getNonEmptyList(
                xmlTreatmentsContainer.getTreatments(),
                xmlTreatmentsContainer.getTreatmentsFromExport()
        );

        return xmlTreatments.stream()
                .filter(Deduplicator.deduplicate(Kine4000XmlTreatment::getId))
                .map(this::readTreatment)
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    private Kine4000Treatment readTreatment(
            Kine4000XmlTreatment xmlTreatment
    ) {
        try {
            // Integer.parseInt throws NumberFormatException for text such as "A12" or for values
            // beyond the int range, and the catch turns that into a dropped row; "12" becomes 12.
            return new Kine4000Treatment(
                    Integer.parseInt(xmlTreatment.getId()),
                    Integer.parseInt(xmlTreatment.getPatientId()),
                    xmlTreatment.getPhysiotherapistLogin(),
                    Integer.parseInt(xmlTreatment.getNumber()),
                    xmlTreatment.getSessionsCount(),
                    xmlTreatment.getCreationDate().flatMap(HfsqlDateTimeParser::parseDateIfPossible),
                    isArchived(xmlTreatment),
                    xmlTreatment.getSocialSecurityRatio()
            );
        } catch (NumberFormatException e) {
            LOGGER.debug("Invalid treatment {}", xmlTreatment, e);
            return null;
        }
    }

    private boolean isArchived(Kine4000XmlTreatment xmlTreatment) {
        // True when either source says so: an archived flag of true gives true, and so does state
        // "2" when the flag is false.
        return xmlTreatment.isArchived() || xmlTreatment.getState().equals(DISABLED_STATE);
    }
}
