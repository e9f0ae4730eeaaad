package app.gustave.connector.software.vega.xml.domain;

import lombok.Value;

/**
 * In Vega, an "insured person" is the holder of a social security card.
 */
@Value
public class VegaInsuredPerson {

    /** Identifier of the insured person. */
    String id;

    /** Social security identifier. */
    String socialSecurityIdentifier;
}
