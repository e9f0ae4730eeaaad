/*
 * Root binding for an HF_DOCUMENT of invoices, mirroring VegaXmlInsuredPeople but holding
 * VegaXmlInvoice records.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.common.collect.ImmutableList;

import lombok.Data;

import tools.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import tools.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Data
@JsonRootName("HF_DOCUMENT")
public class VegaXmlInvoices {

    /**
     * Each unwrapped _SOURCE_Data_1 element adds one invoice; a document without any keeps the
     * empty initial list.
     */
    @JacksonXmlProperty(localName = "_SOURCE_Data_1")
    @JacksonXmlElementWrapper(useWrapping = false, localName = "_SOURCE_Data_1")
    private final ImmutableList<VegaXmlInvoice> invoices = ImmutableList.of();

}
