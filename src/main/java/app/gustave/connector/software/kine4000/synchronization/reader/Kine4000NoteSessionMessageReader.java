/*
 * Builds a note's text from a scheduled session's name, phone and subject, then passes it to the
 * shared NoteSessionMessageReader for the final message.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.common.session.NoteSessionMessageReader;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

import org.springframework.stereotype.Service;

@Service
class Kine4000NoteSessionMessageReader {

    private final NoteSessionMessageReader noteSessionMessageReader;

    Kine4000NoteSessionMessageReader(NoteSessionMessageReader noteSessionMessageReader) {
        this.noteSessionMessageReader = noteSessionMessageReader;
    }

    String readNoteSessionMessage(Kine4000ScheduledPatientSession scheduledPatientSession) {
        StringBuilder message = new StringBuilder();
        // For example, last name "abc", blank first name, blank phone and subject "Call back" give
        // "ABC - Call back".
        addIfNotBlank(message, scheduledPatientSession.getLastName().toUpperCase(), "");
        addIfNotBlank(message, scheduledPatientSession.getFirstName(), " ");
        addIfNotBlank(message, scheduledPatientSession.getPhoneNumber(), " - ");
        addIfNotBlank(message, scheduledPatientSession.getSubject(), " - ");

        return noteSessionMessageReader.readNoteSessionMessage(message.toString());
    }

    private void addIfNotBlank(StringBuilder message, String value, String separator) {
        // The separator goes only between non-empty parts, so blank fields leave no stray dashes.
        if (!value.isBlank()) {
            if (message.length() > 0) {
                message.append(separator);
            }

            message.append(value);
        }
    }
}
