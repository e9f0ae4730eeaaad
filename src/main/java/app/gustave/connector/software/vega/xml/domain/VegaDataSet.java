package app.gustave.connector.software.vega.xml.domain;

import com.google.common.collect.ImmutableList;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Contains everything exported from a Vega database to an XML file.
 */
@Value
@NonFinal
public class VegaDataSet {

    /** All physiotherapists. */
    ImmutableList<VegaPhysiotherapist> physiotherapists;

    /** All patients. */
    ImmutableList<VegaPatient> patients;

    /** All insured people, holders of social-security cards. */
    ImmutableList<VegaInsuredPerson> insuredPeople;

    /** All treatments. */
    ImmutableList<VegaTreatment> treatments;

    /** All sessions/events. */
    ImmutableList<VegaSession> sessions;

    /** All patient sessions. */
    ImmutableList<VegaPatientSession> patientSessions;

    /** All patient sessions mappings. */
    ImmutableList<VegaPatientSessionMapping> patientSessionMappings;

    /** All invoices/receipts. */
    ImmutableList<VegaInvoice> invoices;

    /** All payments. */
    ImmutableList<VegaPayment> payments;

    /** All session categories. */
    ImmutableList<VegaSessionCategory> sessionCategories;
}
