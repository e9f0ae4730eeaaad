/*
 * Measures how different two colors are as a rounded integer, using a weighted Euclidean distance
 * over RGB where the red and blue weights depend on how red the pair is on average.
 */
package app.gustave.connector.software.common.session.color;

import static java.lang.Math.pow;
import static java.lang.Math.round;
import static java.lang.Math.sqrt;
import static java.lang.Math.toIntExact;

import java.util.function.Function;

import org.springframework.stereotype.Service;

@Service
class ColorDistanceComputer {

    public int computeDistance(Color color1, Color color2) {
        int squareDistance = computeSquareDistance(color1, color2);
        // The largest weighted square is 9 * 255 * 255 = 585225, well within int range, and its
        // root rounds to 765. Example: (200,0,0) vs (100,0,0) gives a mean red of 150, weight 3,
        // so 3 * 10000 = 30000 and a distance of 173.
        return toIntExact(round(sqrt(squareDistance)));
    }

    // Weighted RGB distance: red and blue weights swap depending on the mean red level
    private int computeSquareDistance(Color color1, Color color2) {
        int redSquareDistance = computeSingleDimensionSquareDistance(color1, color2, Color::getRed);
        int greenSquareDistance = computeSingleDimensionSquareDistance(color1, color2, Color::getGreen);
        int blueSquareDistance = computeSingleDimensionSquareDistance(color1, color2, Color::getBlue);

        boolean ratherRed = isRatherRed(color1, color2);
        int redCoefficient = ratherRed ? 3 : 2;
        int blueCoefficient = ratherRed ? 2 : 3;

        return redCoefficient * redSquareDistance
                + 4 * greenSquareDistance
                + blueCoefficient * blueSquareDistance;
    }

    private int computeSingleDimensionSquareDistance(Color color1, Color color2, Function<Color, Integer> valueExtractor) {
        // The difference is squared as a double and cast back, exact here because it never exceeds
        // 65025.
        return (int) pow(valueExtractor.apply(color1) - valueExtractor.apply(color2), 2);
    }

    private boolean isRatherRed(Color color1, Color color2) {
        // Integer division truncates, so reds 127 and 128 give a mean of 127 and the pair is not
        // treated as rather red.
        int meanRed = (color1.getRed() + color2.getRed()) / 2;
        return meanRed >= 128;
    }
}
