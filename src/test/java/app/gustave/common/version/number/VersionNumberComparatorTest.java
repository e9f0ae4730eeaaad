/*
 * Exercises the parser and the comparator that VersionNumberConfiguration builds, with the
 * comparator taking that parser. Parsing defaults a missing minor or patch to 0 and a missing
 * qualifier to stable. Malformed input throws IllegalArgumentException. Ordering is numeric first,
 * then by qualifier.
 */
package app.gustave.common.version.number;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import app.gustave.common.version.number.comparator.VersionNumberComparator;
import app.gustave.common.version.number.domain.Qualifier;
import app.gustave.common.version.number.domain.VersionNumber;
import app.gustave.common.version.number.domain.VersionQualifier;
import app.gustave.common.version.number.parser.VersionNumberParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VersionNumberComparatorTest {

    private final VersionNumberConfiguration configuration = new VersionNumberConfiguration();
    private final VersionNumberParser parser = configuration.versionNumberParser();
    private final VersionNumberComparator comparator = configuration.versionNumberComparator(parser);

    @Test
    void parsesOptionalFragmentsAndQualifier() {
        assertThat(parser.parse("1")).isEqualTo(new VersionNumber(1, 0, 0, VersionQualifier.stable()));
        assertThat(parser.parse("2.3-RC.4")).isEqualTo(new VersionNumber(2, 3, 0, new VersionQualifier(Qualifier.RC, 4)));
        assertThatThrownBy(() -> parser.parse("1.2.3x")).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> parser.parse("1.2.3-rc")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void ordersNumericallyThenByQualifier() {
        // The list is mixed, so the sort must compare numerically: 1.10.0 comes after 1.2.0, not
        // before it as string order would put it.
        List<String> versions = new ArrayList<>(List.of("1.10.0", "1.2.0", "1.2.0-RC.2", "1.2.0-SNAPSHOT", "1.2.0-RC.1", "0.9.9"));

        versions.sort(comparator);

        // Within 1.2.0, SNAPSHOT sorts before the RCs, the RCs sort by their number, and the
        // stable release comes last.
        assertThat(versions).containsExactly("0.9.9", "1.2.0-SNAPSHOT", "1.2.0-RC.1", "1.2.0-RC.2", "1.2.0", "1.10.0");
        // The missing patch parses as 0, so both strings compare equal.
        assertThat(comparator.compare("1.2", "1.2.0")).isZero();
    }
}
