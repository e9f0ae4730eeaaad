package app.gustave.connector.software.vega.database.configuration.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * The HFSQL password that opened the Vega tables last time.
 */
@Value
@NonFinal
public class VegaDatabaseConfiguration {

    String password;
}
