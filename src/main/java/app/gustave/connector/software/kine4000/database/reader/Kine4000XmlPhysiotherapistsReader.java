/*
 * Loads the physiotherapist table from an HFSQL XML export directory and turns each row into a
 * Kine4000Physiotherapist holding only its login and license identifier. HfsqlTableReader parses
 * the file into a container, the row list is filtered through Deduplicator keyed on login, and
 * readPhysiotherapist maps each remaining row. A missing file and a container without rows both
 * yield an empty list rather than an error.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.common.hfsql.clean.Deduplicator;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Physiotherapist;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPhysiotherapist;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPhysiotherapists;

import com.google.common.collect.ImmutableList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
class Kine4000XmlPhysiotherapistsReader {

    private final HfsqlTableReader hfsqlTableReader;

    Kine4000XmlPhysiotherapistsReader(HfsqlTableReader hfsqlTableReader) {
        this.hfsqlTableReader = hfsqlTableReader;
    }

    ImmutableList<Kine4000Physiotherapist> readPhysiotherapists(Path directoryPath) throws IOException {
        try {
            Kine4000XmlPhysiotherapists xmlPhysiotherapistsContainer = hfsqlTableReader.readHfsqlXmlFile(
                    directoryPath,
                    Kine4000DatabaseStructure.PHYSIOTHERAPISTS_TABLE_NAME,
                    Kine4000XmlPhysiotherapists.class
            );

            ImmutableList<Kine4000XmlPhysiotherapist> xmlPhysiotherapists = xmlPhysiotherapistsContainer.getPhysiotherapists();
            // A null row list is treated the same as an empty table.
            if (xmlPhysiotherapists == null) {
                return ImmutableList.of();
            }

            return xmlPhysiotherapists.stream()
                    .filter(Deduplicator.deduplicate(Kine4000XmlPhysiotherapist::getLogin))
                    .map(this::readPhysiotherapist)
                    .collect(ImmutableList.toImmutableList());
        } catch (FileNotFoundException ignore) {
            // Only a missing file is treated as an empty table; any other IOException from the
            // reader reaches the caller.
            return ImmutableList.of();
        }
    }

    /**
     * Copies the two fields as they are, with no parsing, so nothing here can fail and drop a row.
     */
    private Kine4000Physiotherapist readPhysiotherapist(Kine4000XmlPhysiotherapist xmlPhysiotherapist) {
        return new Kine4000Physiotherapist(
                xmlPhysiotherapist.getLogin(),
                xmlPhysiotherapist.getLicenseIdentifier()
        );
    }
}
