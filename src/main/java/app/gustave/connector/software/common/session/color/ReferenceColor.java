/*
 * Defines the palette of session colors, each tied to a SessionColor and to a set of sample colors
 * built from one main color, one pastel color and any number of extra colors.
 * ClosestSessionColorComputer compares input colors against these samples to choose a
 * SessionColor.
 */
package app.gustave.connector.software.common.session.color;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.util.function.Function.identity;

import app.gustave.connector.backend.synchronization.domain.SessionColor;

import com.google.common.collect.ImmutableSet;

import java.util.stream.Stream;

enum ReferenceColor {

    /**
     * The main and pastel strings are identical here, so the resulting set contains a single
     * color.
     */
    WHITE(
            SessionColor.WHITE,
            "#ffffff",
            "#ffffff"
    ),

    GRAY(
            SessionColor.GRAY,
            "#6c757d",
            "#d8dbdd",
            "#000000",
            "#555555",
            "#aaaaaa",
            "#dddddd",
            "#eeeeee"
    ),

    BLUE(
            SessionColor.BLUE,
            "#1588be",
            "#d7effb",
            "#99ccff",
            "#00ffff",
            "#b3e5ff",
            "#0080ff"
    ),

    RED(
            SessionColor.RED,
            "#dc3545",
            "#f6cfd3",
            "#ff0000",
            "#ff0055",
            "#99001a"
    ),

    GREEN(
            SessionColor.GREEN,
            "#28a745",
            "#cbf3e1",
            "#009933",
            "#46f0b9",
            "#85db8b",
            "#b6eb02",
            "#c1e882"
    ),

    YELLOW(
            SessionColor.YELLOW,
            "#e19f17",
            "#faeaca",
            "#f0ff00",
            "#ffdd33",
            "#ebd57c"
    ),

    ORANGE(
            SessionColor.ORANGE,
            "#f2715b",
            "#fbd7d1",
            "#ffbb33",
            "#ff8000",
            "#ebab70",
            "#ffcc99"
    ),

    PINK(
            SessionColor.PINK,
            "#ee87bd",
            "#fce9f3",
            "#ff00ff",
            "#f5b7e5",
            "#c63bd1",
            "#ca4bc0",
            "#f501b1",
            "#d10866",
            "#ff4d88"
    ),

    DARK_BLUE(
            SessionColor.DARK_BLUE,
            "#233c6b",
            "#d0dbf0",
            "#0000ff",
            "#000080",
            "#6666ff",
            "#004de6"
    ),

    PURPLE(
            SessionColor.PURPLE,
            "#7f43a6",
            "#e3cbea",
            "#c2029b",
            "#8000ff",
            "#9966ff",
            "#440066"
    );

    private final SessionColor sessionColor;
    /**
     * Parsed once when the enum initializes; a malformed string would fail class initialization
     * and make every constant unusable.
     */
    private final ImmutableSet<Color> colors;

    /**
     * Main and pastel are required parameters, so every set is non-empty, which the closest-color
     * search depends on.
     */
    ReferenceColor(SessionColor sessionColor, String mainColor, String pastelColor, String... extraColors) {
        this.sessionColor = sessionColor;

        // The three streams are concatenated in order and parsed; duplicates merge through Color's
        // value equality, keeping the first occurrence.
        colors = Stream.of(
                        Stream.of(mainColor),
                        Stream.of(pastelColor),
                        Stream.of(extraColors)
                ).flatMap(identity())
                .map(Color::parse)
                .collect(toImmutableSet());
    }

    /**
     * Package-private accessors expose the mapped SessionColor and sample set to the color
     * matching code in this package.
     */
    SessionColor getSessionColor() {
        return sessionColor;
    }

    ImmutableSet<Color> getColors() {
        return colors;
    }
}
