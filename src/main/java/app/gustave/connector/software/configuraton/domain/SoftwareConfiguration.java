package app.gustave.connector.software.configuraton.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * The chosen software, by its registry id.
 */
@Value
@NonFinal
public class SoftwareConfiguration {

    String name;
}
