package app.gustave.connector.software.kine4000.synchronization.reader;

import lombok.Value;

/**
 * One part of a session code between '+' or '-' separators, with the sign that precedes it.
 */
@Value
class SessionCodeFragment {

    String value;
    FragmentType type;

    /**
     * Only two signs exist, matching the '+' and '-' separators.
     */
    enum FragmentType {
        POSITIVE,
        NEGATIVE
    }
}
