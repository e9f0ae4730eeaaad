/*
 * Decodes a packed Vega color whose lowest byte is red: 0x3366CC gives red 0xCC, green 0x66 and
 * blue 0x33. Bits above the third byte are ignored.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.software.common.session.color.Color;

import org.springframework.stereotype.Service;

@Service
class VegaColorReader {

  Color readSessionColor(int colorValue) {
    // vega session colors is incorrect (RGB -> BGR)
    int red = colorValue & 0xFF;
    int green = (colorValue & 0xFF00) >> 8;
    int blue = (colorValue & 0xFF0000) >> 16;
    return Color.of(red, green, blue);
  }

}
