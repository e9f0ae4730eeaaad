/*
 * Cleans a session note message by trimming it and substituting a fixed default text when nothing
 * remains.
 */
package app.gustave.connector.software.common.session;

import org.springframework.stereotype.Service;

@Service
public class NoteSessionMessageReader {

    public static final String DEFAULT_NOTE_SESSION_MESSAGE = "Sans objet";

    public String readNoteSessionMessage(String message) {
        // The message must not be null; surrounding whitespace is dropped from the returned value
        // as well, not only tested.
        String trimmedMessage = message.trim();
        if (trimmedMessage.isEmpty()) {
            return DEFAULT_NOTE_SESSION_MESSAGE;
        }
        return trimmedMessage;
    }
}
