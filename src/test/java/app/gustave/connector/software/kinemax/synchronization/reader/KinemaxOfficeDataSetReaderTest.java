/*
 * Starts the full connector against a PostgreSQL database, which the static block rebuilds from
 * two SQL scripts before any test runs. The first test then checks the office data set that the
 * Kinemax reader returns: patients with gender and birth date, treatments with their session
 * counts, sessions with their schedule type, and invoices with prices and payments. The second
 * test calls the treatment code parser bean on its own.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import app.gustave.connector.ConnectorServer;
import app.gustave.connector.TestOffice;
import app.gustave.connector.backend.synchronization.domain.ActionType;
import app.gustave.connector.backend.synchronization.domain.Gender;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Patient;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.SessionScheduleType;
import app.gustave.connector.backend.synchronization.domain.Treatment;


import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.util.Optional;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The Kinemax reader as the connector builds it, on a PostgreSQL database made of the stand-in
 * schema (stubs/kinemax/schema.sql) and the rows of src/test/resources/kinemax/rows.sql. The
 * server and its "kinemax" role are those that .ci/run starts.
 */
@SpringBootTest(classes = ConnectorServer.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:kinemax",
        "system-tray.enabled=false",
        "automatic-update=false",
        "kinemax.name=kinemax_test",
        "kinemax.password=kinemax"})
class KinemaxOfficeDataSetReaderTest {

    static {
        // This block runs once, at class initialization. Any failure, such as no server listening,
        // is rethrown as ExceptionInInitializerError, so the class cannot load and none of its
        // tests run.
        try {
            // The drop and create go through the default postgres database, because PostgreSQL
            // cannot drop the database a connection is open on. Dropping first makes each run
            // start from an empty database.
            try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "kinemax", "kinemax")) {
                connection.createStatement().execute("DROP DATABASE IF EXISTS kinemax_test");
                connection.createStatement().execute("CREATE DATABASE kinemax_test");
            }
            try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/kinemax_test", "kinemax", "kinemax")) {
                // The schema script must run before the rows script, whose inserts need its
                // tables. Each file is sent to the server as one string of statements.
                connection.createStatement().execute(Files.readString(Path.of("stubs/kinemax/schema.sql")));
                connection.createStatement().execute(Files.readString(Path.of("src/test/resources/kinemax/rows.sql")));
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Autowired
    private KinemaxOfficeDataSetReader reader;

    @Autowired
    private TreatmentCodeParser treatmentCodeParser;

    @Test
    void readsTheDatabase() throws Exception {
        OfficeDataSet officeDataSet = reader.readOfficeDataSet(TestOffice.OFFICE);

        assertThat(officeDataSet.getPatients()).extracting(Patient::getId, patient -> patient.getIdentity().getGender(),
                        patient -> patient.getIdentity().getBirthDate())
                .containsExactlyInAnyOrder(tuple("10", Optional.of(Gender.FEMALE), Optional.of(LocalDate.of(1980, 5, 12))),
                        tuple("11", Optional.of(Gender.MALE), Optional.of(LocalDate.of(1975, 11, 3))));
        // Treatment 101 belongs to patient 12, who is not among the patients read, and reports 0
        // sessions rather than an absent count like 102. temporary11 is listed for patient 11's
        // session 11.
        assertThat(officeDataSet.getTreatments()).extracting(Treatment::getId, Treatment::getPatientId, Treatment::getSessionsCount)
                .containsExactlyInAnyOrder(tuple("100", "10", OptionalInt.of(10)), tuple("101", "12", OptionalInt.of(0)),
                        tuple("102", "10", OptionalInt.empty()), tuple("temporary11", "11", OptionalInt.empty()));
        // The two rows of the 8th make one session, as do the two future rows of 2030-01-15, which
        // get no invoice; the slot over three days makes three notes.
        assertThat(officeDataSet.getSessions()).extracting(Session::getId, Session::getPhysiotherapistId,
                        session -> session.getPatientSession().map(patientSession -> patientSession.getTreatmentId() + "#" + patientSession.getTreatmentSessionNumber()),
                        session -> session.getSchedule().getType())
                .containsExactlyInAnyOrder(
                        tuple("1000", "10001234567", Optional.of("100#1"), SessionScheduleType.INSTANT_INTERVAL),
                        tuple("1002", "10001234567", Optional.of("100#2"), SessionScheduleType.WHOLE_DAY),
                        tuple("1004", "10001234567", Optional.of("100#3"), SessionScheduleType.INSTANT_INTERVAL),
                        tuple("11", "10007654321", Optional.of("temporary11#1"), SessionScheduleType.INSTANT_INTERVAL),
                        tuple("NOTE1-1", "10001234567", Optional.empty(), SessionScheduleType.INSTANT_INTERVAL),
                        tuple("NOTE1-2", "10001234567", Optional.empty(), SessionScheduleType.WHOLE_DAY),
                        tuple("NOTE1-3", "10001234567", Optional.empty(), SessionScheduleType.INSTANT_INTERVAL));
        // Only sessions 1000 and 1002 get invoices. Session 1000 has a travel invoice priced at
        // zero and both of its invoices are paid, while 1002's invoice is not.
        assertThat(officeDataSet.getInvoices()).extracting(Invoice::getId, Invoice::getSessionId, Invoice::getType, Invoice::getPrice,
                        invoice -> invoice.getPayment().isPresent())
                .containsExactlyInAnyOrder(
                        tuple("1000TREATMENT", "1000", ActionType.TREATMENT, new Price(1613, 0, 200), true),
                        tuple("1000TRAVEL", "1000", ActionType.TRAVEL, new Price(0, 0, 0), true),
                        tuple("1002TREATMENT", "1002", ActionType.TREATMENT, new Price(1613, 0, 0), false));
    }

    @Test
    void treatmentCodesGiveTheirLeadingSessionsCount() {
        // Surrounding spaces are trimmed, and the count may touch the letters. With no leading
        // number the count is 0. 99999999999 is above the int maximum of 2147483647, and it also
        // gives 0 rather than an overflow error.
        assertThat(treatmentCodeParser.parseTreatmentCode(" 12 AMK 7,5 ").getSessionsCount()).isEqualTo(12);
        assertThat(treatmentCodeParser.parseTreatmentCode("12AMK").getSessionsCount()).isEqualTo(12);
        assertThat(treatmentCodeParser.parseTreatmentCode("AMK 7,5").getSessionsCount()).isZero();
        assertThat(treatmentCodeParser.parseTreatmentCode("99999999999 AMK").getSessionsCount()).isZero();
    }
}
