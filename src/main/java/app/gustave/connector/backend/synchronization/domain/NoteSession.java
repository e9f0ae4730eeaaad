package app.gustave.connector.backend.synchronization.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * A session with no patient, holding only its text.
 */
@Value
@NonFinal
public class NoteSession {

    String text;
}
