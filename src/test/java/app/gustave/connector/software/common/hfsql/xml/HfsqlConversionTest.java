package app.gustave.connector.software.common.hfsql.xml;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.gustave.connector.ConnectorServer;
import app.gustave.connector.software.common.hfsql.xml.converter.HfsqlDatabaseToXmlConverter;
import app.gustave.connector.software.common.hfsql.xml.converter.table.UnableToConvertHfsqlTableToXmlException;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.kine4000.database.reader.model.Kine4000XmlPayments;
import app.gustave.connector.system.OperatingSystemExecutor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The conversion tool (here its stand-in) run as the connector runs it, and the reading of what it
 * writes.
 */
@SpringBootTest(classes = ConnectorServer.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:kine4000",
        "system-tray.enabled=false",
        "automatic-update=false",
        "kine4000.database-path=src/test/resources/kine4000/database",
        "kine4000.multi-station-database-path=target/no-multi-station-database"})
class HfsqlConversionTest {

    @TempDir
    Path directory;

    @Autowired
    private HfsqlDatabaseToXmlConverter hfsqlDatabaseToXmlConverter;

    @Autowired
    private HfsqlTableReader tableReader;

    @Autowired
    private OperatingSystemExecutor operatingSystemExecutor;

    @Test
    void passwordsAreTriedUntilTheToolAcceptsOneAndItsErrorMessageIsKept() throws Exception {
        Path database = Files.createDirectories(directory.resolve("database"));
        Files.writeString(database.resolve("FEUILLE.FIC"), "#password=secret\nFACTURE;DATE;HEURE;TXOBL\n500;20240112;1015;60\n");
        Files.writeString(database.resolve("FEUILLE.NDX"), "");
        Path output = Files.createDirectories(directory.resolve("output"));
        hfsqlDatabaseToXmlConverter.copyHfsqlDatabase(database, output, ImmutableSet.of("FEUILLE"), ImmutableSet.of(), "FIC");

        assertThatThrownBy(() -> hfsqlDatabaseToXmlConverter.convertHfsqlDatabaseToXml(database, output, ImmutableSet.of("FEUILLE"), ImmutableSet.of(), "FIC", ImmutableList.of("wrong")))
                .isInstanceOfSatisfying(UnableToConvertHfsqlTableToXmlException.class, e -> {
                    assertThat(e.isWrongPassword()).isTrue();
                    assertThat(e.getMessage()).endsWith("error message: Mot de passe incorrect pour le fichier " + output.resolve("FEUILLE.FIC").toAbsolutePath());
                });
        assertThat(hfsqlDatabaseToXmlConverter.convertHfsqlDatabaseToXml(database, output, ImmutableSet.of("FEUILLE"), ImmutableSet.of(), "FIC", ImmutableList.of("wrong", "secret")))
                .hasValue("secret");
        assertThat(tableReader.readHfsqlXmlFile(output, "FEUILLE", Kine4000XmlPayments.class).getPayments())
                .singleElement().satisfies(payment -> assertThat(payment.getTime()).hasValue("1015"));
        assertThat(output.resolve("debug.txt")).doesNotExist();
    }

    @Test
    void aToolThatWritesMuchOutputEndsInTime() throws Exception {
        assertThat(operatingSystemExecutor.executeAndWait(ImmutableList.of("sh", "-c", "head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2"),
                directory, 10, TimeUnit.SECONDS)).isZero();
    }

    @Test
    void controlCharactersAreDroppedEvenWhenAWholeChunkIsMadeOfThem() throws Exception {
        String controlCharacters = "\u0001".repeat(20_000);
        Files.writeString(directory.resolve("FEUILLE.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HF_DOCUMENT><_SOURCE_Data_1><FACTURE>5"
                + controlCharacters + "01</FACTURE><DATE>20240112</DATE><HEURE></HEURE><TXOBL>60</TXOBL></_SOURCE_Data_1></HF_DOCUMENT>", StandardCharsets.UTF_8);

        Kine4000XmlPayments payments = tableReader.readHfsqlXmlFile(directory, "FEUILLE", Kine4000XmlPayments.class);

        assertThat(payments.getPayments()).singleElement().satisfies(payment -> {
            assertThat(payment.getId()).isEqualTo("501");
            assertThat(payment.getSocialSecurityRatio()).isEqualTo(60);
        });
    }
}
