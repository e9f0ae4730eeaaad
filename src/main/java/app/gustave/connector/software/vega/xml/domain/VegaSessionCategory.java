package app.gustave.connector.software.vega.xml.domain;

import lombok.Value;

/**
 * An agenda category (CATEGRDV row) and the color its sessions are shown in.
 */
@Value
public class VegaSessionCategory {
    String id;
    /**
     * Kept as read from the table; this class does not decode it.
     */
    int color;
}
