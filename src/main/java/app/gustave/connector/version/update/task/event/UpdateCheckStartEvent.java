package app.gustave.connector.version.update.task.event;

import lombok.Data;

/**
 * An event to be emitted at the start of an update check.
 */
@Data
public class UpdateCheckStartEvent {
}
