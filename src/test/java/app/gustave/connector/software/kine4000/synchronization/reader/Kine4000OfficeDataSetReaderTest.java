/*
 * Runs the Kine4000 reader inside the full connector context on the sample database and checks the
 * office data set it returns: patients, treatments, sessions with their treatment positions, a
 * note, and invoices with their prices and payments. A second read uses an office that lists a
 * physiotherapist twice, and checks that only the two license ids come out. The last test calls
 * the invoice computer directly on a hand-built data set. It runs once with lines that match the
 * session code and once with one amount altered, and reads each outcome from its own
 * ActiveInvoicesChecker.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import app.gustave.common.location.Location;
import app.gustave.connector.ConnectorServer;
import app.gustave.connector.TestOffice;
import app.gustave.connector.backend.synchronization.domain.ActionType;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionSchedule;
import app.gustave.connector.backend.synchronization.domain.WholeDaySessionSchedule;
import app.gustave.connector.software.kine4000.database.domain.Kine4000DataSet;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSessionInvoice;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Payment;
import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The Kine4000 reader as the connector builds it, on the sample database of
 * src/test/resources/kine4000/database turned into XML by the conversion tool's stand-in.
 */
@SpringBootTest(classes = ConnectorServer.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:kine4000",
        "system-tray.enabled=false",
        "automatic-update=false",
        "kine4000.database-path=src/test/resources/kine4000/database",
        "kine4000.multi-station-database-path=target/no-multi-station-database"})
class Kine4000OfficeDataSetReaderTest {

    @Autowired
    private Kine4000OfficeDataSetReader reader;

    @Autowired
    private Kine4000PatientSessionInvoicesComputer invoicesComputer;

    @Test
    void readsTheDatabaseThroughTheConversionTool() throws Exception {
        OfficeDataSet officeDataSet = reader.readOfficeDataSet(TestOffice.OFFICE);

        // Patient 2 has no email, and that must come back as an empty Optional rather than as an
        // error.
        assertThat(officeDataSet.getPatients()).extracting(patient -> patient.getId(), patient -> patient.getContactDetails().getEmail())
                .containsExactlyInAnyOrder(tuple("1", Optional.of("jeanne.martin@example.org")), tuple("2", Optional.empty()));
        assertThat(officeDataSet.getTreatments()).extracting(treatment -> treatment.getId())
                .containsExactlyInAnyOrder("10", "11", "12", "PATIENT_2_FUTURE_SESSIONS");
        // The expected ids mix scheduled ids such as 1000 with _NOT_SCHEDULED and _NOTE forms.
        // Treatment 10 still numbers its sessions 1, 2, 3 across both kinds.
        assertThat(officeDataSet.getSessions()).extracting(Session::getId, Session::getPhysiotherapistId,
                        session -> session.getPatientSession().map(patientSession -> patientSession.getTreatmentId() + "#" + patientSession.getTreatmentSessionNumber()
                                + (patientSession.isAtHome() ? " at home" : "")))
                .containsExactlyInAnyOrder(
                        tuple("1000", "10001234567", Optional.of("10#1")),
                        tuple("101_NOT_SCHEDULED", "10001234567", Optional.of("10#2 at home")),
                        tuple("1001", "10001234567", Optional.of("10#3 at home")),
                        tuple("102_NOT_SCHEDULED", "10007654321", Optional.of("11#1")),
                        tuple("1003", "10007654321", Optional.of("PATIENT_2_FUTURE_SESSIONS#1")),
                        tuple("1002_NOTE", "10001234567", Optional.empty()));
        // singleElement fails if the note is missing or repeated, and the note's text must keep
        // its accent and apostrophe intact.
        assertThat(officeDataSet.getSessions()).filteredOn(session -> session.getId().equals("1002_NOTE"))
                .singleElement().satisfies(note -> assertThat(note.getNoteSession().orElseThrow().getText()).isEqualTo("Réunion d'équipe"));
        // Invoice ids keep the done row's number even when the session took a scheduled id, as row
        // 100 billing session 1000 shows. The home session gets both a treatment and a travel
        // invoice, and the checkup invoice has no payment. The first two Price values add up to
        // the billed total in hundredths, for example 968 + 645 = 1613.
        assertThat(officeDataSet.getInvoices()).extracting(Invoice::getId, Invoice::getSessionId, Invoice::getPrice, invoice -> invoice.getPayment().isPresent())
                .containsExactlyInAnyOrder(
                        tuple("100_NOT_SCHEDULED_TREATMENT", "1000", new Price(968, 645, 200), true),
                        tuple("101_NOT_SCHEDULED_TREATMENT", "101_NOT_SCHEDULED", new Price(968, 645, 0), true),
                        tuple("101_NOT_SCHEDULED_TRAVEL", "101_NOT_SCHEDULED", new Price(150, 100, 0), true),
                        tuple("102_NOT_SCHEDULED_CHECKUP", "102_NOT_SCHEDULED", new Price(1430, 613, 0), false));
    }

    @Test
    void aPhysiotherapistListedByLicenseAndByLoginIsReadOnce() throws Exception {
        // containsOnly allows repeats but no third id, so the physiotherapist listed a second time
        // adds no sessions under another id.
        assertThat(reader.readOfficeDataSet(TestOffice.OFFICE_ALSO_LISTING_A_LOGIN).getSessions()).extracting(Session::getPhysiotherapistId)
                .containsOnly("10001234567", "10007654321");
    }

    /**
     * The invoice lines of a session paid on its care sheet, at the sheet's social security ratio,
     * against what its code prices.
     */
    @Test
    void invoicesFollowTheLinesAndMatchTheCodeWhenChecked() {
        LocalDate date = LocalDate.of(2024, 1, 8);
        // Row 7 is on treatment 3 and refers to payment 9. Its code adds an extra of 1,5 and the
        // IFD fragment, which the two invoice lines below price.
        Kine4000PatientSession patientSession = new Kine4000PatientSession(7, 3, Optional.of(9), date, Optional.empty(), "CD", "AMK 7.5+DE:1,5+IFD", false);
        Kine4000DataSet dataSet = new Kine4000DataSet(ImmutableList.of(), ImmutableList.of(),
                ImmutableList.of(new Kine4000Treatment(3, 1, "CD", 1, 10, Optional.empty(), false, 60)),
                ImmutableList.of(patientSession),
                ImmutableList.of(new Kine4000PatientSessionInvoice(7, 16.13, 0, 1.5, "AMK", 7.5), new Kine4000PatientSessionInvoice(7, 2.5, 0, 0, "IFD", 1)),
                ImmutableList.of(new Kine4000Payment(9, date, Optional.of(LocalTime.of(18, 0)), 70)),
                ImmutableList.of());
        // The session is built by hand as a whole-day home session, number 1 of treatment 3. Its
        // creation instant, 23:00 UTC the day before, is midnight in France in winter.
        Session session = Session.patientSession("7_NOT_SCHEDULED", "10001234567", SessionSchedule.wholeDay(new WholeDaySessionSchedule(date)),
                new app.gustave.connector.backend.synchronization.domain.PatientSession("3", 1, true), Optional.empty(), Instant.parse("2024-01-07T23:00:00Z"));
        SessionIdentifier sessionIdentifier = new SessionIdentifier("7_NOT_SCHEDULED", session.getSchedule(), session.getCreationInstant(), "3", "CD");
        ActiveInvoicesChecker checker = new ActiveInvoicesChecker();

        // The computer takes the indexed form of the data set and records any mismatch in the
        // checker passed in; hasErrors reads that checker afterwards.
        ImmutableSet<Invoice> invoices = invoicesComputer.computeInvoices(ImmutableSet.of(patientSession), sessionIdentifier,
                Kine4000IndexedDataSet.build(dataSet), checker, session, Location.FRANCE);

        // 1129 + 484 = 1613, which is the 16.13 line in hundredths. 1129 is 70 percent of it,
        // rounded, matching the figure on payment 9 rather than the 60 on the treatment. The
        // line's 1.5 returns as 150, and travel splits its 250 into 175 and 75. The 18:00 payment
        // shows as 17:00 UTC because France is one hour ahead in January.
        assertThat(invoices).extracting(Invoice::getType, Invoice::getPrice, invoice -> invoice.getPayment().orElseThrow().getInstant())
                .containsExactlyInAnyOrder(
                        tuple(ActionType.TREATMENT, new Price(1129, 484, 150), Instant.parse("2024-01-08T17:00:00Z")),
                        tuple(ActionType.TRAVEL, new Price(175, 75, 0), Instant.parse("2024-01-08T17:00:00Z")));
        assertThat(checker.hasErrors()).isFalse();

        // Only the AMK line amount changes, to 15.0, and every other list is reused. Any error
        // here can therefore only come from that line no longer matching what AMK 7.5 prices.
        ActiveInvoicesChecker wrongLineChecker = new ActiveInvoicesChecker();
        Kine4000DataSet wrongLineDataSet = new Kine4000DataSet(ImmutableList.of(), ImmutableList.of(), dataSet.getTreatments(), dataSet.getPatientSessions(),
                ImmutableList.of(new Kine4000PatientSessionInvoice(7, 15.0, 0, 1.5, "AMK", 7.5), dataSet.getPatientSessionInvoices().get(1)),
                dataSet.getPayments(), ImmutableList.of());
        invoicesComputer.computeInvoices(ImmutableSet.of(patientSession), sessionIdentifier, Kine4000IndexedDataSet.build(wrongLineDataSet),
                wrongLineChecker, session, Location.FRANCE);
        assertThat(wrongLineChecker.hasErrors()).isTrue();
    }
}
