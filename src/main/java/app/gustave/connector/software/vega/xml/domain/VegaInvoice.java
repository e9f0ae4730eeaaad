package app.gustave.connector.software.vega.xml.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * In Vega, an invoice is an amount to pay that is due by a patient to a physiotherapist for a session.
 */
@Value
@NonFinal
public class VegaInvoice {

    /** Identifier of the invoice. */
    String id;

    /** Identifier of the related physiotherapist. */
    String physiotherapistId;

    /** Identifier of the related patient session. */
    String patientSessionId;

    /** Vega's treatment code for this invoice. */
    String treatmentCode;

    /** Treatment coefficient, or multiplier, for the session for which the invoice is issued. */
    int treatmentCoefficient;

    /** Vega's ratio code for this invoice. */
    String ratioCode;

    /** Price of this invoice. */
    int price;

    /** Standard price of the associated treatment. */
    int standardPrice;

    /** Social security ratio. */
    int socialSecurityRatio;
}
