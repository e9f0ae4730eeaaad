/*
 * Checks the Vega reader in the full connector context on the sample database, then exercises
 * three of its beans directly. The grouper turns one treatment's sessions and acts into groups.
 * The invoice computer works with its price checker. The extractor converts table files to XML
 * using a password kept in the connector's own database. The hand-built cases share one helper
 * that always adds treatment O1 and payment F1, so each test supplies only sessions, acts,
 * mappings and Vega invoices.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import app.gustave.common.location.Location;
import app.gustave.connector.ConnectorServer;
import app.gustave.connector.TestOffice;
import app.gustave.connector.backend.synchronization.domain.Invoice;
import app.gustave.connector.backend.synchronization.domain.OfficeDataSet;
import app.gustave.connector.backend.synchronization.domain.Price;
import app.gustave.connector.backend.synchronization.domain.Session;
import app.gustave.connector.backend.synchronization.domain.Treatment;
import app.gustave.connector.software.common.hfsql.xml.converter.table.UnableToConvertHfsqlTableToXmlException;
import app.gustave.connector.software.vega.database.configuration.domain.VegaDatabaseConfiguration;
import app.gustave.connector.software.vega.database.configuration.repository.VegaDatabaseConfigurationRepository;
import app.gustave.connector.software.vega.xml.domain.VegaDataSet;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSessionMapping;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Optional;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The Vega reader as the connector builds it, on the sample database of
 * src/test/resources/vega/database turned into XML by the conversion tool's stand-in.
 */
@SpringBootTest(classes = ConnectorServer.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:vega",
        "system-tray.enabled=false",
        "automatic-update=false",
        "vega.database-directory=src/test/resources/vega/database",
        "vega.database-server-directory=target/no-vega-server-database"})
class VegaOfficeDataSetReaderTest {

    @Autowired
    private VegaOfficeDataSetReader reader;

    @Autowired
    private VegaTreatmentSessionsGrouper grouper;

    @Autowired
    private VegaInvoicesComputer invoicesComputer;

    @Autowired
    private VegaDatabaseExtractor databaseExtractor;

    @Autowired
    private VegaDatabaseConfigurationRepository databaseConfigurationRepository;

    // JUnit supplies a fresh temporary directory for each test. Only the password test uses it,
    // for its server copy and its working directory.
    @TempDir
    Path directory;

    @Test
    void readsTheDatabaseThroughTheConversionTool() throws Exception {
        OfficeDataSet officeDataSet = reader.readOfficeDataSet(TestOffice.OFFICE);

        assertThat(officeDataSet.getPatients()).extracting(patient -> patient.getId()).containsExactlyInAnyOrder("B1", "B2");
        assertThat(officeDataSet.getTreatments()).extracting(Treatment::getId, Treatment::getSessionsCount, Treatment::isArchived)
                .containsExactlyInAnyOrder(tuple("O1", OptionalInt.of(10), false), tuple("O2", OptionalInt.of(1), true));
        // Session ids are either Vega session ids such as R1 or ORPHAN_ followed by an act id. R3
        // carries only note text, and ORPHAN_S3 falls to the second physiotherapist.
        assertThat(officeDataSet.getSessions()).extracting(Session::getId, Session::getPhysiotherapistId,
                        session -> session.getPatientSession().map(patientSession -> patientSession.getTreatmentId() + "#" + patientSession.getTreatmentSessionNumber()
                                + (patientSession.isAtHome() ? " at home" : "")),
                        session -> session.getNoteSession().map(noteSession -> noteSession.getText()))
                .containsExactlyInAnyOrder(
                        tuple("R1", "10001234567", Optional.of("O1#1 at home"), Optional.empty()),
                        tuple("ORPHAN_S2", "10001234567", Optional.of("O1#2"), Optional.empty()),
                        tuple("R4", "10001234567", Optional.of("O1#3"), Optional.empty()),
                        tuple("ORPHAN_S3", "10007654321", Optional.of("O2#1"), Optional.empty()),
                        tuple("R3", "10001234567", Optional.empty(), Optional.of("Réunion d'équipe")));
        // Invoice ids join the act id and the action type, and follow the act into whichever
        // session holds it. Only S1's invoices are paid.
        assertThat(officeDataSet.getInvoices()).extracting(Invoice::getId, Invoice::getSessionId, Invoice::getPrice, invoice -> invoice.getPayment().isPresent())
                .containsExactlyInAnyOrder(
                        tuple("S1TREATMENT", "R1", new Price(968, 645, 200), true),
                        tuple("S1TRAVEL", "R1", new Price(150, 100, 0), true),
                        tuple("S2TREATMENT", "ORPHAN_S2", new Price(968, 645, 0), false),
                        tuple("S3TREATMENT", "ORPHAN_S3", new Price(1430, 613, 0), false));
    }

    @Test
    void aPhysiotherapistListedByLicenseAndByLoginIsReadOnce() throws Exception {
        // containsOnly allows repeats but no third id, so the physiotherapist listed twice yields
        // no sessions under a login id.
        assertThat(reader.readOfficeDataSet(TestOffice.OFFICE_ALSO_LISTING_A_LOGIN).getSessions()).extracting(Session::getPhysiotherapistId)
                .containsOnly("10001234567", "10007654321");
    }

    /**
     * Sessions of a day and physiotherapist form one group around the earliest; acts that no
     * session reaches form groups of their own, per day and physiotherapist.
     */
    @Test
    void sessionsAreGroupedPerDayAndPhysiotherapistWithOrphanActsApart() {
        LocalDate day = LocalDate.of(2024, 1, 8);
        // PS1 has two sessions on the test day, R2 at 9:00 and R1 at 14:00, and R2 is mapped to
        // both of that day's acts, S1 and S2. S3 and S4 fall on the next day, and no mapping
        // reaches them.
        VegaDataSet dataSet = dataSet(
                ImmutableList.of(session("R1", "PS1", day, LocalTime.of(14, 0)), session("R2", "PS1", day, LocalTime.of(9, 0)),
                        session("R3", "PS2", day, LocalTime.of(10, 0))),
                ImmutableList.of(act("S1", "PS1", day.atTime(9, 0), ""), act("S2", "PS1", day.atTime(11, 0), ""),
                        act("S3", "PS1", day.plusDays(1).atTime(9, 0), ""), act("S4", "PS2", day.plusDays(1).atTime(8, 0), "")),
                ImmutableList.of(new VegaPatientSessionMapping("R2", "S1"), new VegaPatientSessionMapping("R2", "S2")),
                ImmutableList.of());

        // The grouper works on the indexed form of the data set for treatment O1, which every
        // helper-built session and act belongs to.
        ImmutableList<VegaSessionGroup> groups = grouper.groupTreatmentSessions("O1", VegaIndexedDataSet.build(dataSet));

        // R2, the earlier of PS1's sessions, leads its group and takes R1 as additional. R3 on PS2
        // has no act. S3 and S4 each form a group with no session, and S4 at 8:00 is listed before
        // S3 at 9:00. containsExactly makes this order part of the check.
        assertThat(groups).extracting(group -> group.getMainSession().map(VegaSession::getId).orElse("-"),
                        group -> group.getAdditionalSessions().stream().map(VegaSession::getId).toList(),
                        group -> group.getMainPatientSessions().stream().map(VegaPatientSession::getId).toList())
                .containsExactly(
                        tuple("R2", java.util.List.of("R1"), java.util.List.of("S1", "S2")),
                        tuple("R3", java.util.List.of(), java.util.List.of()),
                        tuple("-", java.util.List.of(), java.util.List.of("S4")),
                        tuple("-", java.util.List.of(), java.util.List.of("S3")));
    }

    /**
     * A past act at home gets a travel invoice; the price checker compares both with the Vega
     * invoices only when the act is paid.
     */
    @Test
    void pastActsAtHomeAreInvoicedWithTravelAndCheckedAgainstVegaInvoices() {
        LocalDateTime dateTime = LocalDate.of(2024, 1, 8).atTime(9, 30);
        // The act names F1, the payment id that the helper always adds, so it counts as paid and
        // its prices get compared. Vega invoices P1 and P2 both name S1, one for AMK and one for
        // IFD.
        VegaPatientSession act = new VegaPatientSession("S1", "O1", "PS1", "B1", "F1", 0, true, "AMK", 7.5, false, false, 0, "IFA=IFD",
                0, 0, 0, dateTime);
        ImmutableList<VegaInvoice> vegaInvoices = ImmutableList.of(new VegaInvoice("P1", "PS1", "S1", "AMK", 750, "1610", 1613, 1613, 60),
                new VegaInvoice("P2", "PS1", "S1", "IFD", 100, "1620", 250, 250, 60));
        // The act's date and time are read as French local time. The first call passes this
        // instant together with one an hour later.
        Instant instant = dateTime.atZone(Location.FRANCE.getZoneId()).toInstant();

        ActivePriceChecker checker = new ActivePriceChecker();
        ImmutableSet<Invoice> invoices = invoicesComputer.computeInvoices("R1", ImmutableList.of(act), checker,
                VegaIndexedDataSet.build(dataSet(ImmutableList.of(), ImmutableList.of(act), ImmutableList.of(), vegaInvoices)),
                instant.plusSeconds(3600), instant, Location.FRANCE);

        // 968 + 645 = 1613 and 150 + 100 = 250, which match P1's 1613 and P2's 250. Each is split
        // 60 to 40, agreeing with the 60 that both Vega invoices carry.
        assertThat(invoices).extracting(Invoice::getId, Invoice::getPrice)
                .containsExactlyInAnyOrder(tuple("S1TREATMENT", new Price(968, 645, 0)), tuple("S1TRAVEL", new Price(150, 100, 0)));
        assertThat(checker.hasWrongPrices()).isFalse();
        assertThat(checker.hasWrongInvoices()).isFalse();
        // With both instants equal to the act's own, no invoice is produced. The same checker is
        // reused here, and nothing reads it afterwards.
        assertThat(invoicesComputer.computeInvoices("R1", ImmutableList.of(act), checker,
                VegaIndexedDataSet.build(dataSet(ImmutableList.of(), ImmutableList.of(act), ImmutableList.of(), vegaInvoices)),
                instant, instant, Location.FRANCE)).isEmpty();

        ActivePriceChecker wrongPriceChecker = new ActivePriceChecker();
        // Only P1 is given, at 1500 instead of 1613, and the travel invoice P2 is absent. Both
        // flags rise on this fresh checker.
        invoicesComputer.computeInvoices("R1", ImmutableList.of(act), wrongPriceChecker,
                VegaIndexedDataSet.build(dataSet(ImmutableList.of(), ImmutableList.of(act), ImmutableList.of(),
                        ImmutableList.of(new VegaInvoice("P1", "PS1", "S1", "AMK", 750, "1610", 1500, 1500, 60)))),
                instant.plusSeconds(3600), instant, Location.FRANCE);
        assertThat(wrongPriceChecker.hasWrongPrices()).isTrue();
        assertThat(wrongPriceChecker.hasWrongInvoices()).isTrue();
    }

    /**
     * Protected tables open with the password stored, encrypted, in the connector's database; the
     * server's copy is read when it exists.
     */
    @Test
    void protectedTablesOpenWithTheStoredPassword() throws Exception {
        // Each non-empty table file is copied with a first line that gives the password. Empty
        // files stay empty, so no copy holds only a password line.
        Path serverDatabase = Files.createDirectories(directory.resolve("server"));
        try (var tableFiles = Files.list(Path.of("src/test/resources/vega/database"))) {
            for (Path tableFile : tableFiles.toList()) {
                String content = Files.readString(tableFile);
                Files.writeString(serverDatabase.resolve(tableFile.getFileName()), content.isEmpty() ? "" : "#password=secret\n" + content);
            }
        }
        Path workingDirectory = Files.createDirectories(directory.resolve("work"));

        // With the wrong password stored, extraction throws and marks the failure as a wrong
        // password rather than as some other conversion error.
        databaseConfigurationRepository.save(new VegaDatabaseConfiguration("wrong"));
        assertThatThrownBy(() -> databaseExtractor.extractVegaDatabaseToXml(Path.of("src/test/resources/vega/database"), serverDatabase, workingDirectory))
                .isInstanceOfSatisfying(UnableToConvertHfsqlTableToXmlException.class, e -> assertThat(e.isWrongPassword()).isTrue());

        // Saving again replaces the stored value, and the same call now succeeds into the working
        // directory.
        databaseConfigurationRepository.save(new VegaDatabaseConfiguration("secret"));
        databaseExtractor.extractVegaDatabaseToXml(Path.of("src/test/resources/vega/database"), serverDatabase, workingDirectory);

        // The converted file must carry act S1's row, and the stored configuration is still the
        // right one afterwards.
        assertThat(workingDirectory.resolve("SEANCES.xml")).content().contains("<NUMSEANCE>S1</NUMSEANCE>");
        assertThat(databaseConfigurationRepository.get()).hasValue(new VegaDatabaseConfiguration("secret"));
    }

    private static VegaDataSet dataSet(ImmutableList<VegaSession> sessions, ImmutableList<VegaPatientSession> patientSessions,
                                       ImmutableList<VegaPatientSessionMapping> mappings, ImmutableList<VegaInvoice> invoices) {
        // Treatment O1 and payment F1 are always present alongside the lists passed in, and the
        // remaining lists are left empty.
        return new VegaDataSet(ImmutableList.of(), ImmutableList.of(), ImmutableList.of(),
                ImmutableList.of(new VegaTreatment("O1", "B1", "PS1", false, Optional.empty(), "", 60, 60, 60)),
                sessions, patientSessions, mappings, invoices,
                ImmutableList.of(new app.gustave.connector.software.vega.xml.domain.VegaPayment("F1", "PS1", LocalDateTime.of(2024, 1, 12, 10, 15))),
                ImmutableList.of());
    }

    private static VegaSession session(String id, String physiotherapistId, LocalDate date, LocalTime startTime) {
        // Sessions last 30 minutes, with both times present, and carry B1 and O1 like the helper's
        // treatment.
        return new VegaSession(id, physiotherapistId, "B1", date, Optional.of(startTime), Optional.of(startTime.plusMinutes(30)), date, "",
                false, "O1", 0, "");
    }

    private static VegaPatientSession act(String id, String physiotherapistId, LocalDateTime dateTime, String comment) {
        // Acts are all AMK 7.5 on O1 and leave empty the field that the invoice test sets to F1.
        return new VegaPatientSession(id, "O1", physiotherapistId, "B1", "", 0, false, "AMK", 7.5, false, false, 0, comment, 0, 0, 0, dateTime);
    }
}
