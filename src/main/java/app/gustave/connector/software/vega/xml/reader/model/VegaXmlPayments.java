/*
 * Root of an HF_DOCUMENT export whose rows bind to VegaXmlPayment values.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
@JsonRootName("HF_DOCUMENT")
public class VegaXmlPayments {

    /**
     * Each unwrapped _SOURCE_Data_1 child of the root becomes one payment, and the list starts
     * empty so a document without rows gives no null.
     */
    @JacksonXmlElementWrapper(localName = "_SOURCE_Data_1", useWrapping = false)
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    private final ImmutableList<VegaXmlPayment> payments = ImmutableList.of();
}
