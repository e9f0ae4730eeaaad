/*
 * Immutable RGB color with components kept in 0 to 255, created either from three validated
 * components or by parsing a hexadecimal string, and convertible back to a lowercase hex code.
 */
package app.gustave.connector.software.common.session.color;

import static java.lang.String.format;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Color {

    private final int red;
    private final int green;
    private final int blue;

    public String toHexadecimalCode() {
        // Packs components into one 24-bit integer; for example 26, 43, 60 gives 0x1A2B3C,
        // formatted as "#1a2b3c" after padding to six digits and lowercasing.
        int integerColor = (red << 16) + (green << 8) + blue;
        return format("#%06X", integerColor).toLowerCase();
    }

    /**
     * Each component is range-checked before construction; the constructor itself is private, so
     * this and parse are the only ways in.
     */
    public static Color of(int red, int green, int blue) {
        checkValue(red, "red");
        checkValue(green, "green");
        checkValue(blue, "blue");
        return new Color(red, green, blue);
    }

    private static void checkValue(int value, String colorName) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("Invalid " + colorName + " value");
        }
    }

    /**
     * Integer.decode accepts a "#", "0x" or "0X" prefix or plain decimal text, and throws
     * NumberFormatException on anything else.
     */
    public static Color parse(String hexadecimalColor) {
        int integerColor = Integer.decode(hexadecimalColor);
        if (integerColor > 0xFFFFFF) {
            throw new IllegalArgumentException("Invalid RGB color");
        }

        // Masks and shifts split the value back apart; "#1a2b3c" yields red 26, green 43 and blue
        // 60.
        int red = (integerColor & 0xFF0000) >> 16;
        int green = (integerColor & 0xFF00) >> 8;
        int blue = (integerColor & 0xFF);
        return new Color(red, green, blue);
    }
}
