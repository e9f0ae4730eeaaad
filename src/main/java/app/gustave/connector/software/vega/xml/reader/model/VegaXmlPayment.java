/*
 * Binds one payment row, whose id comes from the NUMFSE element that
 * VegaXmlPatientSession.paymentId also reads, joining sessions to their payment.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
public class VegaXmlPayment {

    @JacksonXmlProperty(localName = "NUMFSE")
    private final String id;

    @JacksonXmlProperty(localName = "REFPS")
    private final String physiotherapistId;

    @JacksonXmlProperty(localName = "DATEFSE")
    private final String dateTime;
}
