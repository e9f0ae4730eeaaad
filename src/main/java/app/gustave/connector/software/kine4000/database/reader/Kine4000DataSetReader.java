/*
 * Assembles the whole Kine4000 data set from one directory of exported tables by calling one
 * injected reader per table and packing the seven resulting lists into a Kine4000DataSet. Every
 * reader is handed the same directory path, so this class only fixes the call sequence and the
 * constructor argument order. Reading is all-or-nothing: the first IOException from any reader
 * stops the sequence and no partial data set is returned.
 */
package app.gustave.connector.software.kine4000.database.reader;

import app.gustave.connector.software.kine4000.database.domain.Kine4000DataSet;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Patient;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSessionInvoice;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Payment;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Physiotherapist;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
public class Kine4000DataSetReader {

    /**
     * One reader per table, supplied through the single constructor by Spring and never
     * reassigned.
     */
    private final Kine4000XmlPhysiotherapistsReader kine4000XmlPhysiotherapistsReader;
    private final Kine4000XmlPatientsReader kine4000XmlPatientsReader;
    private final Kine4000XmlTreatmentsReader kine4000XmlTreatmentsReader;
    private final Kine4000XmlPatientSessionsReader kine4000XmlPatientSessionsReader;
    private final Kine4000XmlPatientSessionInvoicesReader kine4000XmlPatientSessionInvoicesReader;
    private final Kine4000XmlScheduledPatientSessionsReader kine4000XmlScheduledPatientSessionsReader;
    private final Kine4000XmlPaymentsReader kine4000XmlPaymentsReader;

    public Kine4000DataSetReader(
            final Kine4000XmlPhysiotherapistsReader kine4000XmlPhysiotherapistsReader,
            final Kine4000XmlPatientsReader kine4000XmlPatientsReader, final Kine4000XmlTreatmentsReader kine4000XmlTreatmentsReader,
            final Kine4000XmlPatientSessionsReader kine4000XmlPatientSessionsReader,
            final Kine4000XmlPatientSessionInvoicesReader kine4000XmlPatientSessionInvoicesReader,
            final Kine4000XmlScheduledPatientSessionsReader kine4000XmlScheduledPatientSessionsReader,
            final Kine4000XmlPaymentsReader kine4000XmlPaymentsReader) {
        this.kine4000XmlPhysiotherapistsReader = kine4000XmlPhysiotherapistsReader;
        this.kine4000XmlPatientsReader = kine4000XmlPatientsReader;
        this.kine4000XmlTreatmentsReader = kine4000XmlTreatmentsReader;
        this.kine4000XmlPatientSessionsReader = kine4000XmlPatientSessionsReader;
        this.kine4000XmlPatientSessionInvoicesReader = kine4000XmlPatientSessionInvoicesReader;
        this.kine4000XmlScheduledPatientSessionsReader = kine4000XmlScheduledPatientSessionsReader;
        this.kine4000XmlPaymentsReader = kine4000XmlPaymentsReader;
    }


    /**
     * Reads the tables in a fixed order, physiotherapists first and payments last; a failure in a
     * later table discards the lists already read, since nothing is kept between calls.
     */
    public Kine4000DataSet readKine4000DataSet(final Path directoryPath) throws IOException {
        final ImmutableList<Kine4000Physiotherapist> physiotherapists = kine4000XmlPhysiotherapistsReader.readPhysiotherapists(directoryPath);
        final ImmutableList<Kine4000Patient> patients = kine4000XmlPatientsReader.readPatients(directoryPath);
        final ImmutableList<Kine4000Treatment> treatments = kine4000XmlTreatmentsReader.readTreatments(directoryPath);
        final ImmutableList<Kine4000PatientSession> patientSessions = kine4000XmlPatientSessionsReader.readPatientSessions(directoryPath);
        final ImmutableList<Kine4000PatientSessionInvoice> patientSessionInvoices =
                kine4000XmlPatientSessionInvoicesReader.readPatientSessionInvoices(directoryPath);
        final ImmutableList<Kine4000ScheduledPatientSession> scheduledPatientSessions =
                kine4000XmlScheduledPatientSessionsReader.readScheduledPatientSessions(directoryPath);
        final ImmutableList<Kine4000Payment> payments = kine4000XmlPaymentsReader.readPayments(directoryPath);

        // Kine4000DataSet takes payments before scheduled sessions, the reverse of the read order
        // above; keep the arguments aligned with that constructor when adding a table.
        return new Kine4000DataSet(
                physiotherapists,
                patients,
                treatments,
                patientSessions,
                patientSessionInvoices,
                payments,
                scheduledPatientSessions);
    }
}
