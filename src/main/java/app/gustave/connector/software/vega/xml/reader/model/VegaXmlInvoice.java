/*
 * Holds one invoice record read from a _SOURCE_Data_1 element. It links a physiotherapist and a
 * patient session through string references and carries the treatment code, coefficient and
 * amounts. Jackson builds it through the annotated constructor, since all fields are final.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import java.beans.ConstructorProperties;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
public class VegaXmlInvoice {

    @JacksonXmlProperty(localName = "NUMPREST")
    private final String id;

    @JacksonXmlProperty(localName = "REFPS")
    private final String physiotherapistId;

    @JacksonXmlProperty(localName = "NUMSEANCE")
    private final String patientSessionId;

    @JacksonXmlProperty(localName = "CODEPREST")
    private final String treatmentCode;

    /**
     * This field and the amount fields below are primitive ints, so none of them can be null, and
     * the amounts are carried as whole numbers.
     */
    @JacksonXmlProperty(localName = "COEFFICIEN")
    private final int treatmentCoefficient;

    @JacksonXmlProperty(localName = "IDSTRUCT")
    private final String ratioCode;

    @JacksonXmlProperty(localName = "MONTANTPRE")
    private final int price;

    @JacksonXmlProperty(localName = "BASEREMB")
    private final int standardPrice;

    @JacksonXmlProperty(localName = "TAUXAPPLI")
    private final int socialSecurityRatio;

    /**
     * The string order must match the constructor parameters one for one. Adding a field means
     * updating this list, the parameter list and the assignments together, or values bind to the
     * wrong fields.
     */
    @ConstructorProperties({
            "id",
            "physiotherapistId",
            "patientSessionId",
            "treatmentCode",
            "treatmentCoefficient",
            "ratioCode",
            "price",
            "standardPrice",
            "socialSecurityRatio"
    })
    public VegaXmlInvoice(final String id, final String physiotherapistId, final String patientSessionId,
            final String treatmentCode, final int treatmentCoefficient, final String ratioCode, final int price,
            final int standardPrice, final int socialSecurityRatio) {
        this.id = id;
        this.physiotherapistId = physiotherapistId;
        this.patientSessionId = patientSessionId;
        this.treatmentCode = treatmentCode;
        this.treatmentCoefficient = treatmentCoefficient;
        this.ratioCode = ratioCode;
        this.price = price;
        this.standardPrice = standardPrice;
        this.socialSecurityRatio = socialSecurityRatio;
    }

}
