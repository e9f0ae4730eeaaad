/*
 * Builds one VegaDataSet from a directory of HFSQL XML table exports by calling ten table readers
 * in turn, one per entity type, and handing their lists to the VegaDataSet constructor. Spring
 * injects every reader through the single constructor. The insured-people, invoice, mapping,
 * patient-session and patient readers all read through a shared HfsqlTableReader, return an empty
 * list when it yields null, and filter rows on a key before mapping them. No reader gets data from
 * another, so each list is built on its own and links between lists, such as patient or session
 * ids, are not checked here.
 */
package app.gustave.connector.software.vega.xml.reader;

import app.gustave.connector.software.vega.xml.domain.VegaDataSet;
import app.gustave.connector.software.vega.xml.domain.VegaInsuredPerson;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;
import app.gustave.connector.software.vega.xml.domain.VegaPatient;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSessionMapping;
import app.gustave.connector.software.vega.xml.domain.VegaPayment;
import app.gustave.connector.software.vega.xml.domain.VegaPhysiotherapist;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.domain.VegaSessionCategory;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service so that other components receive one instance, already wired with
 * its ten readers.
 */
@Service
public class VegaDataSetReader {

    /**
     * Each field holds the reader for one table; all are set once in the constructor and never
     * reassigned.
     */
    private final VegaXmlPhysiotherapistsReader vegaXmlPhysiotherapistsReader;
    private final VegaXmlPatientsReader vegaXmlPatientsReader;
    private final VegaXmlInsuredPeopleReader vegaXmlInsuredPeopleReader;
    private final VegaXmlTreatmentsReader vegaXmlTreatmentsReader;
    private final VegaXmlSessionsReader vegaXmlSessionsReader;
    private final VegaXmlPatientSessionsReader vegaXmlPatientSessionsReader;
    private final VegaXmlPatientSessionMappingsReader vegaXmlPatientSessionMappingsReader;
    private final VegaXmlInvoicesReader vegaXmlInvoicesReader;
    private final VegaXmlPaymentsReader vegaXmlPaymentsReader;
    private final VegaXmlSessionCategoriesReader vegaXmlSessionCategoriesReader;

    /**
     * Constructor injection: Spring supplies every reader, and the arguments are stored in the
     * same order they are declared.
     */
    public VegaDataSetReader(VegaXmlPhysiotherapistsReader vegaXmlPhysiotherapistsReader,
                             VegaXmlPatientsReader vegaXmlPatientsReader,
                             VegaXmlInsuredPeopleReader vegaXmlInsuredPeopleReader,
                             VegaXmlTreatmentsReader vegaXmlTreatmentsReader,
                             VegaXmlSessionsReader vegaXmlSessionsReader,
                             VegaXmlPatientSessionsReader vegaXmlPatientSessionsReader,
                             VegaXmlPatientSessionMappingsReader vegaXmlPatientSessionMappingsReader,
                             VegaXmlInvoicesReader vegaXmlInvoicesReader,
                             VegaXmlPaymentsReader vegaXmlPaymentsReader,
                             VegaXmlSessionCategoriesReader vegaXmlSessionCategoriesReader) {
        this.vegaXmlPhysiotherapistsReader = vegaXmlPhysiotherapistsReader;
        this.vegaXmlPatientsReader = vegaXmlPatientsReader;
        this.vegaXmlInsuredPeopleReader = vegaXmlInsuredPeopleReader;
        this.vegaXmlTreatmentsReader = vegaXmlTreatmentsReader;
        this.vegaXmlSessionsReader = vegaXmlSessionsReader;
        this.vegaXmlPatientSessionsReader = vegaXmlPatientSessionsReader;
        this.vegaXmlPatientSessionMappingsReader = vegaXmlPatientSessionMappingsReader;
        this.vegaXmlInvoicesReader = vegaXmlInvoicesReader;
        this.vegaXmlPaymentsReader = vegaXmlPaymentsReader;
        this.vegaXmlSessionCategoriesReader = vegaXmlSessionCategoriesReader;
    }

    /**
     * Reads the ten tables one after another from the same directoryPath and returns them
     * together. The first IOException from any reader stops the method, so no partial data set is
     * returned and any later tables are not read. Only the readers decide what an absent or empty
     * table gives: the readers that check for a null file result turn it into an empty list, so
     * such a table becomes an empty list in the data set rather than a failure.
     */
    public VegaDataSet readVegaDataSet(Path directoryPath) throws IOException {
        ImmutableList<VegaPhysiotherapist> physiotherapists = vegaXmlPhysiotherapistsReader.readPhysiotherapists(directoryPath);
        ImmutableList<VegaPatient> patients = vegaXmlPatientsReader.readVegaPatients(directoryPath);
        ImmutableList<VegaInsuredPerson> insuredPeople = vegaXmlInsuredPeopleReader.readVegaInsuredPeople(directoryPath);
        ImmutableList<VegaTreatment> treatments = vegaXmlTreatmentsReader.readVegaTreatments(directoryPath);
        ImmutableList<VegaSession> sessions = vegaXmlSessionsReader.readVegaSessions(directoryPath);
        ImmutableList<VegaPatientSession> patientSessions = vegaXmlPatientSessionsReader.readVegaPatientSessions(directoryPath);
        ImmutableList<VegaPatientSessionMapping> patientSessionMappings = vegaXmlPatientSessionMappingsReader.readPatientSessionMappings(directoryPath);
        ImmutableList<VegaInvoice> invoices = vegaXmlInvoicesReader.readVegaInvoices(directoryPath);
        ImmutableList<VegaPayment> payments = vegaXmlPaymentsReader.readVegaPayments(directoryPath);
        ImmutableList<VegaSessionCategory> sessionCategories = vegaXmlSessionCategoriesReader.readVegaSessionCategories(directoryPath);
        // The lists go to the constructor positionally, in the same order as they were read.
        return new VegaDataSet(physiotherapists,
                patients,
                insuredPeople,
                treatments,
                sessions,
                patientSessions,
                patientSessionMappings,
                invoices,
                payments,
                sessionCategories);
    }
}
