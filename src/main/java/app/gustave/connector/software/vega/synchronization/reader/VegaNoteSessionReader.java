/*
 * Converts a Vega session used as a note into a backend note session. It reads the schedule in the
 * given zone and derives the start instant from it. It also cleans the subject through the shared
 * message reader, resolves an optional colour from the session category, and maps the Vega
 * physiotherapist id to its synchronized identifier.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.NoteSession;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionColor;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.schedule.SessionScheduleInstantComputer;
import app.gustave.connector.software.common.session.NoteSessionMessageReader;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.domain.VegaSessionCategory;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class VegaNoteSessionReader {

    private final VegaSessionScheduleReader vegaSessionScheduleReader;
    private final NoteSessionMessageReader noteSessionMessageReader;
    private final SessionScheduleInstantComputer sessionScheduleInstantComputer;
    private final VegaCachedSessionColorReader vegaCachedSessionColorReader;

    VegaNoteSessionReader(VegaSessionScheduleReader vegaSessionScheduleReader,
                          NoteSessionMessageReader noteSessionMessageReader,
                          SessionScheduleInstantComputer sessionScheduleInstantComputer,
                          VegaCachedSessionColorReader vegaCachedSessionColorReader) {
        this.vegaSessionScheduleReader = vegaSessionScheduleReader;
        this.noteSessionMessageReader = noteSessionMessageReader;
        this.sessionScheduleInstantComputer = sessionScheduleInstantComputer;
        this.vegaCachedSessionColorReader = vegaCachedSessionColorReader;
    }

    /**
     * Needs the indexed data set both for the category lookup and for the session's sort index.
     */
    Session readNoteSession(VegaSession vegaSession,
                            VegaSynchronizedPhysiotherapistsRegistry synchronizedPhysiotherapistsRegistry,
                            VegaIndexedDataSet vegaIndexedDataSet,
                            ZoneId zoneId) {
        SessionSchedule schedule = vegaSessionScheduleReader.readSessionSchedule(vegaSession,
                                                                                 zoneId);
        // The schedule is read first because the start instant is computed from it, in the same
        // zone.
        Instant startInstant = sessionScheduleInstantComputer.computeSessionScheduleInstant(schedule,
                                                                                            zoneId);

        String subject = noteSessionMessageReader.readNoteSessionMessage(vegaSession.getSubject());

        // There is no colour when the category id is empty or names no category in the data set;
        // otherwise the category's Vega colour is converted through the cached colour reader.
        Optional<SessionColor> color = Optional.of(vegaSession.getSessionCategoryId())
                .filter(id -> !id.isEmpty())
                .flatMap(vegaIndexedDataSet::getSessionCategory)
                .map(VegaSessionCategory::getColor)
                .map(vegaCachedSessionColorReader::readVegaSessionColor);

        String physiotherapistIdentifier = synchronizedPhysiotherapistsRegistry.getPhysiotherapistIdentifier(vegaSession.getPhysiotherapistId());
        // The last argument offsets the start instant by the session's sort index in milliseconds,
        // e.g. index 3 gives the start plus 3 ms, so sessions sharing a start time can be ordered
        // by that index.
        return Session.noteSession(vegaSession.getId(),
                                   physiotherapistIdentifier,
                                   schedule,
                                   new NoteSession(subject),
                                   color,
                                   startInstant.plusMillis(vegaIndexedDataSet.getSessionSortIndex(vegaSession)));
    }
}
