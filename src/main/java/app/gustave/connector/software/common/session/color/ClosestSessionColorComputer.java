/*
 * Maps an arbitrary Color to the nearest predefined SessionColor. Each ReferenceColor owns several
 * sample colors; a reference's distance to the input is the smallest distance among its samples,
 * and the reference with the smallest such distance wins.
 */
package app.gustave.connector.software.common.session.color;

import static java.util.Comparator.comparing;

import app.gustave.connector.backend.synchronization.domain.SessionColor;

import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class ClosestSessionColorComputer {

    private final ColorDistanceComputer colorDistanceComputer;

    public ClosestSessionColorComputer(ColorDistanceComputer colorDistanceComputer) {
        this.colorDistanceComputer = colorDistanceComputer;
    }

    /**
     * orElseThrow cannot fire here because ReferenceColor declares constants; the comparison
     * reruns the inner minimum for each reference being compared.
     */
    public SessionColor computeClosestSessionColor(Color color) {
        return Stream.of(ReferenceColor.values())
                .min(comparing(referenceColor -> computeDistanceWithClosestColor(color, referenceColor)))
                .map(ReferenceColor::getSessionColor)
                .orElseThrow();
    }

    /**
     * Every reference set holds at least its main color, so the minimum is always present.
     */
    private int computeDistanceWithClosestColor(Color color, ReferenceColor referenceColor) {
        return referenceColor.getColors().stream()
                .mapToInt(aColor -> colorDistanceComputer.computeDistance(aColor, color))
                .min()
                .orElseThrow();
    }
}
