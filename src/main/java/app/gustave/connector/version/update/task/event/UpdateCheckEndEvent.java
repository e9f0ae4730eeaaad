package app.gustave.connector.version.update.task.event;

import app.gustave.connector.version.available.domain.ConnectorVersion;

import java.util.Optional;

import lombok.Data;

/**
 * An event to be emitted at the end of an update check.
 */
@Data
public class UpdateCheckEndEvent {

    /**
     * Empty when no newer version was found or the check failed; present only when an update was
     * offered.
     */
    private final Optional<ConnectorVersion> availableUpdate;

}
