/*
 * Holds the pricing figures of one patient session, linked to it by patientSessionId.
 */
package app.gustave.connector.software.kine4000.database.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Kine4000PatientSessionInvoice {

    int patientSessionId;
    double standardPrice;
    double additionalPrice;
    double extraPrice;
    String type;
    double coefficient;

}
