/*
 * Checks two Kine4000 helpers without a Spring context: the session-code parser, built on its
 * fragment splitter, and the matcher that pairs done patient sessions with scheduled ones. The
 * fixture methods at the end fix every other constructor argument, so the cases differ only in
 * their ids, dates and times.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import app.gustave.connector.software.common.session.price.SessionDefinition;
import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class Kine4000SessionRulesTest {

    private final Kine4000SessionCodeParser parser = new Kine4000SessionCodeParser(new Kine4000SessionCodeFragmentSplitter());
    private final Kine4000DoneAndScheduledPatientSessionsMatcher matcher = new Kine4000DoneAndScheduledPatientSessionsMatcher();

    @Test
    void sessionCodesAreSplitOnSignsAndParsedFragmentByFragment() {
        // The parser accepts lower case, a comma decimal and a bare 12 KM. amk 7,5 gives AMK and
        // 7.5, ams 2 gives the additional definition, DE:1,5 gives an extra price of 1.5, and IFD
        // gives the travel type.
        SessionDefinition definition = parser.parseSessionCode("amk 7,5+ams 2-f+DE:1,5+IFD+12 KM");

        assertThat(definition.getType()).isEqualTo("AMK");
        assertThat(definition.getCoefficient()).isEqualTo(7.5);
        assertThat(definition.getAdditionalSessionDefinition()).hasValue(new SessionDefinition.AdditionalSessionDefinition("AMS", 2.0));
        assertThat(definition.isPublicHolidayExtraPrice()).isFalse();
        assertThat(definition.getExtraPrice()).hasValue(1.5);
        assertThat(definition.getTravelType()).hasValue("IFD");
        assertThat(definition.getStandardTravelDistanceKilometers()).isEqualTo(12);
        // A semicolon after the coefficient gives the total price, 20 here, and no space is needed
        // before it.
        assertThat(parser.parseSessionCode("AMK7.5;20").getTotalPriceIncludingExtraPrice()).hasValue(20.0);
        // A minus before IFD and an unknown fragment both throw instead of being skipped.
        assertThatThrownBy(() -> parser.parseSessionCode("AMK 7.5-IFD")).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> parser.parseSessionCode("AMK 7.5+??")).isInstanceOf(IllegalArgumentException.class);
        assertThat(parser.isAtHome("AMK 7.5+IFD")).isTrue();
        assertThat(parser.isAtHome("AMK 7.5")).isFalse();
    }

    @Test
    void doneDaysTakeTheScheduledSessionOfTheirDayThenLeftoversInDateOrderWithinFiveDays() {
        LocalDate monday = LocalDate.of(2024, 1, 8);
        var doneMonday = done(1, monday, Optional.of(LocalTime.of(10, 0)));
        var doneMondayAgain = done(2, monday, Optional.empty());
        var doneThursday = done(3, monday.plusDays(3), Optional.empty());
        var doneLater = done(4, monday.plusDays(20), Optional.empty());
        var scheduledMondayNine = scheduled("A", monday, LocalTime.of(9, 0));
        var scheduledMondayTen = scheduled("B", monday, LocalTime.of(10, 0));
        var scheduledSunday = scheduled("C", monday.plusDays(6), LocalTime.of(9, 0));

        // Monday's two done rows, one at 10:00 and one with no time, both go to B, the 10:00 slot.
        // A is left over and takes Thursday's row, three days later. C gets nothing. Row 4 is
        // twenty days after Monday and fourteen after Sunday, so it is beyond five days of any
        // slot and comes back alone. containsExactly also fixes the order: slots by date and time,
        // with the unmatched row last.
        var matches = matcher.matchDoneAndScheduledPatientSessions(ImmutableSet.of(doneMonday, doneMondayAgain, doneThursday, doneLater),
                ImmutableSet.of(scheduledMondayNine, scheduledMondayTen, scheduledSunday));

        assertThat(matches).extracting(match -> match.getScheduledPatientSession().map(Kine4000ScheduledPatientSession::getId).orElse("-"),
                        match -> match.getDonePatientSessions().stream().map(Kine4000PatientSession::getId).sorted().toList())
                .containsExactly(
                        tuple("A", List.of(3)),
                        tuple("B", List.of(1, 2)),
                        tuple("C", List.of()),
                        tuple("-", List.of(4)));
    }

    /**
     * All done rows share treatment 10, have no payment and use code AMK 7.5.
     */
    private static Kine4000PatientSession done(int id, LocalDate date, Optional<LocalTime> time) {
        return new Kine4000PatientSession(id, 10, Optional.empty(), date, time, "CD", "AMK 7.5", false);
    }

    /**
     * Each slot lasts 30 minutes. Its id is a string, unlike the integer ids of done rows.
     */
    private static Kine4000ScheduledPatientSession scheduled(String id, LocalDate date, LocalTime startTime) {
        return new Kine4000ScheduledPatientSession(id, date, startTime, startTime.plusMinutes(30), 10, 1, "CD", "MARTIN", "Jeanne", "", "", "", "C");
    }
}
